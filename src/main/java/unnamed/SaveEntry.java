package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Data container with serialization support.
 */
public final class SaveEntry {
    String imagePath;
    int stageIndex;
    byte tileX;
    byte tileY;
    byte frame;
    byte baseSpeed;
    byte waitCounter;
    String musicName;

    /**
     * Creates an empty SaveEntry with default values.
     */
    public SaveEntry() {}

    /**
     * Creates a SaveEntry with all fields initialized.
     *
     * @param imagePath the hero's image path
     * @param stageIndex the stage index
     * @param tileX the hero's tile x
     * @param tileY the hero's tile y
     * @param frame the hero's frame
     * @param baseSpeed the hero's base speed
     * @param waitCounter the hero's wait counter
     * @param musicName the music name
     */
    public SaveEntry(String imagePath, int stageIndex, byte tileX, byte tileY, byte frame, byte baseSpeed, byte waitCounter, String musicName) {
        this.imagePath = imagePath;
        this.stageIndex = stageIndex;
        this.tileX = tileX;
        this.tileY = tileY;
        this.frame = frame;
        this.baseSpeed = baseSpeed;
        this.waitCounter = waitCounter;
        this.musicName = musicName;
    }

    /**
     * Serializes the SaveEntry to a byte array.
     * Writes the strings as UTF, the stage index as int and the rest as bytes.
     *
     * @return the serialized byte array, or null on failure
     */
    public final byte[] toBytes() {
        byte result[] = null;
        try {
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            DataOutputStream datastream = new DataOutputStream(bytestream);
            datastream.writeUTF(imagePath);
            datastream.writeInt(stageIndex);
            datastream.writeByte(tileX);
            datastream.writeByte(tileY);
            datastream.writeByte(frame);
            datastream.writeByte(baseSpeed);
            datastream.writeByte(waitCounter);
            datastream.writeUTF(musicName);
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
