/*
 * Reads one trigger record in fixed order: an int id, three bytes, then two booleans; a read error
 * leaves the later fields at their defaults.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Trigger extends Effects{
	int id;
	byte kind;
	byte param1;
	byte param2;
	boolean enabled;
	boolean once;
	
	Trigger(DataInputStream in){
		spacing = 0;	// give spacing
		try {
			id = in.readInt();
			kind = in.readByte();
			param1 = in.readByte();
			param2 = in.readByte();
			enabled = in.readBoolean();
			once = in.readBoolean();
		} catch (IOException e) { e.printStackTrace(); }
	}
	
}
