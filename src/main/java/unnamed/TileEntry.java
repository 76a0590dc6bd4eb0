/*
 * Reads a rectangle record from a stream: two origin shorts, one skipped boolean, then width and
 * height; a read error is printed and leaves the remaining fields at 0.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TileEntry {
    public short originX;
    public short originY;
    public short width;
    public short height;

    public TileEntry(DataInputStream stream) {
        try
        {
            originX = stream.readShort();
            originY = stream.readShort();
            stream.readBoolean();
            width  = stream.readShort();
            height = stream.readShort();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }
}
