package unnamed;

import java.util.Vector;

public final class MapData extends Effects {
	int[] values;
	Vector names;
	Vector links;
	Vector extras;

	MapData(int[] battlePositions, Vector els, Vector elt, Vector maps) {
		values = battlePositions;
		names = els;
		links = elt;
		extras = maps;
		spacing = 2;
	}
}
