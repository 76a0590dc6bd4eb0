/*
 * Jitters the drawing origin of a Graphics context once per frame to shake the screen. Modes 1 to
 * 3 bounce vertically by 1, 3 or 5 pixels, modes 4 to 6 bounce horizontally by the same amounts,
 * and modes 7 to 9 use random offsets. Any other mode leaves the origin at zero and never advances
 * the counter, which isAtCycleStart reads.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class ShakeEffect {
	private static Random random = new Random();
	private short frameCounter;
	private short offsetX;
	private short offsetY;
	private byte mode;

	public ShakeEffect(byte mode) {
		this.mode = mode;
	}

	/**
	 * Call once per frame before drawing. Even frames apply the negative or a freshly random
	 * offset and odd frames apply its mirror, so mode 2 gives y = -3, 3, -3 and so on. The short
	 * counter wraps from 32767 to -32768, which is still even, so the alternation holds.
	 */
	public final void applyShake(Graphics graphics) {
		// Cancelling the current translation first makes each offset absolute instead of letting
		// it pile onto the previous frame's.
		graphics.translate(0 - graphics.getTranslateX(), 0 - graphics.getTranslateY());
		switch (mode) {
		case 1:
			if (frameCounter % 2 == 0) {
				graphics.translate(0, -1);
			} else {
				graphics.translate(0, 1);
			}

			++frameCounter;
			break;
		case 2:
			if (frameCounter % 2 == 0) {
				graphics.translate(0, -3);
			} else {
				graphics.translate(0, 3);
			}

			++frameCounter;
			break;
		case 3:
			if (frameCounter % 2 == 0) {
				graphics.translate(0, -5);
			} else {
				graphics.translate(0, 5);
			}

			++frameCounter;
			break;
		case 4:
			if (frameCounter % 2 == 0) {
				graphics.translate(-1, 0);
			} else {
				graphics.translate(1, 0);
			}

			++frameCounter;
			break;
		case 5:
			if (frameCounter % 2 == 0) {
				graphics.translate(-3, 0);
			} else {
				graphics.translate(3, 0);
			}

			++frameCounter;
			break;
		case 6:
			if (frameCounter % 2 == 0) {
				graphics.translate(-5, 0);
			} else {
				graphics.translate(5, 0);
			}

			++frameCounter;
			break;
		case 7:
			if (frameCounter % 2 == 0) {
				// nextInt() % n can be negative, so each axis gets -1 to 1 in mode 7, -3 to 3 in
				// mode 8 and -5 to 5 in mode 9. The odd frame reuses the stored pair, negated.
				offsetX = (short)(random.nextInt() % 2);
				offsetY = (short)(random.nextInt() % 2);
				graphics.translate(offsetX, offsetY);
			} else {
				graphics.translate(-offsetX, -offsetY);
			}

			++frameCounter;
			break;
		case 8:
			if (frameCounter % 2 == 0) {
				offsetX = (short)(random.nextInt() % 4);
				offsetY = (short)(random.nextInt() % 4);
				graphics.translate(offsetX, offsetY);
			} else {
				graphics.translate(-offsetX, -offsetY);
			}

			++frameCounter;
			break;
		case 9:
			if (frameCounter % 2 == 0) {
				offsetX = (short)(random.nextInt() % 6);
				offsetY = (short)(random.nextInt() % 6);
				graphics.translate(offsetX, offsetY);
			} else {
				graphics.translate(-offsetX, -offsetY);
			}

			++frameCounter;
		}

	}

	/**
	 * True at counter values 0, 4, 8 and so on, which includes the moment before the first shake.
	 */
	public final boolean isAtCycleStart() {
		return frameCounter % 4 == 0;
	}
}
