package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;


public final class SpriteAnimation extends Effects {

    private Sprite sprite;
    private EffectAnimation spriteDef;

    private int targetId;
    private int frame;
    private boolean fixed;
    private boolean delayed;

    SpriteAnimation(DataInputStream is) {
        spacing = 14;
        try {
            int scriptId = is.readInt();
            targetId = is.readInt();
            fixed = is.readBoolean();
            delayed = is.readBoolean();
            frame = is.readInt();
            spriteDef = GameData.createEffect(scriptId);

            Image spriteImage = null;
            buffer.delete(0, buffer.length());

            spriteImage = GameScreen.instance.loadImage(buffer.append("/images/").append(spriteDef.name).toString());

            sprite = new Sprite(spriteImage, spriteImage.getWidth() / spriteDef.frameCount, spriteImage.getHeight());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    final void playAnimation() {
        int cmdId = targetId;
        int frame = this.frame;
        int[] delays = spriteDef.pixels;
        boolean fixed = this.fixed;
        boolean delayed = this.delayed;
        int px = 0;
        int py = 0;
        EventList actor = null;
        int count = GameScreen.instance.worldMap.groups.size();
        for (int i = 0; i < count || cmdId == -1; i++) {
            // A target id of -1 places the effect on the hero, on a map without entries too;
            // otherwise on the entry with that id.
            if (cmdId == -1) {
                px = ((Layer) GameScreen.instance.hero).getX() + ((((Layer) GameScreen.instance.hero).getWidth() - 24) / 2) - spriteDef.cellX * 24;
                py = ((Layer) GameScreen.instance.hero).getY() + (((Layer) GameScreen.instance.hero).getHeight() - 24) - spriteDef.cellY * 24;
                break;
            } else if ((actor = (EventList) GameScreen.instance.worldMap.groups.elementAt(i)).id == cmdId) {
                px = ((Layer) actor.sprite).getX() + ((((Layer) actor.sprite).getWidth() - 24) / 2) - spriteDef.cellX * 24;
                py = ((Layer) actor.sprite).getY() + (((Layer) actor.sprite).getHeight() - 24) - spriteDef.cellY * 24;
                break;
            }
        }
        sprite.setPosition(px + GameScreen.instance.offsetX, py + GameScreen.instance.offsetY);
        for (int j = 0; j < spriteDef.frameCount; j++) {
            GameScreen.instance.renderScene();
            sprite.paint(GameScreen.instance.graphics);
            GameScreen.instance.canvas.flushGraphics();
            sprite.nextFrame();
            Screen.sleep(delays[j]);
        }
        if (fixed) {
            sprite.setFrame(frame);
            GameScreen.instance.effectX = px;
            GameScreen.instance.effectY = py;
            GameScreen.instance.effectSprite = sprite;
        }
        if (delayed) {
            sprite.setFrame(frame);
            GameScreen.instance.effectX = px;
            GameScreen.instance.effectY = py;
            GameScreen.instance.effectAnimating = delayed;
            GameScreen.instance.effectSprite = sprite;
            GameScreen.instance.effectFrameDelays = delays;
        }
    }

}
