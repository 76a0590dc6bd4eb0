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
        sprite.e_2 = true;
    }

    public final void draw(Graphics graphics)
    {
        if(!this.isHidden()){
           int x = this.sprite.d();
          

           int y = this.sprite.e();
			int frameIndex;
            TileEntry entry = this.tileMap.a_2[frameIndex = this.tileMap.findFrameIndex(this.index, this.scene.a_5)];

            if(frameIndex >= 0){
                TileEntry frameEntry = this.tileMap.a_2[frameIndex];
				
                if(this.sprite != null){
                    this.sprite.e = (short)frameEntry.a;
                    this.sprite.b((x + frameEntry.c), (y + frameEntry.d));
                    this.sprite.a(graphics);
                }
            }

            // frames with a shake strength queue a shake effect on the scene
            SpriteFrame frame;
            if((frame = this.sprite.a_3[entry.a]).a_4 > 0){
                this.scene.a_7.addElement(new ShakeEffect(frame.a_4));
			}
        }

    }

    public final boolean isHidden(){
        int frameIndex;
        return (frameIndex = this.tileMap.findFrameIndex(this.index, this.scene.a_5)) == -1;
    }
}
