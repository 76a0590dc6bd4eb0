/*
 * Reads and discards one byte and four shorts from the stream, printing any read failure instead
 * of throwing it.
 */
package unnamed;

import java.io.DataInputStream;

public final class HeaderReader {
	public HeaderReader(DataInputStream stream) {
		DataInputStream input = stream;

		try {
			input.readByte();
			input.readShort();
			input.readShort();
			input.readShort();
			input.readShort();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
