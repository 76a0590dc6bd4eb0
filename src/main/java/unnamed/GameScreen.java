/*
 * Runs the map screen of a tile-based RPG: it loads the map and hero from saved game state, then
 * loops at about 30 frames per second. Each frame it draws the scene, reads input for walking,
 * grabbing, menus or confirming, and runs the map's event lists. The constructor sets the static
 * instance, loads shared system images and opens a per-map text stream. It then builds the
 * StageLoader and Hero and centres the view, and it must finish before runLoop starts. renderScene
 * reads state that other code changes through the package-visible fields: scroll offsets, the
 * effect sprite, the overlay, the layer manager, the weather particles and the tint buffer.
 * showConfirm and showGameOver end the loop by clearing running.
 */
package unnamed;

import current.RPGMIDlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public class GameScreen {
    /**
     * Set by the constructor so that other code, and this class's own busy-waits and cache
     * lookups, reach the active screen; a second constructor call replaces it.
     */
    public static GameScreen instance;
    /**
     * Set elsewhere when an event changes the map; runLoop clears it and runs the event lists
     * again in the same frame while it stays set.
     */
    boolean mapChanged;
    public int fadeColor = 0x70000000;
    public boolean paused = false;
    /**
     * Cleared only by showConfirm; runLoop exits once it is false.
     */
    private boolean running = true;
    public GameData gameState;
    StageLoader worldMap;
    Hero hero;
    Graphics graphics;
    GameCanvas canvas;
    Sprite speakFrame;
    Sprite nameFrame;
    Image speakWaitImage;
    /**
     * Image cache keyed by resource path; loadImage reads and fills it through instance, not this.
     */
    Hashtable imageCache = new Hashtable();
    /**
     * Scroll offsets in pixels, added to every map-space position at paint time; updateScroll
     * clamps them so the view stays inside the map when the map is larger than the screen.
     */
    int offsetX;
    int offsetY;
    Sprite overlaySprite;
    boolean inputEnabled = true;
    boolean menuEnabled = true;
    /**
     * When non-null, drawn over the whole scene by Effects.drawBuffer after weather, just before
     * the bottom bar.
     */
    int[] tintBuffer;
    /**
     * Supplied by the constructor's caller; weather type 3 draws it with drawRGB on rare random
     * frames.
     */
    int[] pixelBuffer;
    LayerManager layerManager;
    int layerOffsetY;
    int layerOffsetX;
    Sprite effectSprite;
    /**
     * Per-frame delays for effectSprite, indexed by its current frame; each value is divided by 30
     * to get a tick count.
     */
    int[] effectFrameDelays;
    boolean effectAnimating;
    int effectTicks;
    int effectX;
    int effectY;
    /**
     * Selects the weather in renderScene: 1 swaying particles drawn with snowSprite, 2 and 3
     * falling particles drawn with rainSprite, any other value none.
     */
    int weatherType;
    int particleCount;
    Sprite snowSprite;
    Sprite rainSprite;
    int[] particleFrames;
    /**
     * Per-particle sway phase for weather 1; weather 2 and 3 read only element 0 as a shared
     * leftward drift; the game-over leaves use it as vertical speed.
     */
    float[] particleAngles;
    int[] particleSpeeds;
    int[] particleX;
    int[] particleY;
    private Sprite titleSprite;
    private int[] particleTransforms;
    int rainSpeed;
    /**
     * Milliseconds of the last frame's sleep, or the whole frame time when a frame ran past 33 ms.
     */
    private int frameTime;
    Sprite titleCursor;
    DataInputStream textStream;

    GameScreen(GameCanvas gameCanvas, Graphics graphics, Sprite cursor, int[] pixelBuffer, GameData gameData) {
        byte[] PNG_HEADER = {(byte) 137, (byte) 80, (byte) 78, (byte) 71, (byte) 13, (byte) 10, (byte) 26, (byte) 10};
        byte[] PNG_IEND = {(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 73, (byte) 69, (byte) 78, (byte) 68,
                (byte) 174, (byte) 66, (byte) 96, (byte) 130};
        instance = this;
        this.canvas = gameCanvas;
        this.graphics = graphics;
        this.titleCursor = cursor;
        this.pixelBuffer = pixelBuffer;
        this.gameState = gameData;
        Screen.fillScreen(this.graphics, 0);
        this.canvas.flushGraphics();
        TileSprite.defaultImage = Screen.loadImage("/images/system/manempty.png");
        this.speakWaitImage = Screen.loadImage("/images/system/speak_wait.png");
        Image tempImage0 = Screen.loadImage("/images/system/speak_frame.png");
        // The frame image is split into three equal-width frames; a width that is not a multiple
        // of 3 leaves the remainder unused.
        this.speakFrame = new Sprite(tempImage0, tempImage0.getWidth() / 3, tempImage0.getHeight());
        Image tempImage1 = Screen.loadImage("/images/system/name_frame.png");
        this.nameFrame = new Sprite(tempImage1, tempImage1.getWidth() / 3, tempImage1.getHeight());
        // The map's text stream stays open while StageLoader is built and is closed and dropped at
        // the end of the constructor.
        this.textStream = this.openText(this.gameState.mapId);
        this.worldMap = new StageLoader(this.gameState.mapId);
        // The map gets the self-switch states that the game data stores for this map id, so events
        // keep their switches across map loads.
        this.worldMap.selfSwitches = this.gameState.getSelfSwitches(this.gameState.mapId);
        this.hero = new Hero(this.worldMap, this.gameState.heroImage);
        this.hero.setFrame(this.gameState.heroFrame);
        this.hero.setFacing(this.gameState.heroSpeed);
        this.hero.baseSpeed = this.gameState.heroSpeed;
        this.hero.waitCounter = this.gameState.heroWaitCounter;
        // placeAt sets the hero's position and occupyTile marks the same tile; both use the saved
        // tile, and updateScroll below depends on this position.
        this.hero.placeAt(this.gameState.heroTileX, this.gameState.heroTileY);
        this.hero.occupyTile(this.gameState.heroTileX, this.gameState.heroTileY);
        this.hero.setFacing(this.gameState.heroFrame);
        this.updateScroll();
        // Event lists start inactive (updateAll(false)); runLoop activates them every frame after
        // input has been handled.
        this.deactivateAll();

        try {
            this.textStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.textStream = null;
    }

    /**
     * Opens the resource "/text/" followed by the decimal map id, for example "/text/12" for map
     * 12.
     */
    final DataInputStream openText(int mapId) {
        return new DataInputStream(this.getClass()
                .getResourceAsStream((new StringBuffer()).append("/text/").append(mapId).toString()));
    }

    /**
     * Clears to black before painting so areas outside a small map stay black; flushGraphics then
     * shows the frame.
     */
    final void redraw() {
        Screen.fillScreen(this.graphics, 0);
        this.renderScene();
        this.canvas.flushGraphics();
    }

    /**
     * Paints in a fixed back-to-front order: each tile layer is followed by its y-sorted sprites,
     * then the effect, overlay, layer manager, weather, tint and bottom bar. The animation steps
     * run inside this method, so they move one step per painted frame.
     */
    final void renderScene() {
        StageLoader map = this.worldMap;
        Graphics gfx = this.graphics;
        int sx = this.offsetX;
        int sy = this.offsetY;

        // Advance the animated tiles of each of the three tile layers
        for (int i = 0; i < map.animLayer1.length; ++i) {
            if (map.animLayer1[i][5] >= map.animLayer1[i][4]) {
                map.animLayer1[i][5] = 0;
                map.tileLayer1.setAnimatedTile(-(i + 1), map.animLayer1[i][map.animLayer1[i][6]]);
                map.animLayer1[i][6]++;
                if (map.animLayer1[i][6] > 3) {
                    map.animLayer1[i][6] = 0;
                }
            } else {
                ++map.animLayer1[i][5];
            }
        }

        for (int i = 0; i < map.animLayer2.length; ++i) {
            if (map.animLayer2[i][5] >= map.animLayer2[i][4]) {
                map.animLayer2[i][5] = 0;
                map.tileLayer2.setAnimatedTile(-(i + 1), map.animLayer2[i][map.animLayer2[i][6]]);
                map.animLayer2[i][6]++;
                if (map.animLayer2[i][6] > 3) {
                    map.animLayer2[i][6] = 0;
                }
            } else {
                ++map.animLayer2[i][5];
            }
        }

        for (int i = 0; i < map.animLayer3.length; ++i) {
            if (map.animLayer3[i][5] >= map.animLayer3[i][4]) {
                map.animLayer3[i][5] = 0;
                map.tileLayer3.setAnimatedTile(-(i + 1), map.animLayer3[i][map.animLayer3[i][6]]);
                map.animLayer3[i][6]++;
                if (map.animLayer3[i][6] > 3) {
                    map.animLayer3[i][6] = 0;
                }
            } else {
                ++map.animLayer3[i][5];
            }
        }

        // Sorting by y each frame makes sprites lower on the map paint over those above them
        // within the same layer.
        StageLoader.sortByY(map.sprites1);
        StageLoader.sortByY(map.sprites2);
        StageLoader.sortByY(map.sprites3);
        map.tileLayer1.setPosition(sx, sy);
        map.tileLayer1.paint(gfx);

        for (int i = 0; i < map.sprites1.size(); ++i) {
            TileSprite tile = (TileSprite) map.sprites1.elementAt(i);
            int x = tile.getX();
            int y = tile.getY();
            // Sprites keep map-space positions; they are moved by the scroll offset only for
            // painting and moved back, so game logic never sees screen coordinates.
            tile.setPosition(sx + x, sy + y);
            tile.paint(gfx);
            tile.setPosition(x, y);
        }

        map.tileLayer2.setPosition(sx, sy);
        map.tileLayer2.paint(gfx);

        for (int i = 0; i < map.sprites2.size(); ++i) {
            TileSprite tile = (TileSprite) map.sprites2.elementAt(i);
            int x = tile.getX();
            int y = tile.getY();
            tile.setPosition(sx + x, sy + y);
            tile.paint(gfx);
            tile.setPosition(x, y);
        }

        map.tileLayer3.setPosition(sx, sy);
        map.tileLayer3.paint(gfx);

        for (int i = 0; i < map.sprites3.size(); ++i) {
            TileSprite tile = (TileSprite) map.sprites3.elementAt(i);
            int x = tile.getX();
            int y = tile.getY();
            tile.setPosition(sx + x, sy + y);
            tile.paint(gfx);
            tile.setPosition(x, y);
        }

        if (effectSprite != null) {
            if (effectAnimating && effectFrameDelays != null) {
                effectSprite.setPosition(this.effectX + this.offsetX, this.effectY + this.offsetY);
                this.effectSprite.paint(this.graphics);
                // A delay of 90 gives 3; ticks count up 0 to 4 and the frame advances on the call
                // where ticks is 4, so each frame is shown for five painted frames.
                if (effectFrameDelays[this.effectSprite.getFrame()] / 30 < this.effectTicks) {
                    this.effectTicks = 0;
                    this.effectSprite.nextFrame();
                } else {
                    ++this.effectTicks;
                }
            } else {
                this.effectSprite.setPosition(this.effectX + this.offsetX, this.effectY + this.offsetY);
                this.effectSprite.paint(this.graphics);
            }
        }

        // The overlay is painted at its own position with no scroll offset, so it stays fixed on
        // screen.
        if (overlaySprite != null) {
            overlaySprite.paint(this.graphics);
        }

        if (layerManager != null) {
            layerManager.paint(this.graphics, layerOffsetX, layerOffsetY);
        }

        // cx and cy are the screen origin; particle positions live in that space plus the scroll
        // offset added at paint time.
        int cx = Screen.originX;
        int cy = Screen.originY;
        int mapWidth = this.worldMap.pixelWidth;
        int mapHeight = this.worldMap.pixelHeight;
        int particleCount = this.particleCount;
        gfx = this.graphics;
        sx = this.offsetX;
        sy = this.offsetY;
        switch (this.weatherType) {
            case 1:
                for (int i = 0; i < particleCount; ++i) {
                    this.particleY[i] += this.particleSpeeds[i];
                    // A particle that falls below the map bottom respawns at the top. nextInt() %
                    // mapWidth ranges from -(mapWidth-1) to mapWidth-1, so the respawn x can fall
                    // left of the origin.
                    if (this.particleY[i] > mapHeight + cy) {
                        this.particleX[i] = TileSprite.random.nextInt() % mapWidth + cx;
                        this.particleY[i] = cy;
                        this.particleSpeeds[i] = Math.abs(TileSprite.random.nextInt() % 3) + 1;
                        this.particleAngles[i] = TileSprite.random.nextInt() % 20;
                        this.particleFrames[i] = Math.abs(TileSprite.random.nextInt() % 3);
                    }

                    this.particleAngles[i] = (float) (this.particleAngles[i] + 0.5);
                    // The horizontal sway is 5 * sin(angle) pixels; the angle grows by 0.5 radians
                    // per frame, so the particle drifts about ±5 pixels.
                    this.snowSprite.setPosition((int) (this.particleX[i] + 5.0 * Math.sin(this.particleAngles[i])) + sx,
                            this.particleY[i] + sy);
                    this.snowSprite.setFrame(this.particleFrames[i]);
                    this.snowSprite.paint(gfx);
                }
                break;
            case 2:
                for (int i = 0; i < particleCount; ++i) {
                    this.particleY[i] += this.particleSpeeds[i];
                    // All particles share the drift in element 0, so the whole rain slants by the
                    // same amount each frame.
                    this.particleX[i] = (int) (this.particleX[i] - this.particleAngles[0]);
                    if (this.particleY[i] > mapHeight + cy) {
                        this.particleX[i] = TileSprite.random.nextInt() % mapWidth + cx;
                        // Rain respawns at a random height rather than at the top, so the drops do
                        // not arrive in one visible wave.
                        this.particleY[i] = Math.abs(TileSprite.random.nextInt() % mapHeight) + cy;
                        this.particleSpeeds[i] = this.rainSpeed;
                        this.particleFrames[i] = Math.abs(TileSprite.random.nextInt() % 3);
                    }

                    this.rainSprite.setPosition(this.particleX[i] + sx, this.particleY[i] + sy);
                    this.rainSprite.setFrame(this.particleFrames[i]);
                    this.rainSprite.paint(gfx);
                }
                break;
            case 3:
                for (int i = 0; i < particleCount; ++i) {
                    this.particleY[i] += this.particleSpeeds[i];
                    this.particleX[i] = (int) (this.particleX[i] - this.particleAngles[0]);
                    if (this.particleY[i] > mapHeight + cy) {
                        // Respawn x is shifted right by half the map width, since every drop
                        // drifts left.
                        this.particleX[i] = TileSprite.random.nextInt() % mapWidth + cx + mapWidth / 2;
                        this.particleY[i] = Math.abs(TileSprite.random.nextInt() % mapHeight) + cy;
                        this.particleSpeeds[i] = this.rainSpeed;
                        this.particleFrames[i] = Math.abs(TileSprite.random.nextInt() % 3);
                    }

                    this.rainSprite.setPosition(this.particleX[i] + sx, this.particleY[i] + sy);
                    this.rainSprite.setFrame(this.particleFrames[i]);
                    this.rainSprite.paint(gfx);
                    // Per particle, roughly one chance in 10000 each frame; the draw is limited to
                    // 176 by 200 pixels or the map size, whichever is smaller.
                    if (TileSprite.random.nextInt() % 10000 == 0) {
                        gfx.drawRGB(this.pixelBuffer, 0, 0, cx + Screen.originX, cy + Screen.originY,
                                Math.min(mapWidth, 176), Math.min(mapHeight, 200), true);
                    }
                }
                break;
            default:
                break;
        }

        if (this.tintBuffer != null) {
            Effects.drawBuffer(this.graphics, this.tintBuffer);
        }

        // Painted last so the bottom bar covers any scene content drawn into its area.
        Screen.fillBottomBar(this.graphics);
    }

    /**
     * Call after any hero move so the next renderScene paints around the hero's new position.
     */
    final void updateScroll() {
        this.centerVertically();
        this.centerHorizontally();
    }

    final void centerVertically() {
        // Centres the hero vertically, then clamps. With screenHeight 200 and hero y 40: 100-40-24
        // = 36, clamped to 0. With map height 480 and hero y 400: -324, raised to 200-480 = -280.
        // When the map is shorter than the screen, the max is applied last and gives a positive
        // offset.
        this.offsetY = Screen.screenHeight / 2 - this.hero.getY() - 24;
        this.offsetY = Math.min(this.offsetY, 0);
        this.offsetY = Math.max(this.offsetY, Screen.screenHeight - this.worldMap.pixelHeight);
    }

    final void centerHorizontally() {
        // Same centring and clamping as centerVertically, along x with screenWidth and the map's
        // pixel width.
        this.offsetX = Screen.screenWidth / 2 - this.hero.getX() - 24;
        this.offsetX = Math.min(this.offsetX, 0);
        this.offsetX = Math.max(this.offsetX, Screen.screenWidth - this.worldMap.pixelWidth);
    }

    /**
     * One pass per frame: draw, then handle input, then run the events, then sleep off the rest of
     * 33 ms. Input is skipped while inputEnabled is false, but drawing and events still run.
     */
    final void runLoop() {
        this.worldMap.playBgm();
        long frameStart;
        long frameEnd;
        long elapsed;

        while (this.running) {
            frameStart = System.currentTimeMillis();
            this.redraw();
            if (this.inputEnabled) {
                int keyStates = this.canvas.getKeyStates();
                // A step already in progress continues before new keys are read, and each
                // continuing step checks for an encounter; a step started from a key press does
                // not check on that frame.
                if (this.hero.movingUp) {
                    this.hero.stepUp();
                    this.hero.checkEncounter();
                } else if (this.hero.movingDown) {
                    this.hero.stepDown();
                    this.hero.checkEncounter();
                } else if (this.hero.movingLeft) {
                    this.hero.stepLeft();
                    this.hero.checkEncounter();
                } else if (this.hero.movingRight) {
                    this.hero.stepRight();
                    this.hero.checkEncounter();
                } else {
                    this.hero.actionPressed = false;
                    // Key states are compared with ==, so a direction only acts when it is the
                    // sole key held; two held keys match no branch.
                    if (keyStates == GameCanvas.UP_PRESSED) {
                        this.hero.stepUp();
                    } else if (keyStates == GameCanvas.DOWN_PRESSED) {
                        this.hero.stepDown();
                    } else if (keyStates == GameCanvas.LEFT_PRESSED) {
                        this.hero.stepLeft();
                    } else if (keyStates == GameCanvas.RIGHT_PRESSED) {
                        this.hero.stepRight();
                    } else if (keyStates == GameCanvas.FIRE_PRESSED || keyStates == -6) {
                        Hero player = this.hero;
                        EventList target = null;

                        search:
                        for (int i = 0; i < player.map.groups.size(); ++i) {
                            EventList candidate = (EventList) player.map.groups.elementAt(i);
                            if (candidate.sprite.grabbable) {
                                switch (player.facing) {
                                    case 0:
                                        if (candidate.sprite.tileY == player.tileY + 1 && candidate.sprite.tileX == player.tileX) {
                                            player.movesDown = true;
                                            target = candidate;
                                            break search;
                                        }
                                        break;
                                    case 3:
                                        if (candidate.sprite.tileY == player.tileY - 1 && candidate.sprite.tileX == player.tileX) {
                                            player.movesUp = true;
                                            target = candidate;
                                            break search;
                                        }
                                        break;
                                    case 6:
                                        if (candidate.sprite.tileX == player.tileX - 1 && candidate.sprite.tileY == player.tileY) {
                                            player.movesLeft = true;
                                            target = candidate;
                                            break search;
                                        }
                                        break;
                                    case 9:
                                        if (candidate.sprite.tileX == player.tileX + 1 && candidate.sprite.tileY == player.tileY) {
                                            player.movesRight = true;
                                            target = candidate;
                                            break search;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }

                        // Fire toggles grabbing: with no companion and a target found, the target
                        // is attached. Otherwise any companion is dropped, all moves flags are
                        // cleared and actionPressed is set for the events to read.
                        if (player.companion == null && target != null) {
                            player.companion = target;
                        } else {
                            player.companion = null;
                            player.movesUp = false;
                            player.movesDown = false;
                            player.movesLeft = false;
                            player.movesRight = false;
                            player.actionPressed = true;
                        }

                        // Wait until the key is released
                        while (instance.canvas.getKeyStates() != 0) {
                        }
                    } else if (keyStates != -7 && keyStates != 42) {
                        this.hero.showIdleFrame();
                    } else if (this.menuEnabled) {
                        // The menu type comes from the static menuStyle; waiting for key release
                        // before each menu keeps the opening key from acting inside it.
                        switch (GameData.menuStyle) {
                            case 0: {
                                PartyStatusMenu statusMenu = new PartyStatusMenu(this.canvas, this.graphics);
                                Screen.waitKeysReleased(this.canvas);
                                statusMenu.runLoop();
                                if (statusMenu.pendingEvent != null) {
                                    // An event chosen in the status menu runs only after the menu
                                    // has closed.
                                    statusMenu.pendingEvent.runOnTrigger();
                                }
                                break;
                            }
                            case 1: {
                                ItemMenuScreen itemMenu = new ItemMenuScreen(this.canvas, this.graphics);
                                Screen.waitKeysReleased(this.canvas);
                                itemMenu.gameLoop();
                                break;
                            }
                            case 2: {
                                MenuScreen screen = new MenuScreen(this.canvas, this.graphics);
                                Screen.waitKeysReleased(this.canvas);
                                screen.runLoop();
                                break;
                            }
                            default:
                                break;
                        }

                        Screen.waitKeysReleased(this.canvas);
                        // The inventory caches are emptied after any menu and a collection is
                        // requested to free the memory the menu used.
                        RPGMIDlet.instance.inventory.itemCache.clear();
                        RPGMIDlet.instance.inventory.equipmentCache.clear();
                        System.gc();
                    }
                }
            }

            // Events run at least once per frame; if one changes the map, they run again on the
            // new map before drawing, until no change is pending or running has been cleared.
            while (true) {
                this.activateAll();
                if (!this.running || !this.mapChanged) {
                    break;
                }
                this.mapChanged = false;
            }

            // Keep each frame at roughly 33 ms
            frameEnd = System.currentTimeMillis();
            elapsed = frameEnd - frameStart;
            // Frames shorter than 33 ms sleep for the rest, for example 20 ms of work sleeps 13
            // ms; longer frames do not sleep and are not made up.
            if (elapsed < 33L) {
                this.frameTime = (int) (33L - elapsed);
                Screen.sleep(this.frameTime);
            } else {
                this.frameTime = (int) elapsed;
            }
        }

        // Runs once running is false: plays an exit transition and holds for two seconds before
        // returning.
        Effects.animateOut(5);
        Screen.sleep(2000);
    }

    /**
     * Calls updateAll(false) on every event list on the current map; the constructor uses it so
     * events start inactive.
     */
    final void deactivateAll() {
        for (int i = 0; i < this.worldMap.groups.size(); ++i) {
            ((EventList) this.worldMap.groups.elementAt(i)).updateAll(false);
        }
    }

    /**
     * Calls updateAll(true) on every event list; runLoop calls it once or more per frame.
     */
    private void activateAll() {
        for (int i = 0; i < this.worldMap.groups.size(); ++i) {
            ((EventList) this.worldMap.groups.elementAt(i)).updateAll(true);
        }
    }

    /**
     * Plays the game-over music, then loops drawing the game-over image centred in a 176 by 200
     * area with falling leaves every 300 ms. Any key press leaves the loop, and showConfirm(true)
     * then stops runLoop without asking.
     */
    final void showGameOver() {
        Image image = null;
        StageLoader.fadeOutMusic(false, 0);
        StageLoader.playMusic("/sound/", "system_over.mid", -1);
        try {
            image = Image.createImage("/images/system/title_gold.png");
            // The leaf sheet is cut into 16 by 16 frames; updateLeaves picks frames 0 to 4, so the
            // sheet needs at least five.
            this.titleSprite = new Sprite(image, 16, 16);
            this.initParticles(15);
            image = Image.createImage("/images/system/over.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Waits for key release first so a key still held from gameplay does not close the screen
        // at once.
        Screen.waitKeysReleased(this.canvas);

        while (instance.canvas.getKeyStates() == 0) {
            Screen.fillScreen(this.graphics, 0);
            this.graphics.drawImage(image, (176 - image.getWidth()) / 2 + Screen.originX,
                    (200 - image.getHeight()) / 2 + Screen.originY, 0);
            this.updateLeaves(0, 0, 176, 200, 15, Screen.originX, Screen.originY);
            this.canvas.flushGraphics();

            try {
                Thread.sleep(300L);
            } catch (Exception e) {
            }
        }

        this.showConfirm(true);
    }

    /**
     * Allocates and randomises state for 15 leaves: speeds and vertical steps 1 to 3, frames 0 to
     * 4, transforms 0 to 7. The arrays are fixed at 15, so any later weather use reads these same
     * 15 slots.
     */
    private void initParticles(int count) {
        this.particleAngles = new float[15];
        this.particleSpeeds = new int[15];
        this.particleX = new int[15];
        this.particleY = new int[15];
        this.particleFrames = new int[15];
        this.particleTransforms = new int[15];

        for (int i = 0; i < 15; ++i) {
            this.particleSpeeds[i] = Math.abs(TileSprite.random.nextInt() % 3) + 1;
            this.particleAngles[i] = Math.abs(TileSprite.random.nextInt() % 3) + 1;
            this.particleX[i] = TileSprite.random.nextInt() % 176 + Screen.originX;
            this.particleY[i] = Math.abs(TileSprite.random.nextInt() % 200);
            this.particleFrames[i] = Math.abs(TileSprite.random.nextInt() % 5);
            this.particleTransforms[i] = Math.abs(TileSprite.random.nextInt() % 8);
        }
    }

    /**
     * Moves each of 15 leaves right by its speed and down by its vertical step. A leaf past x 176
     * respawns with new random values; positions are offset by drawX and drawY when painted.
     */
    private void updateLeaves(int left, int top, int width, int height, int count, int drawX, int drawY) {
        for (int i = 0; i < 15; ++i) {
            this.particleY[i] = (int) (this.particleY[i] + this.particleAngles[i]);
            this.particleX[i] += this.particleSpeeds[i];
            if (this.particleX[i] > 176) {
                this.particleX[i] = TileSprite.random.nextInt() % 176;
                this.particleY[i] = TileSprite.random.nextInt() % 200;
                this.particleSpeeds[i] = Math.abs(TileSprite.random.nextInt() % 3) + 1;
                this.particleAngles[i] = Math.abs(TileSprite.random.nextInt() % 3) + 1;
                this.particleFrames[i] = Math.abs(TileSprite.random.nextInt() % 5);
            }

            // abs(nextInt() % 200) gives 0 to 199, so each leaf has an 8 in 200 chance per frame
            // to change transform. Values 0 to 7 are the MIDP Sprite transform constants; cases 1
            // to 3 also speed the leaf up until it respawns.
            switch (Math.abs(TileSprite.random.nextInt() % 200)) {
                case 0:
                    this.particleTransforms[i] = 0;
                    break;
                case 1:
                    this.particleTransforms[i] = 1;
                    this.particleSpeeds[i]++;
                    this.particleAngles[i] += 1.0F;
                    break;
                case 2:
                    this.particleTransforms[i] = 2;
                    this.particleSpeeds[i] += 2;
                    this.particleAngles[i] += 2.0F;
                    break;
                case 3:
                    this.particleTransforms[i] = 3;
                    this.particleSpeeds[i] += 3;
                    this.particleAngles[i] += 3.0F;
                    break;
                case 4:
                    this.particleTransforms[i] = 4;
                    break;
                case 5:
                    this.particleTransforms[i] = 5;
                    break;
                case 6:
                    this.particleTransforms[i] = 6;
                    break;
                case 7:
                    this.particleTransforms[i] = 7;
                    break;
                default:
                    break;
            }

            this.titleSprite.setTransform(this.particleTransforms[i]);
            this.titleSprite.setPosition(this.particleX[i] + drawX, this.particleY[i] + drawY);
            this.titleSprite.setFrame(this.particleFrames[i]);
            this.titleSprite.paint(this.graphics);
        }
    }

    /**
     * With skipPrompt true it only stops the loop. Otherwise it asks to quit: left selects yes,
     * right no, and No is chosen first. Fire on yes stops the loop and fire on no returns with
     * running unchanged. Keys are polled every 200 ms, so holding left or right just keeps the
     * choice.
     */
    public final void showConfirm(boolean skipPrompt) {
        if (!skipPrompt) {
            String label = Text.exitGameLabel();
            Screen.waitKeysReleased(this.canvas);
            boolean yesSelected = false;
            // Centres text by character count; with width 176, ten characters and charWidth 12 the
            // label starts at (176-120)/2 = 28.
            int labelX = (Screen.screenWidth - label.length() * Screen.charWidth) / 2;
            int labelY = (Screen.screenHeight - Screen.lineHeight) / 2;
            int yesX = Screen.screenWidth / 2 - Screen.charWidth;
            int noX = Screen.screenWidth / 2 + Screen.charWidth;
            int optionY = labelY + Screen.lineHeight;

            prompt:
            while (true) {
                Screen.fillScreen(this.graphics, 0);
                this.graphics.setColor(16777215);
                this.graphics.drawString(label, labelX, labelY, 0);
                this.graphics.drawString(Text.yesText(), yesX, optionY, 0);
                this.graphics.drawString(Text.noText(), noX, optionY, 0);
                // Both options are drawn in white, then the selected one is drawn again in red on
                // top.
                if (yesSelected) {
                    this.graphics.setColor(255, 0, 0);
                    this.graphics.drawString(Text.yesText(), yesX, optionY, 0);
                } else {
                    this.graphics.setColor(255, 0, 0);
                    this.graphics.drawString(Text.noText(), noX, optionY, 0);
                }

                this.canvas.flushGraphics();
                switch (instance.canvas.getKeyStates()) {
                    case GameCanvas.LEFT_PRESSED:
                        yesSelected = true;
                        break;
                    case GameCanvas.RIGHT_PRESSED:
                        yesSelected = false;
                        break;
                    case GameCanvas.FIRE_PRESSED:
                        if (yesSelected) {
                            break prompt;
                        }
                        return;
                    default:
                        break;
                }

                Screen.sleep(200);
            }
        }

        this.running = false;
    }

    /**
     * Returns the cached image for a path or loads and caches it. A failed load returns null and
     * is not cached, so each later call for that path tries the resource again.
     */
    public final Image loadImage(String path) {
        Image image = (Image) instance.imageCache.get(path);
        if (image == null) {
            image = this.loadImageUncached(path);
            if (image != null) {
                instance.imageCache.put(path, image);
            }
        }

        return image;
    }

    /**
     * Reads the image from the classpath resource; on IOException it prints the path and returns
     * null. The stream is closed in finally, and any error from close is ignored.
     */
    private Image loadImageUncached(String path) {
        InputStream stream = this.getClass().getResourceAsStream(path);

        try {
            return Image.createImage(stream);
        } catch (IOException e) {
            System.out.println((new StringBuffer()).append("載入圖片").append(path).append("錯誤").toString());
            return null;
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Packs the hero's image path, map index, tile position, frame, speed and wait counter with
     * the current music name into a SaveEntry. Its bytes are handed, with the game data, to
     * SaveManager.saveGame.
     */
    public final void saveGame() {
        SaveManager saveScreen = new SaveManager(this.canvas, this.graphics);
        SaveEntry entry = new SaveEntry(instance.hero.imagePath, instance.worldMap.stageIndex,
                instance.hero.tileX, instance.hero.tileY, (byte) instance.hero.getFrame(),
                instance.hero.baseSpeed, instance.hero.waitCounter, StageLoader.musicName);
        byte[] data = entry.toBytes();
        saveScreen.saveGame(this.gameState, data, false, true);
    }
}
