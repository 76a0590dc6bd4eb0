/*
 * Reads one trigger record in fixed order: an int id, three bytes, then two booleans; a read error
 * leaves the later fields at their defaults.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Trigger extends Effects{
	int mapId;
	byte tileX;
	byte tileY;
	byte direction;
	boolean fadeMusic;
	boolean fadeScreen;
	
	Trigger(DataInputStream in){
		opcode = 0;	// give opcode
		try {
			mapId = in.readInt();
			tileX = in.readByte();
			tileY = in.readByte();
			direction = in.readByte();
			fadeMusic = in.readBoolean();
			fadeScreen = in.readBoolean();
		} catch (IOException e) { e.printStackTrace(); }
	}
	
}
