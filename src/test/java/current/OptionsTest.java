/*
 * Checks the title menu's Options screen and Website row through Phone by polling colours at fixed
 * points. The music test toggles the music and reads StageLoader.music and Settings, then steps
 * the volume and checks its bar. Another test opens two pages and checks their scroll arrows, and
 * another draws the version text itself and compares it pixel by pixel. The last test checks that
 * Website sends the host one message with a link and the MIDlet keeps running.
 */
package current;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

import unnamed.Settings;
import unnamed.StageLoader;

/** The title menu's Options screen and Website row. */
public class OptionsTest {

    static final int GOLD = StartTest.GOLD, BLUE = StartTest.BLUE, WHITE = 0xFFFFFF, ARROW = 0xF0F0F0;

    /** From the title menu: down to Options, open it and wait for its cursor on the music row. */
    static void openOptions(Phone p) throws Exception {
        p.press(Phone.DOWN);
        p.press(Phone.DOWN);
        p.press(Phone.FIRE);
        assertTrue("options screen, cursor on music", p.waitFor(5, 74, GOLD, 3000));
    }

    @Test
    public void musicTogglesTheTitleBgmAndVolumeMovesWithoutAPlayerControl() throws Exception {
        Phone p = Phone.toTitleMenu(false);
        openOptions(p);
        assertFalse(Settings.musicOn);
        p.press(Phone.FIRE);
        assertTrue("music on", Settings.musicOn);
        // Polls up to 100 times at 50 ms, about five seconds, until a player exists and has
        // started.
        for (int i = 0; i < 100 && (StageLoader.music == null || StageLoader.music.getState() != Player.STARTED); i++) {
            Thread.sleep(50); // the first MIDI player takes a while to make
        }
        // Keeping the reference lets the same player be checked after the music is switched off.
        Player bgm = StageLoader.music;
        assertNotNull("the title BGM gets a player", bgm);
        assertEquals("and plays", Player.STARTED, bgm.getState());
        p.press(Phone.FIRE);
        assertFalse("music off", Settings.musicOn);
        assertTrue("the player stops", bgm.getState() != Player.STARTED);

        p.press(Phone.DOWN);
        assertTrue("cursor on volume", p.waitFor(5, 92, GOLD, 2000));
        int before = Settings.getVolume();
        p.press(Phone.RIGHT);
        p.press(Phone.RIGHT);
        assertEquals("two separate presses, one step each", before + 2, Settings.getVolume());
        p.press(Phone.LEFT);
        assertEquals(before + 1, Settings.getVolume());
        // The bar ends at 115 plus half the volume, rounded down; for example, volume 61 gives 115
        // + 3050/100 = 145, so x 144 shows the bar colour and x 146 the background.
        int bar = 115 + 50 * Settings.getVolume() / 100;
        assertTrue("the bar shows the level", p.waitFor(bar - 1, 95, 0xE8CA6E, 2000));
        assertEquals(0x560F0F, p.rgb(bar + 1, 95));

        for (int i = 0; i < 4; i++) {
            p.press(Phone.DOWN);
        }
        p.save("options");
        p.press(Phone.FIRE);
        assertTrue("back on the title menu", p.waitFor(130, 190, BLUE, 3000));
        assertTrue("cursor still on Options", p.waitFor(50, 139, GOLD, 2000));
    }

    @Test
    public void controlsAndStaffPagesScroll() throws Exception {
        Phone p = Phone.toTitleMenu(false);
        openOptions(p);
        p.press(Phone.DOWN);
        // The DOWN before the loop and one DOWN per pass put the cursor on rows 2 and 3, at y = 74
        // + 18 * row, which is 110 and 128.
        for (int row = 2; row <= 3; row++) {
            p.press(Phone.DOWN);
            p.press(Phone.FIRE);
            // The bottom arrow means more text below, and after one DOWN the top arrow appears
            // too.
            assertTrue("page " + row + ": more below", p.waitFor(167, 196, ARROW, 2000));
            assertEquals("nothing above yet", 0, p.rgb(167, 38));
            p.press(Phone.DOWN);
            assertTrue("page " + row + " scrolled: more above", p.waitFor(167, 38, ARROW, 2000));
            p.press(Phone.FIRE);
            assertTrue("back on the list at row " + row, p.waitFor(5, 74 + 18 * row, GOLD, 2000));
        }
    }

    @Test
    public void versionPageShowsTheMidletVersion() throws Exception {
        String version = null;
        // The version comes from the JAD named by midlet.jad, or target/rpg.jad by default; 15 is
        // the length of "MIDlet-Version:".
        for (String line : Files.readAllLines(Paths.get(System.getProperty("midlet.jad", "target/rpg.jad")))) {
            if (line.startsWith("MIDlet-Version:")) {
                version = line.substring(15).trim();
            }
        }
        Phone p = Phone.toTitleMenu(false);
        openOptions(p);
        for (int i = 0; i < 4; i++) {
            p.press(Phone.DOWN);
        }
        p.press(Phone.FIRE);
        Thread.sleep(500);
        p.save("options-version");
        // the third line of the page, drawn where the game draws it, must match the screen pixel for pixel
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // 176 by 220 is the screen size; the text is drawn centred at y = 35 + 2 * 18 = 71 in the
        // same font and colours, and only those rows are compared.
        Image want = Image.createImage(176, 220);
        Graphics g = want.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        g.setColor(WHITE);
        g.setFont(f);
        g.drawString("v" + version, 88, 35 + 2 * 18, Graphics.TOP | Graphics.HCENTER);
        int[] a = new int[176 * f.getHeight()], b = new int[a.length];
        want.getRGB(a, 0, 176, 0, 71, 176, f.getHeight());
        p.shot().getRGB(b, 0, 176, 0, 71, 176, f.getHeight());
        int lit = 0;
        for (int i = 0; i < a.length; i++) {
            // Alpha is masked off, and the message gives x as i % 176 and y as 71 + i / 176.
            assertEquals("pixel " + i % 176 + "," + (71 + i / 176), a[i] & 0xFFFFFF, b[i] & 0xFFFFFF);
            lit += (a[i] & 0xFFFFFF) != 0 ? 1 : 0;
        }
        // More than ten lit pixels are required, so two all-black rows cannot pass.
        assertTrue("the version line is drawn", lit > 10);
        p.press(Phone.FIRE);
        assertTrue("back on the options list", p.waitFor(5, 146, GOLD, 3000));
    }

    @Test
    public void websiteAsksTheHostAndStaysOnTheTitleMenu() throws Exception {
        final List<String> asked = new ArrayList<String>();
        Message.addListener((level, title, text, t) -> asked.add(text));
        Phone p = Phone.toTitleMenu(false);
        for (int i = 0; i < 3; i++) {
            p.press(Phone.DOWN);
        }
        p.press(Phone.FIRE);
        for (int i = 0; i < 50 && asked.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, asked.size());
        assertTrue(asked.get(0), asked.get(0).contains("http://"));
        Thread.sleep(500);
        // The same MIDlet must stay current, and DOWN from Website at y 157 must move the cursor
        // to y 175.
        assertSame("the MIDlet goes on", p.midlet, MIDletBridge.getCurrentMIDlet());
        assertTrue("title menu, cursor on Website", p.waitFor(50, 157, GOLD, 2000));
        p.press(Phone.DOWN);
        assertTrue("and it still answers keys", p.waitFor(50, 175, GOLD, 2000));
    }
}
