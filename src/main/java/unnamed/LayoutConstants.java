/*
 * Holds shared layout values shifted down by Screen.originY, a time-seeded random generator, and
 * fixed offset tables.
 */
package unnamed;

import java.util.Random;

public interface LayoutConstants {
	public static final int baseY = Screen.originY;
	public static final Random random = new Random(System.currentTimeMillis());
	public static final int[] pathOffsets = new int[] { -36, 17, -18, 17, -54, 17, -36, 34, -36, 0 };
	public static final int[] stepTable = new int[] { 18, 8, 1, 0, -3 };
	public static final int[] layoutPoints = buildLayoutPoints();
	public static final int baseOffset = 0 + baseY;

	/**
	 * Returns four x,y pairs built at class initialization: x at the left edge, at the screen
	 * centre, at 12, and at 16 pixels in from the right edge.
	 */
	static int[] buildLayoutPoints() {
		int[] pointsA = new int[] { 16, 163 + baseY, 2, 164 + baseY, 15, 163 + baseY, 160, 185 + baseY, 87, 168 + baseY };
		int[] pointsB = new int[] { 82, 162 + baseY, 82, 187 + baseY };
		return new int[] { 0, 0 + baseY, Screen.screenWidth / 2, 2 + baseY, 12, 2 + baseY, Screen.screenWidth - 16, 8 + baseY };
	}
}
