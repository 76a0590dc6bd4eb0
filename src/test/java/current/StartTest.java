/*
 * Takes the start sequence through Phone.toTitleMenu with music declined, then checks the title
 * menu's GOLD cursor, its wrap from the top row up to Exit, and that Exit ends the MIDlet.
 */
package current;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.Settings;

/** The start: the two prompts, the logo, "press any key", the title menu, Exit. */
public class StartTest {

    /**
     * Shared with Phone.toTitleMenu, which waits on SKY, RED, MINT, DARK and BLUE.
     */
    static final int SKY = 0x3C78C8, MINT = 0x3CC878, RED = 0xC82828, DARK = 0x181830, BLUE = 0x283CA0, GOLD = 0xDCB428;

    @Test
    public void startsToTheTitleMenuAndExits() throws Exception {
        Phone p = Phone.toTitleMenu(false);
        assertFalse(Settings.musicOn);
        assertTrue("cursor on New game", p.waitFor(50, 103, GOLD, 2000));
        p.press(Phone.DOWN);
        assertTrue("cursor on Continue", p.waitFor(50, 121, GOLD, 2000));
        p.press(Phone.UP);
        p.press(Phone.UP);
        // Rows step 18 px from 103, so y = 175 is (175 - 103) / 18 = 4 rows down, the last one.
        assertTrue("cursor wraps to Exit", p.waitFor(50, 175, GOLD, 2000));
        p.save("title-menu");
        p.press(Phone.FIRE);
        // Polls up to 100 × 50 ms, that is 5 s, for the emulator to drop the MIDlet.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == p.midlet; i++) {
            Thread.sleep(50);
        }
        assertNotSame("Exit ends the MIDlet", p.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
