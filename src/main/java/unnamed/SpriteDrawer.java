/*
 * Draws one animation along a timed move path in a battle scene. On each draw, the move data picks
 * the frame for the scene's elapsed time, measured from startTime. The sprite then gets that
 * frame's image and offset, and a shake is queued when the frame asks for one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteDrawer
{
    private int startTime;
    
    private Animation sprite;

    private SpriteMoveData moveData;

    private final BattleRenderer scene;
    
    public SpriteDrawer(BattleRenderer scene, int startTime, SpriteMoveData moveData, Animation sprite)
    {
        this.scene = scene;
		this.startTime = startTime;
		this.moveData = moveData;
        this.sprite = sprite;
        sprite.visible = true;
    }

    public final void draw(Graphics graphics)
    {
        // Hidden means findFrameIndex returned -1, so the frames lookup below runs only with an
        // index the move data produced.
        if(!this.isHidden()){
           int x = this.sprite.getLeft();
          

           int y = this.sprite.getTop();
			int frameIndex;
            TileEntry entry = this.moveData.frames[frameIndex = this.moveData.findFrameIndex(this.startTime, this.scene.elapsedTime)];

            if(frameIndex >= 0){
                TileEntry frameEntry = this.moveData.frames[frameIndex];
				
                if(this.sprite != null){
                    this.sprite.frameIndex = frameEntry.frameIndex;
                    // The frame's offset is added to the sprite's current left and top, so path
                    // positions are relative to where the sprite already sits.
                    this.sprite.setOffset((x + frameEntry.offsetX), (y + frameEntry.offsetY));
                    this.sprite.draw(graphics);
                }
            }

            // frames with a shake strength queue a shake effect on the scene
            SpriteFrame frame;
            if((frame = this.sprite.frames[entry.frameIndex]).shakeMode > 0){
                this.scene.shakeEffects.addElement(new ShakeEffect(frame.shakeMode));
			}
        }

    }

    /**
     * Uses the same lookup as draw, so -1 means no frame applies at the current elapsed time.
     */
    public final boolean isHidden(){
        return this.moveData.findFrameIndex(this.startTime, this.scene.elapsedTime) == -1;
    }
}
