/*
 * Leaves a game in two ways and checks where each leads: the menu's exit game prompt, answered no
 * and then yes, and the king's ending on map 5. After the credits and three message pages, the
 * ending must have written the clear record to the uprms store before its exit prompt returns to
 * the title.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.FieldTest.walk;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import current.Phone;

/** Leaving a game: the status menu's exit game prompt, and the ending (op 36) with its clear record. */
public class GameEndTest {

    /**
     * Reuses FieldTest's colours so both classes check the same pixels.
     */
    static final int FLOOR = FieldTest.FLOOR, CMD_BAR = FieldTest.CMD_BAR, TITLE_BLUE = FieldTest.TITLE_BLUE,
            WHITE = FieldTest.WHITE;

    @Test
    public void theStatusMenusExitAsksAndNoStaysYesLeavesToTheTitle() throws Exception {
        Phone p = Phone.newGame();
        GameScreen game = GameScreen.instance;
        // FIRE at once answers no. LEFT only moves the cursor, and the FIRE after the loop answers
        // yes.
        for (int answer : new int[] {Phone.FIRE, Phone.LEFT}) {
            p.openMenu(40, 5, CMD_BAR);
            walk(p, Phone.LEFT, Phone.FIRE, Phone.UP, Phone.FIRE);  // Options, up to the last row: exit game
            assertTrue("yes/no prompt", p.waitFor(5, 5, 0x000000, 3000));
            walk(p, answer);
            if (answer == Phone.FIRE) {
                assertTrue("no: back on the field", p.waitFor(40, 5, FLOOR, 3000));
                // The same instance means no answer started a new game.
                assertSame(game, GameScreen.instance);
            }
        }
        walk(p, Phone.FIRE);
        assertTrue("yes: the title menu", p.waitFor(130, 190, TITLE_BLUE, 8000));
        assertNull(GameScreen.instance);
    }

    /**
     * True when the first byte of record 8 in uprms is 0. The store is opened without creating it,
     * and finally closes it even when reading fails.
     */
    static boolean clearRecordSaved() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("uprms", false);
        try {
            return rs.getRecord(8)[0] == 0;
        } finally {
            rs.closeRecordStore();
        }
    }

    @Test
    public void theKingsEndingRollsTheCreditsSavesTheClearRecordAndExits() throws Exception {
        Phone p = Phone.newGame();
        // A new game has not yet saved a clear record.
        assertFalse(clearRecordSaved());
        // The same walk as FieldTest's transfer, to map 5 at (2,2).
        walk(p, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        Thread.sleep(1000);
        walk(p, Phone.RIGHT, Phone.FIRE);                // the king at (4,2) on map 5
        assertTrue("credits roll", p.waitFor(5, 5, 0x000000, 2000));
        walk(p, Phone.FIRE);                             // skips them
        for (int page = 0; page < 3; page++) {           // game end, next part warning, record saved
            assertTrue("message page " + page, p.waitFor(164, 152, WHITE, 4000));
            walk(p, Phone.FIRE);
        }
        assertTrue(clearRecordSaved());
        // Black instead of white at (164,152) marks the exit prompt after the three pages.
        assertTrue("exit prompt (op 41)", p.waitFor(164, 152, 0x000000, 2000));
        walk(p, Phone.FIRE);
        assertTrue("the title menu", p.waitFor(130, 190, TITLE_BLUE, 8000));
    }
}
