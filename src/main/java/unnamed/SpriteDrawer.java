package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteDrawer
{
    private int index;
    
    private Animation sprite;

    private SpriteMoveData tileMap;

    private final BattleRenderer scene;
    
    public SpriteDrawer(BattleRenderer scene, int index, SpriteMoveData tileMap, Animation sprite)
    {
        this.scene = scene;
		this.index = index;
		this.tileMap = tileMap;
        this.sprite = sprite;
        sprite.visible = true;
    }

    public final void draw(Graphics graphics)
    {
        if(!this.isHidden()){
           int x = this.sprite.getLeft();
          

           int y = this.sprite.getTop();
			int frameIndex;
            TileEntry entry = this.tileMap.frames[frameIndex = this.tileMap.findFrameIndex(this.index, this.scene.elapsedTime)];

            if(frameIndex >= 0){
                TileEntry frameEntry = this.tileMap.frames[frameIndex];
				
                if(this.sprite != null){
                    this.sprite.frameIndex = (short)frameEntry.originX;
                    this.sprite.setOffset((x + frameEntry.width), (y + frameEntry.height));
                    this.sprite.draw(graphics);
                }
            }

            // frames with a shake strength queue a shake effect on the scene
            SpriteFrame frame;
            if((frame = this.sprite.frames[entry.originX]).shakeMode > 0){
                this.scene.shakeEffects.addElement(new ShakeEffect(frame.shakeMode));
			}
        }

    }

    public final boolean isHidden(){
        int frameIndex;
        return (frameIndex = this.tileMap.findFrameIndex(this.index, this.scene.elapsedTime)) == -1;
    }
}
