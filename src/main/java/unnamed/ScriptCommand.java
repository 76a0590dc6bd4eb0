/*
 * Reads one script command: a type byte, then its operands. Type 9 has two bytes, 10 a wait time,
 * 15 and 16 one byte, and the others nothing.
 */
package unnamed;

import java.io.DataInputStream;

public final class ScriptCommand {
	byte type, first, second;
	int waitTime;

	public ScriptCommand(DataInputStream strm) {
		try {
			this.type = strm.readByte();
			switch (this.type) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 11:
			case 12:
			case 13:
			case 14:
				break;
			case 9:
				this.first = strm.readByte();
				this.second = strm.readByte();
				break;
			case 10:
				this.waitTime = strm.readInt();
				break;
			case 15:
				this.first = strm.readByte();
				break;
			case 16:
				this.first = strm.readByte();
				break;
			}
			return;
		} catch (Exception e) {
			// On a read error, the fields keep whatever was read so far.
			e.printStackTrace();
		}
	}
}
