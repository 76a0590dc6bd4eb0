package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Data container with serialization support.
 */
public final class SaveEntry {
    String name;
    int index;
    byte kind;
    byte rate;
    byte power;
    byte priority;
    byte tier;
    String description;

    /**
     * Creates an empty SaveEntry with default values.
     */
    public SaveEntry() {}

    /**
     * Creates a SaveEntry with all fields initialized.
     *
     * @param s name
     * @param i index
     * @param b1 kind byte
     * @param b2 rate byte
     * @param b3 power byte
     * @param b4 priority byte
     * @param b5 tier byte
     * @param s1 description string
     */
    public SaveEntry(String s, int i, byte b1, byte b2, byte b3, byte b4, byte b5, String s1) {
        name = s;
        index = i;
        kind = b1;
        rate = b2;
        power = b3;
        priority = b4;
        tier = b5;
        description = s1;
    }

    /**
     * Serializes the SaveEntry to a byte array.
     * Writes the strings as UTF, the index as int and the rest as bytes.
     *
     * @return the serialized byte array, or null on failure
     */
    public final byte[] toBytes() {
        byte result[] = null;
        try {
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            DataOutputStream datastream = new DataOutputStream(bytestream);
            datastream.writeUTF(name);
            datastream.writeInt(index);
            datastream.writeByte(kind);
            datastream.writeByte(rate);
            datastream.writeByte(power);
            datastream.writeByte(priority);
            datastream.writeByte(tier);
            datastream.writeUTF(description);
            datastream.flush();
            result = bytestream.toByteArray();
            datastream.close();
            bytestream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }
}
