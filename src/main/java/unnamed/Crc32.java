package unnamed;

/**
 * CRC-32 checksum utility using the standard polynomial
 * 0xEDB88320.
 */
final class Crc32 {

    private static int[] crcTable;

    /**
     * Computes the CRC-32 checksum of a byte array region.
     *
     * @param data   the source byte array
     * @param offset start offset in the array
     * @param length number of bytes to hash
     * @return the CRC-32 checksum (complemented)
     */
    static int compute(byte[] data, int offset, int length) {
        int crc = 0xFFFFFFFF;

        // Build the lookup table on first use.
        if (crcTable == null) {
            crcTable = new int[256];
            for (int i = 0; i < 256; i++) {
                int value = i;
                for (int bit = 0; bit < 8; bit++) {
                    if ((value & 1) == 1)
                        value = (value >>> 1) ^ 0xEDB88320;
                    else
                        value = value >>> 1;
                }
                crcTable[i] = value;
            }
        }

        for (int i = offset; i < length + offset; i++) {
            crc = crcTable[(crc ^ data[i]) & 0xFF] ^ (crc >>> 8);
        }
        return crc ^ 0xFFFFFFFF;
    }
}
