/*
 * Reads a sprite effect command from a stream and plays it over the current scene. The constructor
 * reads the effect and target ids, two flags and a frame index, then builds a Sprite cut into the
 * effect's frames. playAnimation finds the target's position, draws every frame over a freshly
 * rendered scene, then may store the sprite, position and delays in GameScreen's effect fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;


public final class SpriteAnimation extends Effects {

    private Sprite sprite;
    private EffectAnimation effect;

    private int targetId;
    private int frame;
    private boolean keep;
    private boolean keepAnimating;

    SpriteAnimation(DataInputStream is) {
        opcode = 14;
        try {
            int effectId = is.readInt();
            targetId = is.readInt();
            keep = is.readBoolean();
            keepAnimating = is.readBoolean();
            frame = is.readInt();
            effect = GameData.createEffect(effectId);

            Image spriteImage = null;
            // The shared buffer is cleared first so the image path holds only "/images/" plus the
            // effect name.
            buffer.delete(0, buffer.length());

            spriteImage = GameScreen.instance.loadImage(buffer.append("/images/").append(effect.name).toString());

            // Each frame is as wide as the image divided by the frame count: a 96-pixel-wide image
            // with 4 frames gives 24-pixel frames.
            sprite = new Sprite(spriteImage, spriteImage.getWidth() / effect.frameCount, spriteImage.getHeight());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    final void playAnimation() {
        int target = targetId;
        int frame = this.frame;
        int[] delays = effect.frameDelays;
        boolean keep = this.keep;
        boolean keepAnimating = this.keepAnimating;
        int px = 0;
        int py = 0;
        EventList actor = null;
        int count = GameScreen.instance.worldMap.groups.size();
        for (int i = 0; i < count || target == -1; i++) {
            // A target id of -1 places the effect on the hero, on a map without entries too;
            // otherwise on the entry with that id.
            if (target == -1) {
                // Centres a 24-pixel cell on the hero and aligns it to the hero's bottom edge,
                // then shifts it by cellX and cellY cells; a 32-wide hero at x 100 with cellX 1
                // gives 100 + 4 - 24 = 80.
                px = GameScreen.instance.hero.getX() + ((GameScreen.instance.hero.getWidth() - 24) / 2) - effect.cellX * 24;
                py = GameScreen.instance.hero.getY() + (GameScreen.instance.hero.getHeight() - 24) - effect.cellY * 24;
                break;
            } else if ((actor = (EventList) GameScreen.instance.worldMap.groups.elementAt(i)).id == target) {
                px = actor.sprite.getX() + ((actor.sprite.getWidth() - 24) / 2) - effect.cellX * 24;
                py = actor.sprite.getY() + (actor.sprite.getHeight() - 24) - effect.cellY * 24;
                break;
            }
        }
        // If no entry matches, px and py stay 0; the map offset turns map coordinates into screen
        // coordinates.
        sprite.setPosition(px + GameScreen.instance.offsetX, py + GameScreen.instance.offsetY);
        // The scene is redrawn before each frame, so earlier frames do not remain on screen;
        // delays needs at least frameCount entries.
        for (int j = 0; j < effect.frameCount; j++) {
            GameScreen.instance.renderScene();
            sprite.paint(GameScreen.instance.graphics);
            GameScreen.instance.canvas.flushGraphics();
            sprite.nextFrame();
            Screen.sleep(delays[j]);
        }
        if (keep) {
            sprite.setFrame(frame);
            GameScreen.instance.effectX = px;
            GameScreen.instance.effectY = py;
            GameScreen.instance.effectSprite = sprite;
        }
        // Unlike keep, this also stores the animating flag and the frame delays.
        if (keepAnimating) {
            sprite.setFrame(frame);
            GameScreen.instance.effectX = px;
            GameScreen.instance.effectY = py;
            GameScreen.instance.effectAnimating = keepAnimating;
            GameScreen.instance.effectSprite = sprite;
            GameScreen.instance.effectFrameDelays = delays;
        }
    }

}
