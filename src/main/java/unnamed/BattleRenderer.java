/*
 * Plays a battle animation loaded from a resource stream. A source Animation supplies the frame
 * timeline, a parallel SaveFlags array holds options for each frame, and three SpriteEntry layers
 * hold extra card animations that a frame can trigger. loadAnimation builds the object, and
 * setSprites must then be called with the target animations so that CellPainter effects and
 * SpriteDrawer overlays are scheduled at their start times. render picks the current source frame
 * from elapsedTime and draws, in order: clear, fill colour or scene background, shake effects,
 * targets or overlays, effects, then the scene on top. applyBackground switches between a solid
 * fill and the scene's own drawing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class BattleRenderer {

    private Animation          sprite;                       // 動畫來源
    /**
     * Targets drawn each frame: mirrorX targets show the source animation at their own position,
     * and mirrorY targets may be replaced by overlays.
     */
    public Animation[]         sprites;                      // 目標角色目前狀態
    /**
     * Indexed by a frame's type minus one, so valid types are 1 to 3.
     */
    private SpriteEntry[]      layers;                       // card
    /**
     * Parallel to sprite.frames: entry i describes source frame i.
     */
    private SaveFlags[]              frames;                  // frame
    public long                elapsedTime = 0;             // 累積繪製時間（ms）
    /**
     * -1 means no fill colour is set; render then draws the scene background and the scene instead.
     */
    private int                backgroundColor = -1;        // 畫面清除顏色
    /**
     * Only non-null loads are stored here, by findMoveData.
     */
    private Vector             moveDataCache = new Vector(); // 可用圖片檔
    private Vector             effects = new Vector();      // 特效元件
    private Vector             overlays = new Vector();     // 精靈層元件
    private long               pendingTime = 0;             // 待處理耗時
    Vector                     shakeEffects = new Vector(); // 粒子效果列表
    Animation[]                defaultCells;                // 動畫來源本身（layer 0 的 card 位置）

    static {
        // 背景顏色表（未使用）
        int[] colors = {
            0x00000000, 0x00FFFFFF, 0x00FF0000, 0x000000FF, 0x0000FF00, 0x00FFFF00
        };
    }

    /**
     * Until setSprites replaces it, the source animation itself is the only target.
     */
    private BattleRenderer(final DataInputStream stream){ // 戰鬥動畫播放
        load(stream);
        sprites = new Animation[]{sprite};
        defaultCells = sprites;
    }

    private void load(final DataInputStream input){ // load()方法：讀取動畫資料
        try
        {
            // The leading byte and the optional string are read only to advance the stream; their
            // values are discarded.
            input.readByte();
            final boolean hasString = input.readBoolean();
            if(hasString)
            {
                input.readUTF();
            }
            sprite = Animation.loadSpriteFromDir(input.readInt(), "/file/newsprite/");
            layers = new SpriteEntry[3];
            for(int i = 0; i < layers.length; i++)
                layers[i] = new SpriteEntry(input);
            // The count is a short, so zero gives an empty timeline and a negative value throws
            // and is caught below.
            frames = new SaveFlags[input.readShort()];
            for(int i = 0; i < frames.length; i++)
                frames[i] = new SaveFlags(input);
            input.readBoolean();
        }
        catch(Exception e)
        {
            // Any read error is only printed, so the object can be left with null or partly filled
            // fields.
            e.printStackTrace();
        }
    }

    /**
     * Replaces the targets and schedules every effect against the source timeline. frames and
     * sprite.frames are walked with the same index, so the source needs at least frames.length
     * frames. Entries are appended to effects and overlays, so a second call adds a second set
     * rather than replacing the first.
     */
    public final void setSprites(Animation[] sprites){ // setSprites()方法：設置精靈陣列
        this.sprites = sprites;
        for(int i = 0; i < frames.length; i++)
        {
            final SaveFlags frameEntry = frames[i];
            final SpriteFrame spriteFrame = sprite.frames[i];
            // A positive type selects layers[type - 1], and its CellPainter starts at the summed
            // duration of all earlier frames.
            if(frameEntry.type > 0)
            {
                final SpriteEntry layerCard = layers[frameEntry.type - 1];
                effects.addElement(new CellPainter(this, computeDuration(0, i, sprite), layerCard, sprites));
                final Animation cardSprite = layerCard.sprite;
                // Each card frame with a positive spriteMoveId names move data. The overlay starts at the
                // frame's start plus that card frame's own offset within the card, and one overlay
                // is made per mirrorY target, attached to its child.
                for(int j = 0; j < cardSprite.frames.length; j++){
                    SpriteFrame cardFrame = cardSprite.frames[j];
                    if(cardFrame.spriteMoveId > 0)
                    {
                        SpriteMoveData moveData = findMoveData(cardFrame.spriteMoveId);
                        if(moveData != null)
                        {
                            for(int k = 0; k < sprites.length; k++)
                                if(sprites[k].mirrorY)
                                    overlays.addElement(new SpriteDrawer(this, computeDuration(0, i, sprite) + cardSprite.getFrameStartTime(0, j), moveData, sprites[k].child));
                        }
                    }
                }
            }
            // A spriteMoveId on the source frame itself also schedules overlays, starting at the frame's
            // start with no extra offset.
            if(spriteFrame.spriteMoveId > 0)
            {
                final SpriteMoveData frameMoveData = findMoveData(spriteFrame.spriteMoveId);
                if(frameMoveData != null)
                {
                    for(int j = 0; j < sprites.length; j++)
                        if(sprites[j].mirrorY)
                            overlays.addElement(new SpriteDrawer(this, computeDuration(0, i, sprite), frameMoveData, sprites[j].child));
                }
            }
        }
    }

    /**
     * Searches the cache by id in order. On a miss SpriteMoveData.load is tried, and only a
     * non-null result is cached, so a missing id is retried on every call.
     */
    private SpriteMoveData findMoveData(final int id){  // findMoveData()方法：尋找圖片
        for(int i = 0; i < moveDataCache.size(); i++)
        {
            SpriteMoveData moveData = (SpriteMoveData)moveDataCache.elementAt(i);
            if(moveData.id == id)
            {
                return moveData;
            }
        }
        SpriteMoveData moveData = SpriteMoveData.load(id);
        if(moveData != null)
        {
            moveDataCache.addElement(moveData);
            return moveData;
        }
        return null;
    }

    //render()的方法：戰鬥動畫渲染
    public final void render(final GameCanvas view, final Graphics g, final BattleScene scene){ // render()方法
        // Draws frames until elapsedTime passes the end of the timeline, adding the wall-clock time
        // spent on each frame to elapsedTime.
        do{
            final long startTime = System.currentTimeMillis();
            int frameIndex;
            // -1 means elapsedTime lies past the last frame, so the final frame is held; with
            // three frames, for example, it becomes index 2.
            if((frameIndex = sprite.findFrameIndex(0, elapsedTime)) == -1)
                frameIndex = sprite.frames.length - 1;
            SaveFlags frameFlags = frames[frameIndex];
            int x = g.getTranslateX();
            int y = g.getTranslateY();
            // The translation is removed so the clear covers the whole clip from the origin, then
            // restored for the drawing that follows.
            g.translate(0 - g.getTranslateX(), 0 - g.getTranslateY());
            g.setColor(0);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
            g.translate(x, y);
            if(backgroundColor == -1)
            {
                if(scene != null)
                {
                    scene.drawBackground(g);
                }
            }
            else
            {
                g.setColor(backgroundColor);
                g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
            }
            Vector vector = shakeEffects;
            ShakeEffect shake;
            // Walks backwards so a removal doesn't shift elements still to be visited. Each shake
            // is applied once more and is dropped when it reports the start of a cycle.
            for(int i = vector.size() - 1; i >= 0; i--){
                (shake = (ShakeEffect)vector.elementAt(i)).applyShake(g);
                if(shake.isAtCycleStart())
                {
                    vector.removeElementAt(i);
                }
            }

            if(sprites != null)
            {
                for(int j = 0, left,top; j < sprites.length; j++)
                {
                    left = sprites[j].getLeft();
                    top = sprites[j].getTop();
                    // A mirrorX target draws the source animation's current frame at its own left
                    // and top, skipped when that frame's sourceHidden flag is set.
                    if(sprites[j].mirrorX)
                    {
                        if(!frameFlags.sourceHidden)
                        {
                            sprite.frameIndex = frameIndex;
                            sprite.setOffset(left, top);
                            sprite.draw(g);
                        }
                    }
                    else
                    if(sprites[j].mirrorY)
                    {
                        // When the frame's targetsHidden flag is clear, the target draws its own
                        // animation if every overlay is hidden or there are none; otherwise all
                        // overlays are drawn in its place.
                        if(!frameFlags.targetsHidden)
                        {
                            boolean overlaysHidden = true;
                            for(int k = 0; k < overlays.size(); k++)
                            {
                                if(!((SpriteDrawer)overlays.elementAt(k)).isHidden())
                                {
                                    overlaysHidden = false;
                                }
                            }

                            if(overlaysHidden)
                            {
                                // The target loops because elapsedTime is taken modulo its total
                                // width; 250 with a total of 100 looks up time 50.
                                sprites[j].frameIndex = sprites[j].findFrameIndex(0, elapsedTime % sprites[j].getTotalDuration());
                                sprites[j].setOffset(left, top);
                                sprites[j].draw(g);
                            }
                            else
                            {
                                for(int k = 0; k < overlays.size(); k++)
                                {
                                    ((SpriteDrawer)overlays.elementAt(k)).draw(g);
                                }
                            }
                        }
                    }
                    else
                    if(sprites[j].visible)
                    {
                        sprites[j].frameIndex = sprites[j].findFrameIndex(0, elapsedTime % sprites[j].getTotalDuration());
                        sprites[j].setOffset(left, top);
                        sprites[j].draw(g);
                    }
                }
            }
            // Effects draw after the targets, so they appear on top of them.
            for(int i = 0; i < effects.size(); i++)
            {
                ((CellPainter)effects.elementAt(i)).render(g);
            }
            // The scene is painted last, only in the same case that drew its background first.
            if(backgroundColor == -1 && scene != null)
            {
                scene.paint(g);
            }
            view.flushGraphics();
            final long endTime = System.currentTimeMillis();
            elapsedTime += endTime - startTime;
            pendingTime = 0;
        } while(elapsedTime < computeDuration(0, frames.length, sprite));
        // On return elapsedTime is 0 and the Graphics translation is at the origin, whatever it
        // was on entry.
        elapsedTime = 0;
        g.translate(0 - g.getTranslateX(), 0 - g.getTranslateY());
    }

    /**
     * backgroundColorIndex 1 to 6 picks one of six fixed colours. Any other positive value returns without
     * touching the current colour, and zero or a negative value resets it to -1 so the scene is
     * drawn instead.
     */
    public final void applyBackground(final SpriteFrame frame){ // applyBackground()方法：設置背景顏色
        if(frame.backgroundColorIndex > 0)
        {
            switch(frame.backgroundColorIndex)
            {
            case 1:
                backgroundColor = 0x00000000;
                return;
            case 2:
                backgroundColor = 0x00FFFFFF;
                return;
            case 3:
                backgroundColor = 0x00FF0000;
                return;
            case 4:
                backgroundColor = 0x000000FF;
                return;
            case 5:
                backgroundColor = 0x0000FF00;
                return;
            case 6:
                backgroundColor = 0x00FFFF00;
                return;
            default:
                return;
            }
        }
        backgroundColor = -1;
    }

    /**
     * Opens the numbered resource under /file/animation/; a missing resource prints an error and
     * returns null. Because the constructor catches read errors, a non-null result may still be
     * partly loaded, and a failed close is only printed.
     */
    public static BattleRenderer loadAnimation(final int id){ // loadAnimation()方法：加載動畫
        final InputStream input;
        if((input = BattleRenderer.class.getResourceAsStream("/file/animation/" + id)) != null)
        {
            final DataInputStream dis = new DataInputStream(input);
            final BattleRenderer renderer = new BattleRenderer(dis);
            try
            {
                dis.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return renderer;
        }
        System.out.println("animation error " + id);
        return null;
    }

    /**
     * Gives the start time of frame count on the timeline: the durations of frames 0 to count-1, plus
     * the card's total duration for every locked frame among them. With count 2, frame 0 locked with
     * a card total of 5, and frame durations 3 and 4, the result is 5 + 3 + 4 = 12.
     */
    private int computeDuration(int index, int count, Animation anim){ // computeDuration()方法：計算幀偏移
        int offset = 0;
        for(int i = 0; i < count; i++)
        {
            SaveFlags flags;
            // A locked frame must have a type from 1 to 3, since its card is taken from
            // layers[type - 1].
            if((flags = frames[i]).locked)
            {
                SpriteEntry card = layers[flags.type - 1];
                if(card != null)
                    offset += card.sprite.getTotalDuration();
            }
            offset += anim.getFrameDuration(i);
        }
        return offset;
    }
}
