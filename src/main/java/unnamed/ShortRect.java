/*
 * Holds a rectangle read from a stream as four signed 16-bit values, in the order x, y, width,
 * height.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ShortRect {
    public short x;
    public short y;
    public short width;
    public short height;

    /**
     * If a read fails, the fields already read keep their values and the rest stay 0.
     */
    public ShortRect(DataInputStream dis) {
        try {
            this.x = dis.readShort();
            this.y = dis.readShort();
            this.width = dis.readShort();
            this.height = dis.readShort();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
