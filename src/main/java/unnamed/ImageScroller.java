/*
 * Holds one scripted effect command read from a binary stream and carries it out on the shared
 * GameScreen. The constructor decodes a per-opcode set of values into a few general fields, and
 * each effect method later reads those same fields under its own meaning. A caller therefore has
 * to run an effect on a command whose opcode filled the fields that method reads. Most effects
 * draw straight to GameScreen's graphics, flush the canvas and sleep between frames, so they block
 * until the animation ends. Weather setup and the gradient tint also store state on GameScreen.
 */
package unnamed;

import current.RPGMIDlet;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public final class ImageScroller extends Effects {

    /**
     * id, flag, width, height, blue and steps are general slots. scrollImage treats blue and steps
     * as an x/y offset. fadeIn and fillGradient treat width, height and blue as red, green and
     * blue. setupWeather treats id, width and height as count, speed and kind.
     */
    int id;
    boolean flag;
    int width;
    int height;
    int blue;
    int steps;
    private int speed;
    String imageName;

    /**
     * Reads only the values the given opcode carries, in that opcode's fixed order; fields the
     * opcode does not carry keep their defaults (0, false or null). Opcode 37 and any unlisted
     * opcode read nothing. For example, opcode 7 consumes five ints in the order id, width,
     * height, blue, steps.
     */
    ImageScroller(DataInputStream stream, byte type) {
        // Stored first so the opcode is kept even if a read below fails.
        super.opcode = type;
        try {
            switch (type) {
                case 4: {
                    this.imageName = stream.readUTF();
                    break;
                }
                case 5: {
                    // Opcodes 5, 17 and 35 read the boolean before the int, while 6, 8, 16 and 36
                    // read the int first. The stream must follow exactly this order or every later
                    // value shifts.
                    this.flag = stream.readBoolean();
                    this.id = stream.readInt();
                    break;
                }
                case 6: {
                    this.id = stream.readInt();
                    this.flag = stream.readBoolean();
                    break;
                }
                case 7: {
                    this.id = stream.readInt();
                    this.width = stream.readInt();
                    this.height = stream.readInt();
                    this.blue = stream.readInt();
                    this.steps = stream.readInt();
                    break;
                }
                case 8: {
                    this.id = stream.readInt();
                    this.flag = stream.readBoolean();
                    break;
                }
                case 12: {
                    this.id = stream.readInt();
                    this.imageName = stream.readUTF();
                    break;
                }
                case 13: {
                    this.id = stream.readInt();
                    break;
                }
                case 15: {
                    this.id = stream.readInt();
                    this.imageName = stream.readUTF();
                    this.width = stream.readInt();
                    break;
                }
                case 16: {
                    this.id = stream.readInt();
                    this.flag = stream.readBoolean();
                    this.width = stream.readInt();
                    this.height = stream.readInt();
                    break;
                }
                case 17: {
                    this.flag = stream.readBoolean();
                    this.id = stream.readInt();
                    this.width = stream.readInt();
                    break;
                }
                case 18: {
                    this.imageName = stream.readUTF();
                    this.id = stream.readInt();
                    this.width = stream.readInt();
                    break;
                }
                case 19: {
                    this.id = stream.readInt();
                    break;
                }
                case 21: {
                    this.flag = stream.readBoolean();
                    break;
                }
                case 22: {
                    this.id = stream.readInt();
                    break;
                }
                case 23: {
                    this.id = stream.readInt();
                    break;
                }
                case 24: {
                    this.id = stream.readInt();
                    this.width = stream.readInt();
                    this.height = stream.readInt();
                    break;
                }
                case 25: {
                    this.id = stream.readInt();
                    this.width = stream.readInt();
                    this.height = stream.readInt();
                    break;
                }
                case 26: {
                    this.id = stream.readInt();
                    this.width = stream.readInt();
                    this.height = stream.readInt();
                    this.blue = stream.readInt();
                    this.steps = stream.readInt();
                    break;
                }
                case 27: {
                    this.id = stream.readInt();
                    this.width = stream.readInt();
                    this.height = stream.readInt();
                    this.blue = stream.readInt();
                    this.steps = stream.readInt();
                    break;
                }
                case 28: {
                    this.imageName = stream.readUTF();
                    this.id = stream.readInt();
                    this.width = stream.readInt();
                    this.height = stream.readInt();
                    this.blue = stream.readInt();
                    this.steps = stream.readInt();
                    // speed is filled only by opcode 28. For other opcodes it stays 0, which
                    // scrollImage passes to Screen.sleep as the per-row delay.
                    this.speed = stream.readInt();
                    break;
                }
                case 31: {
                    this.id = stream.readInt();
                    break;
                }
                case 35: {
                    this.flag = stream.readBoolean();
                    this.id = stream.readInt();
                    break;
                }
                case 36: {
                    this.id = stream.readInt();
                    this.flag = stream.readBoolean();
                    break;
                }
                case 37: {
                    break;
                }
                case 40: {
                    this.flag = stream.readBoolean();
                    break;
                }
                case 42: {
                    this.flag = stream.readBoolean();
                    break;
                }
                case 43: {
                    this.id = stream.readInt();
                    this.width = stream.readInt();
                    break;
                }
                case 45: {
                    this.id = stream.readInt();
                    break;
                }
                case 46: {
                    this.id = stream.readInt();
                    break;
                }
                case 47: {
                    this.imageName = stream.readUTF();
                    break;
                }
            }
        }
        catch (Exception e) {
            // Any read failure, including running out of data, is printed and swallowed. The
            // object is still built with whatever fields were read before the failure.
            e.printStackTrace();
            return;
        }
    }

    /**
     * Restores every hero in the party by setting HP to getMaxHp(0) and MP to getMaxMp(). It uses
     * no instance fields, so it does not depend on which command object exists.
     */
    static void healParty() {
        for (int a = 0; a < RPGMIDlet.instance.party.heroes.size(); a++) {
            current.Character hero = (current.Character) RPGMIDlet.instance.party.heroes.elementAt(a);
            hero.setHp(hero.getMaxHp(0));
            hero.setMp(hero.getMaxMp());
        }
    }

    /**
     * Shows an image from /images/ inside a window and scrolls it one pixel per frame until its
     * far edge reaches the window, blocking the caller. id 0 moves the picture upward, id 1 moves
     * it downward, and any other id draws only the border.
     */
    final void scrollImage() {
        String imageName = this.imageName;
        int id = this.id;
        int width = this.width;
        int height = this.height;
        // blue and steps serve here as the window's offset from the screen origin, and width and
        // height as its size. The resulting corner is also stored on GameScreen as the layer
        // offset.
        int lX = Screen.originX + this.blue;
        int lY = Screen.originY + this.steps;
        int speed = this.speed;
        Graphics g = GameScreen.instance.graphics;
        GameCanvas canvas = GameScreen.instance.canvas;
        // A fresh LayerManager replaces GameScreen's previous one on every call, so only this
        // image's layer is managed while the effect runs and afterwards.
        GameScreen.instance.layerManager = new LayerManager();
        GameScreen.instance.layerOffsetY = lY;
        GameScreen.instance.layerOffsetX = lX;
        try {
            String path = "/images/";
            Image image = Image.createImage(String.valueOf(path) + imageName);
            Layer layer = new Sprite(image);
            GameScreen.instance.layerManager.append(layer);
            // Distance the image must travel: a 300-pixel-tall image in a 100-pixel window gives
            // 200, which means 200 frames. If the image is no taller than the window, the value is
            // zero or negative and neither loop body runs.
            int scrollRange = layer.getHeight() - height;
            g.setColor(87, 31, 15);
            // Two nested outlines are drawn once before scrolling; they are not redrawn inside the
            // loops.
            g.drawRect(lX, lY, width, height);
            g.setColor(226, 217, 186);
            g.drawRect(lX + 1, lY + 1, width - 2, height - 2);
            switch (id) {
                case 0: {
                    // The view window starts at the top of the layer. Each step moves the layer up
                    // by one until its y reaches -scrollRange, so the image's bottom ends aligned
                    // with the window's bottom.
                    GameScreen.instance.layerManager.setViewWindow(0, 0, width, height);
                    while (layer.getY() > -scrollRange) {
                        GameScreen.instance.layerManager.paint(GameScreen.instance.graphics, lX, lY);
                        layer.move(0, -1);
                        Screen.sleep(speed);
                        canvas.flushGraphics();
                    }
                    break;
                }
                case 1: {
                    // Here the view window sits scrollRange rows down, so at layer y 0 the image's
                    // bottom part shows. Moving the layer down one row per frame until y reaches
                    // scrollRange brings its top into view.
                    GameScreen.instance.layerManager.setViewWindow(0, scrollRange, width, height);
                    while (layer.getY() < scrollRange) {
                        GameScreen.instance.layerManager.paint(GameScreen.instance.graphics, lX, lY);
                        layer.move(0, 1);
                        Screen.sleep(speed);
                        canvas.flushGraphics();
                    }
                    break;
                }
            }
        }
        catch (IOException e) {
            // A missing or unreadable image only prints a message. The empty LayerManager and the
            // layer offsets set above stay on GameScreen.
            System.out.println("\u6372\u52d5\u7684\u5716\u6709\u554f\u984c");
            return;
        }
    }

    /**
     * Covers the scene with a color built from width, height and blue as red, green and blue. It
     * then thins that overlay over steps frames at 30 ms each, rendering the scene again under it
     * every frame.
     */
    final void fadeIn() {
        int red = this.width;
        int green = this.height;
        int blue = this.blue;
        int steps = this.steps;
        // Division binds tighter than the shift, so the alpha is 255 / steps. With steps 5, each
        // pass has alpha 51, frame 0 stacks 5 passes and the last frame stacks 1. The channels are
        // ORed without masking, so each must lie in 0 to 255 to stay in its own byte.
        int c = 255 / steps << 24 | red << 16 | green << 8 | blue;
        Effects.fillArray(GameScreen.instance.pixelBuffer, c);
        for (int a = 0; a < steps; a++) {
            GameScreen.instance.renderScene();
            // fewer overlay passes each frame, so the tint fades out
            for (int at = a; at < steps; ++at) {
                Effects.drawBuffer(GameScreen.instance.graphics, GameScreen.instance.pixelBuffer);
            }
            GameScreen.instance.canvas.flushGraphics();
            Screen.sleep(30);
        }
    }

    /**
     * Tints the current picture toward a color by drawing a faint layer steps times at 100 ms
     * intervals, then leaves a full-strength copy in GameScreen.tintBuffer. id is the target
     * alpha, and width, height and blue are red, green and blue.
     */
    final void fillGradient() {
        int alpha = this.id;
        int red = this.width;
        int green = this.height;
        int blue = this.blue;
        int steps = this.steps;
        int[] tint = new int[GameScreen.instance.pixelBuffer.length];
        int rR = red << 16;
        int gR = green << 8;
        int bR = blue;
        // Per-pass alpha: id 200 with steps 4 gives 50 per pass. Integer division drops the
        // remainder, so id 10 with steps 4 gives 2.
        int a = alpha / steps;
        int c = a << 24 | rR | gR | bR;
        int cR = alpha << 24 | rR | gR | bR;
        Effects.fillArray(GameScreen.instance.pixelBuffer, c);
        Effects.fillArray(tint, cR);
        for (int i = 0; i < steps; ++i) {
            // The scene is not redrawn between passes, so each pass blends over the earlier ones
            // and the tint builds up frame by frame.
            Effects.drawBuffer(GameScreen.instance.graphics, GameScreen.instance.pixelBuffer);
            GameScreen.instance.canvas.flushGraphics();
            Screen.sleep(100);
        }
        // Assigned only after the animation, so GameScreen switches to the full-alpha buffer once
        // the build-up has finished.
        GameScreen.instance.tintBuffer = tint;
    }

    /**
     * Configures GameScreen's weather particles: id is the particle count, width the fall speed
     * and height the kind. Kind 0 drops the particle data, 1 sets up snow, 2 rain, and 3 rain with
     * a shared drift value and a filled overlay buffer.
     */
    final void setupWeather() {
        int amount = this.id;
        int speed = this.width;
        int weather = this.height;
        // Stored before any image loads, so the kind is set even when loading fails or the value
        // matches none of the branches.
        GameScreen.instance.weatherType = weather;
        try {
            // particleCount and rainSpeed keep their old values; only the sprites and particle
            // arrays are dropped.
            if (weather == 0) {
                GameScreen.instance.snowSprite = null;
                GameScreen.instance.rainSprite = null;
                GameScreen.instance.particleFrames = null;
                GameScreen.instance.particleSpeeds = null;
                GameScreen.instance.particleAngles = null;
                GameScreen.instance.particleX = null;
                GameScreen.instance.particleY = null;
                return;
            }
            if (weather == 1) {
                Image snow = Image.createImage("/images/snow.png");
                GameScreen.instance.snowSprite = new Sprite(snow, 16, 16);
                GameScreen.instance.particleCount = amount;
                GameScreen.instance.rainSpeed = speed;
                GameScreen.instance.particleFrames = new int[amount];
                GameScreen.instance.particleAngles = new float[amount];
                GameScreen.instance.particleSpeeds = new int[amount];
                GameScreen.instance.particleX = new int[amount];
                GameScreen.instance.particleY = new int[amount];
                for (int a = 0; a < amount; ++a) {
                    // Snow speeds are 1 to 3: nextInt() % 3 lies in -2..2, abs gives 0..2, and 1
                    // is added.
                    GameScreen.instance.particleSpeeds[a] = Math.abs(TileSprite.random.nextInt() % 3) + 1;
                    // Java's remainder keeps the sign of nextInt(), so each drift value lies in
                    // -19 to 19.
                    GameScreen.instance.particleAngles[a] = TileSprite.random.nextInt() % 20;
                    // x can be negative for the same reason, landing up to mapWidth - 1 either
                    // side of originX. y is made non-negative with abs, and the frame below uses
                    // the same pattern to get 0 to 2.
                    GameScreen.instance.particleX[a] = TileSprite.random.nextInt() % GameScreen.instance.worldMap.mapWidth + Screen.originX;
                    GameScreen.instance.particleY[a] = Math.abs(TileSprite.random.nextInt() % GameScreen.instance.worldMap.mapHeight);
                    GameScreen.instance.particleFrames[a] = Math.abs(TileSprite.random.nextInt() % 3);
                }
                return;
            }
            if (weather == 2) {
                Image rain = Image.createImage("/images/rain.png");
                GameScreen.instance.rainSprite = new Sprite(rain, 16, 16);
                GameScreen.instance.particleCount = amount;
                GameScreen.instance.rainSpeed = speed;
                GameScreen.instance.particleFrames = new int[amount];
                GameScreen.instance.particleAngles = new float[1]; // rain falls straight: no drift
                GameScreen.instance.particleSpeeds = new int[amount];
                GameScreen.instance.particleX = new int[amount];
                GameScreen.instance.particleY = new int[amount];
                for (int a = 0; a < amount; ++a) {
                    GameScreen.instance.particleX[a] = TileSprite.random.nextInt() % GameScreen.instance.worldMap.mapWidth + Screen.originX;
                    // Unlike snow, rain y is not passed through abs, so drops may start up to
                    // mapHeight - 1 above the map top. Every drop gets the same speed.
                    GameScreen.instance.particleY[a] = TileSprite.random.nextInt() % GameScreen.instance.worldMap.mapHeight;
                    GameScreen.instance.particleSpeeds[a] = speed;
                }
                return;
            }
            if (weather == 3) {
                int length = GameScreen.instance.pixelBuffer.length;
                for (int a = 0; a < length; ++a) {
                    // Every pixel of the shared overlay buffer is set to one constant before the
                    // rain is set up.
                    GameScreen.instance.pixelBuffer[a] = -1996488705;
                }
                Image rain = Image.createImage("/images/rain.png");
                GameScreen.instance.rainSprite = new Sprite(rain, 16, 16);
                GameScreen.instance.particleCount = amount;
                GameScreen.instance.rainSpeed = speed;
                GameScreen.instance.particleFrames = new int[amount];
                // One drift value shared by all drops, computed with integer division before
                // widening to float: speed 7 gives 3.0.
                GameScreen.instance.particleAngles = new float[]{speed / 2};
                GameScreen.instance.particleSpeeds = new int[amount];
                GameScreen.instance.particleX = new int[amount];
                GameScreen.instance.particleY = new int[amount];
                for (int a = 0; a < amount; ++a) {
                    GameScreen.instance.particleX[a] = TileSprite.random.nextInt() % GameScreen.instance.worldMap.mapWidth + Screen.originX;
                    GameScreen.instance.particleY[a] = TileSprite.random.nextInt() % GameScreen.instance.worldMap.mapHeight;
                    GameScreen.instance.particleSpeeds[a] = speed;
                }
            }
        }
        catch (IOException e) {
            System.out.println("\u5929\u6c23\u7684\u5716\u6709\u554f\u984c");
            return;
        }
    }

    /**
     * Shakes the view horizontally: id is the shift in pixels, width the delay per frame and
     * height the total time. GameScreen.offsetX goes left and then right of its starting value on
     * alternate frames.
     */
    final void shake() {
        int offset = this.id;
        int interval = this.width;
        int duration = this.height;
        int posX = GameScreen.instance.offsetX;
        boolean shiftLeft = true;
        // Frames run while the elapsed count is below duration. Duration 300 with interval 50
        // gives 6 frames (0, 50, ..., 250) of about 50 ms each.
        for (int a = 0; a < duration; a += interval) {
            if (shiftLeft) {
                GameScreen.instance.offsetX -= offset;
                shiftLeft = false;
            } else {
                GameScreen.instance.offsetX += offset;
                shiftLeft = true;
            }
            Screen.fillScreen(GameScreen.instance.graphics, 0);
            GameScreen.instance.renderScene();
            GameScreen.instance.canvas.flushGraphics();
            Screen.sleep(interval);
            // Restored after every frame, so each shift is measured from the original position and
            // the view ends where it began.
            GameScreen.instance.offsetX = posX;
        }
    }

    /**
     * Replaces the sprite image of the hero (id -1) or of the first map event with a matching id,
     * then redraws. width is the direction used for both frame and facing.
     */
    final void updateSprite() {
        int id = this.id;
        int dir = this.width;
        String imageName = this.imageName;
        EventList event;
        // The loop stops at the first hit. If no event has the id, nothing changes and no redraw
        // happens.
        for (int a = 0; a < GameScreen.instance.worldMap.groups.size() || id == -1; ++a) {
            // id -1 targets the hero instead of a map event, on a map without events too
            if (id == -1) {
                // Without a name, the hero's path becomes an empty string and is reloaded, with
                // frame and facing left as they were. Those two are set only when a new image is
                // given.
                if (imageName == null) {
                    GameScreen.instance.hero.imagePath = "";
                    GameScreen.instance.hero.loadImage(GameScreen.instance.hero.imagePath, 3, 4);
                } else {
                    GameScreen.instance.hero.imagePath = imageName;
                    GameScreen.instance.hero.loadImage(GameScreen.instance.hero.imagePath, 3, 4);
                    GameScreen.instance.hero.setFrame(dir);
                    GameScreen.instance.hero.setFacing(dir);
                }
                GameScreen.instance.redraw();
                break;
            } else if ((event = (EventList) GameScreen.instance.worldMap.groups.elementAt(a)).id == id) {
                if (imageName == null) {
                    event.sprite.imagePath = imageName;
                    event.sprite.loadImage(event.sprite.imagePath, 3, 4);
                } else {
                    event.sprite.imagePath = imageName;
                    event.sprite.loadImage(event.sprite.imagePath, 3, 4);
                    event.sprite.setFrame(dir);
                    event.sprite.setFacing(dir);
                }
                GameScreen.instance.redraw();
                break;
            }
        }
    }

    /**
     * Plays the walk frames for the direction in id on the given sprite, redrawing every 50 ms.
     * Directions 0, 3, 6 and 9 pick the down, up, left and right tables, and any other value does
     * nothing. The sprite keeps the table's last frame afterwards.
     */
    final void playFrames(Sprite chara) {
        int direction = this.id;
        switch (direction) {
            case 0: {
                for (int f = 0; f < TileSprite.walkDownFrames.length; ++f) {
                    chara.setFrame(TileSprite.walkDownFrames[f]);
                    GameScreen.instance.redraw();
                    Screen.sleep(50);
                }
                break;
            }
            case 3: {
                for (int f = 0; f < TileSprite.walkUpFrames.length; ++f) {
                    chara.setFrame(TileSprite.walkUpFrames[f]);
                    GameScreen.instance.redraw();
                    Screen.sleep(50);
                }
                break;
            }
            case 6: {
                for (int f = 0; f < TileSprite.walkLeftFrames.length; ++f) {
                    chara.setFrame(TileSprite.walkLeftFrames[f]);
                    GameScreen.instance.redraw();
                    Screen.sleep(50);
                }
                break;
            }
            case 9: {
                for (int f = 0; f < TileSprite.walkRightFrames.length; ++f) {
                    chara.setFrame(TileSprite.walkRightFrames[f]);
                    GameScreen.instance.redraw();
                    Screen.sleep(50);
                }
                break;
            }
        }
    }

    /**
     * Runs the blocking title sequence. Clouds drift behind a frame and logo while an overlay
     * thins over five frames. The picture then waits for FIRE, and a second overlay is layered on
     * over five more frames before returning.
     */
    final void showIntro() {
        int cloudY = Screen.originY + 42;
        try {
            String path = "/images/system/cloud.png";
            Image image = Image.createImage(path);
            Sprite cloud1 = new Sprite(image);
            cloud1.setPosition(Screen.originX, cloudY);
            Sprite cloud2 = new Sprite(image);
            // The second copy starts right where the first ends, so together they form one
            // continuous strip.
            cloud2.setPosition(cloud1.getX() + cloud1.getWidth(), cloudY);
            Image frame = Image.createImage("/images/system/frame.png");
            Image logo = Image.createImage("/images/system/logo.png");
            Effects.fillArray(GameScreen.instance.pixelBuffer, 352321536);
            // Waiting for release first keeps a key still held from earlier from carrying into the
            // sequence.
            Screen.waitKeysReleased(GameScreen.instance.canvas);
            for (int f = 0; f < 5; ++f) {
                Screen.fillScreen(GameScreen.instance.graphics, 16777215);
                scrollClouds(cloud1, cloud2, frame, logo, cloudY);
                // Frame f draws 5 - f overlay passes (5, 4, 3, 2, 1), and each frame starts from a
                // fresh fill, so the overlay thins out.
                for (int af = f; af < 5; ++af) {
                    Effects.drawBuffer(GameScreen.instance.graphics, GameScreen.instance.pixelBuffer);
                }
                GameScreen.instance.canvas.flushGraphics();
                Screen.sleep(100);
            }
            Screen.fillScreen(GameScreen.instance.graphics, 16777215);
            scrollClouds(cloud1, cloud2, frame, logo, cloudY);
            GameScreen.instance.canvas.flushGraphics();
            // Nothing moves during this wait; the clouds only advance when scrollClouds is called.
            Screen.waitForKey(GameScreen.instance.canvas, GameCanvas.FIRE_PRESSED);
            Effects.fillArray(GameScreen.instance.pixelBuffer, 1426063360);
            for (int f = 0; f < 5; ++f) {
                // The screen is not cleared in this loop, so passes accumulate across frames: 0,
                // 1, 2, 3 and 4 passes, 10 in all, over the last picture.
                for (int af = 0; af < f; ++af) {
                    Effects.drawBuffer(GameScreen.instance.graphics, GameScreen.instance.pixelBuffer);
                }
                GameScreen.instance.canvas.flushGraphics();
                Screen.sleep(33);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        // Runs even after a load failure. The final wait for release keeps the FIRE press from
        // reaching whatever runs next.
        System.gc();
        Screen.waitKeysReleased(GameScreen.instance.canvas);
    }

    /**
     * Moves both clouds one pixel right and draws one intro frame: clouds first, then the frame
     * and logo, then the bottom bar on top.
     */
    private static void scrollClouds(Sprite cloud1, Sprite cloud2, Image frame, Image logo, int cloudY) {
        // wrap a cloud that left the screen to the left of the other one
        if (cloud1.getX() > 176 + Screen.originX) {
            // cloud1 is checked first, so when both have passed the limit, cloud2 is placed
            // relative to cloud1's new position.
            cloud1.setPosition(cloud2.getX() - cloud1.getWidth(), cloudY);
        }
        if (cloud2.getX() > 176 + Screen.originX) {
            cloud2.setPosition(cloud1.getX() - cloud2.getWidth(), cloudY);
        }
        // The moves come after the wrap checks, so a cloud is repositioned one frame after it
        // crosses the limit.
        cloud1.move(1, 0);
        cloud2.move(1, 0);
        cloud1.paint(GameScreen.instance.graphics);
        cloud2.paint(GameScreen.instance.graphics);
        GameScreen.instance.graphics.drawImage(frame, Screen.originX, Screen.originY, 0);
        GameScreen.instance.graphics.drawImage(logo, Screen.originX + 3, cloudY + 18, 0);
        Screen.fillBottomBar(GameScreen.instance.graphics);
    }

    /**
     * Clears the whole screen, writes each message on its own line and shows the wait icon. It
     * then blocks until a key is pressed and released.
     */
    static void showMessage(Image image, String[] messages) {
        Screen.waitKeysReleased(GameScreen.instance.canvas);
        GameScreen.instance.graphics.setColor(0);
        GameScreen.instance.graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
        GameScreen.instance.graphics.setColor(16777215);
        for (int a = 0; a < messages.length; ++a) {
            // Lines start 30 pixels below the origin and are Screen.lineHeight apart, so the third
            // message (a = 2) sits at originY + 30 + 2 * lineHeight.
            GameScreen.instance.graphics.drawString(messages[a], Screen.originX + 4, Screen.originY + 30 + a * Screen.lineHeight, 0);
        }
        GameScreen.instance.graphics.drawImage(GameScreen.instance.speakWaitImage, Screen.originX + 162, Screen.originY + 150, 0);
        // After the flush, the loop below spins until getKeyStates reports any pressed key. The
        // following wait for release keeps that press from reaching the next screen.
        GameScreen.instance.canvas.flushGraphics();
        while (GameScreen.instance.canvas.getKeyStates() == 0);
        Screen.waitKeysReleased(GameScreen.instance.canvas);
    }
}
