package current;

import java.awt.image.BufferedImage;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEMutableImage;

import unnamed.BattleScene;
import unnamed.GameScreen;

/** Test helper: starts the real MIDlet in MicroEmulator without a window, presses keys and reads the screen. */
public final class Phone {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7, STAR = 42;

    public final RPGMIDlet midlet;
    private final DisplayAccess display;

    private Phone(RPGMIDlet midlet) {
        this.midlet = midlet;
        this.display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Starts the MIDlet as the README's headless start does (without --quit, so Exit leaves the JVM up), with more
     *  emulator options after the MIDlet class (e.g. "--rms", "file"). */
    public static Phone start(String... extraArgs) throws InterruptedException {
        String[] args = {"--appclassloader", "system", "current.RPGMIDlet",
                "--propertiesjad", System.getProperty("midlet.jad", "target/rpg.jad")};
        String[] all = java.util.Arrays.copyOf(args, args.length + extraArgs.length);
        System.arraycopy(extraArgs, 0, all, args.length, extraArgs.length);
        Headless.main(all);
        RPGMIDlet m = (RPGMIDlet) MIDletBridge.getCurrentMIDlet();
        for (int i = 0; i < 200 && Display.getDisplay(m).getCurrent() == null; i++) {
            Thread.sleep(20);
        }
        return new Phone(m);
    }

    /** Starts the MIDlet, answers the start-up prompts (music as asked, effects as they are) and waits for the title menu. */
    public static Phone toTitleMenu(boolean music, String... extraArgs) throws Exception {
        Phone p = start(extraArgs);
        assertTrue("music prompt", p.waitFor(30, 57, StartTest.SKY, 10000));
        if (!music) {
            p.press(DOWN);
        }
        p.press(FIRE);
        assertTrue("logo", p.waitFor(88, 100, StartTest.RED, 5000));
        assertTrue("effects prompt", p.waitFor(20, 72, StartTest.MINT, 10000));
        p.press(FIRE);
        assertTrue("title", p.waitFor(5, 5, StartTest.DARK, 10000));
        Thread.sleep(500);
        p.press(FIRE);
        assertTrue("title menu", p.waitFor(130, 190, StartTest.BLUE, 5000));
        return p;
    }

    /**
     * Ends the game a previous test of this JVM left running (its loop thread outlives the MIDlet and shares
     * GameScreen.instance), then New game from the title menu, on to map 3 once its autorun event ran.
     */
    public static Phone newGame() throws Exception {
        if (GameScreen.instance != null) {
            GameScreen.instance.showConfirm(true);
        }
        for (int i = 0; i < 100 && GameScreen.instance != null; i++) {
            Thread.sleep(100);
        }
        GameScreen.instance = null;                      // a loop that died or waits for a key leaves it set
        BattleScene.instance = null;
        Phone p = toTitleMenu(false);
        p.press(FIRE);
        waitForField();
        return p;
    }

    /** Waits for the field (New game or Continue) with map 3's autorun event run (switch 0 on). */
    public static GameScreen waitForField() throws Exception {
        until("the field, its autorun done", () -> GameScreen.instance != null && GameScreen.instance.gameState.flags[0], 15000);
        Thread.sleep(300);
        return GameScreen.instance;
    }

    /** Waits until done holds; fails with what when it does not within the time. */
    public static void until(String what, BooleanSupplier done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Opens the in-game menu with the soft key and waits for a colour it shows; taps again if the field loop,
     *  busy with a step, let the first tap pass. */
    public void openMenu(int x, int y, int rgb) throws Exception {
        for (int i = 0; i < 3; i++) {
            press(SOFT2);
            if (waitFor(x, y, rgb, 1500)) {
                return;
            }
        }
        fail("menu open");
    }

    /** Taps a key: the canvas latches it, so the game's next key poll sees it once; then gives the game time to act.
     *  The canvas is held between down and up, as its getKeyStates holds it, so no poll sees the key down and reports
     *  it again at the next poll. */
    public void press(int keyCode) throws InterruptedException {
        synchronized (Display.getDisplay(midlet).getCurrent()) {
            display.keyPressed(keyCode);
            display.keyReleased(keyCode);
        }
        Thread.sleep(400);
    }

    /** Keeps a key down for the given time, lets it go, then gives the game time to act. */
    public void hold(int keyCode, long millis) throws InterruptedException {
        display.keyPressed(keyCode);
        Thread.sleep(millis);
        display.keyReleased(keyCode);
        Thread.sleep(400);
    }

    /** What the screen shows now. */
    public Image shot() {
        Displayable d = Display.getDisplay(midlet).getCurrent();
        GameCanvas c = (GameCanvas) d;
        Image img = Image.createImage(c.getWidth(), c.getHeight());
        c.paint(img.getGraphics());
        return img;
    }

    /** The RGB (no alpha) shown at x, y. */
    public int rgb(int x, int y) {
        int[] px = new int[1];
        shot().getRGB(px, 0, 1, x, y, 1, 1);
        return px[0] & 0xFFFFFF;
    }

    /** Waits until the screen shows the colour at x, y; false when it does not within the time. */
    public boolean waitFor(int x, int y, int rgb, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (rgb(x, y) == rgb) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Writes the screen to target/NAME.png, to look at. */
    public void save(String name) throws Exception {
        Image img = shot();
        ImageIO.write((BufferedImage) ((J2SEMutableImage) img).getImage(), "png", new File("target/" + name + ".png"));
    }
}
