package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Data container for a sprite entry.
 * Holds an animation loaded by resource ID and a layer byte.
 */
public final class SpriteEntry {
    public Animation sprite;
    public byte layer;

    /**
     * Creates a new SpriteEntry by loading sprite and layer data from the stream.
     *
     * @param in data input stream positioned at a sprite record
     */
    public SpriteEntry(DataInputStream in) {
        try {
            int resId = in.readInt();
            if (resId >= 0)
                sprite = Animation.loadSpriteFromDir(resId, "/file/newsprite/");
            layer = in.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
