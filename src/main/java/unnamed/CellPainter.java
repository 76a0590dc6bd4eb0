/*
 * Draws the current frame of a sprite entry's animation, centred on each visible target, picking
 * the frame from the start time and the owner's elapsed time. When the frame index changes, it
 * queues a shake effect on the owner and asks the owner to update the background.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class CellPainter {

	private final BattleRenderer owner;
	private Animation[] targets;
	private SpriteEntry card;
	private int startTime;
	private int lastFrame;

	public CellPainter(BattleRenderer owner,
			int startTime, SpriteEntry card, Animation[] targets) {
		this.owner = owner;

		// Starting at -1 makes the first drawn frame count as a change.
		this.lastFrame = -1;
		this.startTime = startTime;
		this.card = card;
		// Layer 0 ignores the passed targets and uses the owner's default cells.
		if (card.layer == 0) {
			this.targets = owner.defaultCells;
			return;
		}
		this.targets = targets;
	}

	public final void render(Graphics graphics) {
		// A frame of -1 means there is nothing to draw for this turn
		boolean noFrame = this.card.sprite.findFrameIndex(
				this.startTime, this.owner.elapsedTime) == -1;

		if (!noFrame) {
			int frameIndex = this.card.sprite.findFrameIndex(
					this.startTime, this.owner.elapsedTime);

			for (int n = 0; n < this.targets.length; n++) {
				// This centres the sprite on the target: a posX of 100 and a width of 32 give x =
				// 84.
				int x = this.targets[n].posX - this.card.sprite.width / 2;
				int y = this.targets[n].posY - this.card.sprite.height / 2;

				if (this.targets[n].visible) {
					this.card.sprite.frameIndex = frameIndex;
					this.card.sprite.setOffset(x, y);
					this.card.sprite.draw(graphics);
				}
			}

			SpriteFrame frameData = this.card.sprite.frames[frameIndex];
			// A frame with a shake mode adds only one shake, on the render where that frame first
			// appears.
			if (frameData.shakeMode > 0 && frameIndex != this.lastFrame) {
				this.owner.shakeEffects.addElement(new ShakeEffect(
						frameData.shakeMode));
			}
			if (frameIndex != this.lastFrame) {
				this.owner.applyBackground(frameData);
				this.lastFrame = frameIndex;
			}
		}
	}
}
