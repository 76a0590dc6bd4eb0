/*
 * Holds troop ids and three script vectors (survived, lost, won) as an Effects entry, setting the
 * inherited opcode to 2.
 */
package unnamed;

import java.util.Vector;

public final class MapData extends Effects {
	int[] troopIds;
	Vector survivedScript;
	Vector lostScript;
	Vector wonScript;

	MapData(int[] troopIds, Vector survivedScript, Vector lostScript, Vector wonScript) {
		this.troopIds = troopIds;
		this.survivedScript = survivedScript;
		this.lostScript = lostScript;
		this.wonScript = wonScript;
		opcode = 2;
	}
}
