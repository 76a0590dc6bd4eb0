package current;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEMutableImage;

/** Test helper: starts the real MIDlet in MicroEmulator without a window, presses keys and reads the screen. */
public final class Phone {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7, STAR = 42;

    public final RPGMIDlet midlet;
    private final DisplayAccess display;

    private Phone(RPGMIDlet midlet) {
        this.midlet = midlet;
        this.display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Starts the MIDlet as the README's headless start does (without --quit, so Exit leaves the JVM up). */
    public static Phone start() throws InterruptedException {
        Headless.main(new String[] {"--appclassloader", "system", "current.RPGMIDlet",
                "--propertiesjad", System.getProperty("midlet.jad", "target/rpg.jad")});
        RPGMIDlet m = (RPGMIDlet) MIDletBridge.getCurrentMIDlet();
        for (int i = 0; i < 200 && Display.getDisplay(m).getCurrent() == null; i++) {
            Thread.sleep(20);
        }
        return new Phone(m);
    }

    /** As start(), with more emulator options after the MIDlet class (e.g. "--rms", "file"). */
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

    /** Taps a key: the canvas latches it, so the game's next key poll sees it once; then gives the game time to act. */
    public void press(int keyCode) throws InterruptedException {
        display.keyPressed(keyCode);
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
