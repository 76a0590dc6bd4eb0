/*
 * Holds one animation frame read from a binary stream: a header, a list of HeaderReader blocks and
 * a list of placed cells. draw() paints those cells relative to x and y, re-placing each cell's
 * offset inside the animation's display box for the given direction and combining the cell's own
 * flip with that direction into a single transform for Graphics.drawRegion. The direction and flip
 * values 0 to 7 are used as the MIDP Sprite transform codes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SpriteFrame {

	public int spriteMoveId;
	public short duration;
	public boolean tinted;
	public byte shakeMode;
	public byte backgroundColorIndex;

	private HeaderReader[] blocks;
	private short[] cellIds;
	private short[] offsetX;
	private short[] offsetY;
	private byte[] cellFlips;

	static {
		// unused colour table
		int[] rectColors = { 0x000000, 0xFFFFFF, 0xFF0000, 0x0000FF,
				0x00FF00, 0xFFFF00 };
	}

	public SpriteFrame(DataInputStream in) {

		readFrom(in);
	}

	/**
	 * Layout: short duration, boolean tinted, int spriteMoveId, byte shakeMode, byte backgroundColorIndex, then a
	 * short block count with that many HeaderReader records, then a short cell count with, per
	 * cell, short id, short x, short y and byte flip. An IOException is printed and leaves the
	 * remaining arrays unset.
	 */
	private void readFrom(DataInputStream dis) {
		try {
			duration = dis.readShort();
			tinted = dis.readBoolean();
			spriteMoveId = dis.readInt();
			shakeMode = dis.readByte();
			backgroundColorIndex = dis.readByte();

			// blocks
			blocks = new HeaderReader[dis.readShort()];
			for (int i = 0; i < blocks.length; i++) {
				blocks[i] = new HeaderReader(dis);
			}

			// cells
			cellIds = new short[dis.readShort()];
			offsetX = new short[cellIds.length];
			offsetY = new short[cellIds.length];
			cellFlips = new byte[cellIds.length];
			for (int i = 0; i < cellIds.length; i++) {
				cellIds[i] = dis.readShort();
				offsetX[i] = dis.readShort();
				offsetY[i] = dis.readShort();
				cellFlips[i] = dis.readByte();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	final void draw(Graphics g, Animation anim, int x, int y, int direction) {
		// Cells are drawn from last to first, so the first cell in the list ends up on top.
		for (int i = cellIds.length - 1; i >= 0; i--) {
			// A cell id indexes anim.cells; that Cell's imageIndex picks the image and its
			// rectIndex picks the source rectangle on it.
			Cell cell = anim.cells[cellIds[i]];

			short dot_x = offsetX[i];
			short dot_y = offsetY[i];
			byte flip = cellFlips[i];

			// The region on the palette
			ImageContent currentImg = anim.images[cell.imageIndex];
			ShortRect bounds = currentImg.rects[cell.rectIndex];

			int dx = dot_x;
			int dy = dot_y;
			// Each case re-places the cell's top-left inside the display box as the transform
			// moves it; a rotated cell's footprint has width and height swapped, hence the choice
			// between bounds.height and bounds.width. For direction 2 with an unrotated 16-wide
			// cell at dot_x 10 in a 64-wide box, dx becomes 64 - (10 + 16) = 38.
			switch (direction) // Position according to frame origin
			{
			case 2:

				if (Cell.isRotated(flip)) {
					dx = anim.getDisplayWidth() - (dot_x + bounds.height);
				} else {
					dx = anim.getDisplayWidth() - (dot_x + bounds.width);
				}

				break;
			case 3:

				if (Cell.isRotated(flip)) {

					dx = anim.getDisplayWidth() - dot_x - bounds.height;
					dy = anim.getDisplayHeight() - dot_y - bounds.width;

				} else {

					dx = anim.getDisplayWidth() - dot_x - bounds.width;
					dy = anim.getDisplayHeight() - dot_y - bounds.height;
				}

				break;
			case 6:

				if (Cell.isRotated(flip)) {

					dx = dot_y;
					dy = anim.getDisplayHeight() - bounds.height - dot_x;

				} else {

					dx = dot_y;
					dy = anim.getDisplayHeight() - bounds.width - dot_x;
				}

				break;
			case 7:

				if (Cell.isRotated(flip)) {
					dx = anim.getDisplayWidth() - dot_y - bounds.width;
					dy = anim.getDisplayHeight() - dot_x - bounds.height;
				} else {
					dx = anim.getDisplayWidth() - dot_y - bounds.height;
					dy = anim.getDisplayHeight() - dot_x - bounds.width;
				}

				break;
			case 1:

				if (Cell.isRotated(flip)) {
					dx = dot_x;
					dy = anim.getDisplayHeight() - dot_y - bounds.width;
				} else {
					dx = dot_x;
					dy = anim.getDisplayHeight() - dot_y - bounds.height;
				}

				break;
			case 5:

				if (Cell.isRotated(flip)) {
					dx = anim.getDisplayWidth() - dot_y - bounds.width;
					dy = dot_x;
				} else {
					dx = anim.getDisplayWidth() - dot_y - bounds.height;
					dy = dot_x;
				}

				break;
			case 4:

				// Direction 4 swaps the x and y offsets in both cases.
				Cell.isRotated(flip);
				dx = dot_y;
				dy = dot_x;
				break;
			// Direction 0 keeps the stored offsets unchanged.
			case 0:
				dy = dot_y;
			default:
				break;
			}

			// Combine the cell's own flip with the frame direction
			int transform = 0;
			// Composes the cell flip with the frame direction: a zero on either side yields the
			// other, equal codes 1, 2, 3, 4 or 7 cancel to 0, and flip 5 with direction 5 gives 3.
			switch (flip) {
			case 0:
				transform = direction;
				break;
			case 1:

				switch (direction) {
				case 0:
					transform = flip;
					break;
				case 1:
					transform = 0;
					break;
				case 2:
					transform = 3;
					break;
				case 3:
					transform = 2;
					break;
				case 4:
					transform = 5;
					break;
				case 5:
					transform = 4;
					break;
				case 6:
					transform = 7;
					break;
				case 7:
					transform = 6;
					break;
				}
				break;
			case 2:

				switch (direction) {
				case 0:
					transform = flip;
					break;
				case 1:
					transform = 3;
					break;
				case 2:
					transform = 0;
					break;
				case 3:
					transform = 1;
					break;
				case 4:
					transform = 6;
					break;
				case 5:
					transform = 7;
					break;
				case 6:
					transform = 4;
					break;
				case 7:
					transform = 5;
					break;
				}
				break;
			case 3:

				switch (direction) {
				case 0:
					transform = flip;
					break;
				case 1:
					transform = 2;
					break;
				case 2:
					transform = 1;
					break;
				case 3:
					transform = 0;
					break;
				case 4:
					transform = 7;
					break;
				case 5:
					transform = 6;
					break;
				case 6:
					transform = 5;
					break;
				case 7:
					transform = 4;
					break;
				}
				break;
			case 4:
				switch (direction) {
				case 0:
					transform = flip;
					break;
				case 1:
					transform = 6;
					break;
				case 2:
					transform = 5;
					break;
				case 3:
					transform = 7;
					break;
				case 4:
					transform = 0;
					break;
				case 5:
					transform = 2;
					break;
				case 6:
					transform = 1;
					break;
				case 7:
					transform = 3;
					break;
				}
				break;
			case 5:
				switch (direction) {
				case 0:
					transform = flip;
					break;
				case 1:
					transform = 7;
					break;
				case 2:
					transform = 4;
					break;
				case 3:
					transform = 6;
					break;
				case 4:
					transform = 1;
					break;
				case 5:
					transform = 3;
					break;
				case 6:
					transform = 0;
					break;
				case 7:
					transform = 2;
					break;
				}
				break;
			case 6:
				switch (direction) {
				case 0:
					transform = flip;
					break;
				case 1:
					transform = 4;
					break;
				case 2:
					transform = 7;
					break;
				case 3:
					transform = 5;
					break;
				case 4:
					transform = 2;
					break;
				case 5:
					transform = 0;
					break;
				case 6:
					transform = 3;
					break;
				case 7:
					transform = 1;
					break;
				}
				break;
			case 7:
				switch (direction) {
				case 0:
					transform = flip;
					break;
				case 1:
					transform = 5;
					break;
				case 2:
					transform = 6;
					break;
				case 3:
					transform = 2;
					break;
				case 4:
					transform = 3;
					break;
				case 5:
					transform = 4;
					break;
				case 6:
					transform = 7;
					break;
				case 7:
					transform = 0;
					break;
				}
				break;
			}

			dx += x;
			dy += y;

			// A cell is skipped only when its top-left lies wholly outside the clip, allowing one
			// unrotated cell width or height of overhang on the left and top so partly visible
			// cells still draw.
			boolean isPainted = dx >= g.getClipX() - bounds.width
					&& dx < g.getClipX() + g.getClipWidth()
					&& dy >= g.getClipY() - bounds.height
					&& dy < g.getClipY() + g.getClipHeight();

			if (isPainted) {
				// MIDP Graphics treats anchor 0 as top-left, so dx and dy are the cell's top-left
				// corner.
				g.drawRegion(currentImg.image, bounds.x, bounds.y, bounds.width,
						bounds.height, transform, dx, dy, 0);
			}
		}
	}

}
