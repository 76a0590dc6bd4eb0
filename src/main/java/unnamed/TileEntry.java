/*
 * Reads one sprite-move step from a stream: frame index and duration shorts, one skipped boolean,
 * then x and y offset shorts; a read error is printed and leaves the remaining fields at 0.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TileEntry {
    public short frameIndex;
    public short duration;
    public short offsetX;
    public short offsetY;

    public TileEntry(DataInputStream stream) {
        try
        {
            frameIndex = stream.readShort();
            duration = stream.readShort();
            stream.readBoolean();
            offsetX  = stream.readShort();
            offsetY = stream.readShort();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }
}
