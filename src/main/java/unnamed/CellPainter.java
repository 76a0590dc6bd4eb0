package unnamed;

import javax.microedition.lcdui.Graphics;

final class CellPainter {

	private final BattleRenderer owner;
	private Animation[] cells;
	private SpriteEntry context;
	private int index;
	private int lastIndex;

	public CellPainter(BattleRenderer owner,
			int index, SpriteEntry context, Animation[] cells) {
		this.owner = owner;

		this.lastIndex = -1;
		this.index = index;
		this.context = context;
		if (context.layer == 0) {
			this.cells = owner.defaultCells;
			return;
		}
		this.cells = cells;
	}

	public final void render(Graphics frame) {
		// A frame of -1 means there is nothing to draw for this turn
		boolean noFrame = this.context.sprite.findFrameIndex(
				this.index, this.owner.elapsedTime) == -1;

		if (!noFrame) {
			int i = 0;
			int j = 0;
			int k = this.context.sprite.findFrameIndex(
					this.index, this.owner.elapsedTime);

			for (int n = 0; n < this.cells.length; n++) {
				int x = this.cells[n].posX - this.context.sprite.width / 2;
				int y = this.cells[n].posY - this.context.sprite.height / 2;

				if (this.cells[n].visible) {
					this.context.sprite.frameIndex = k;
					this.context.sprite.setOffset(x, y);
					this.context.sprite.draw(frame);
				}
			}

			SpriteFrame frameData = this.context.sprite.frames[k];
			if (frameData.shakeMode > 0 && k != this.lastIndex) {
				this.owner.shakeEffects.addElement(new ShakeEffect(
						frameData.shakeMode));
			}
			if (k != this.lastIndex) {
				this.owner.applyBackground(frameData);
				this.lastIndex = k;
			}
		}
	}
}
