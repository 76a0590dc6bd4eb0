package unnamed;

import java.io.DataInputStream;

/**
 * Reads a set of flags from a {@link DataInputStream}.
 */
public final class SaveFlags {

    public boolean enabled;
    public boolean visible;
    public byte    type;
    public boolean locked;

    public SaveFlags(DataInputStream in) {
        try {
            enabled = in.readBoolean();
            visible = in.readBoolean();
            type    = in.readByte();
            locked  = in.readBoolean();
            // Two further flags are read and discarded.
            in.readBoolean();
            in.readBoolean();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
