package unnamed;

import java.io.DataInputStream;

/**
 * Reads a set of flags from a {@link DataInputStream}.
 */
public final class SaveFlags {

    public boolean sourceHidden;
    public boolean targetsHidden;
    public byte    type;
    public boolean locked;

    public SaveFlags(DataInputStream in) {
        try {
            sourceHidden = in.readBoolean();
            targetsHidden = in.readBoolean();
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
