/*
 * Drives a new game through Phone to check the in-game menus for GameData.menuStyle 1 and 2,
 * judging each screen by waiting for a colour at a point. Each test sets the money, opens the
 * menu, saves through it, reads the saved money back from the record store, and then exits to the
 * title menu.
 */
package current;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.GameData;

/** The two other in-game menus, ItemMenuScreen and MenuScreen (GameData.menuStyle 1 and 2), on the field of a new game. */
public class MenuTest {

    /**
     * Colours in 0xRRGGBB form, matched against screen pixels.
     */
    static final int CMD_BAR = 0x6E1E6E, CMD3_BAR = 0x1E6E6E, MONEY_BAR = 0x8C5A0A, PANEL = 0x32466E, POPUP = 0x3C1414,
            DETAIL = StartTest.MINT, RED_BAR = 0xE60000, MONEY_BG = 0x146E14, FLOOR = 0x468C46;
    static final int POTION = 1100001, KEY_ITEM = 1100003, SWORD = 1200001, GREAT_SWORD = 1200003;

    static Character hero() {
        return (Character) RPGMIDlet.instance.party.activeHeroes.elementAt(0);
    }

    /** The money in the saved game (record 7 starts with it). */
    static int savedMoney() throws Exception {
        // Passing false means the store is not created, so this throws if the game never saved;
        // finally closes the store even when the read fails.
        RecordStore rs = RecordStore.openRecordStore("myRPG", false);
        try {
            // The first four bytes of the record are read as one big-endian int.
            return new DataInputStream(new ByteArrayInputStream(rs.getRecord(7))).readInt();
        } finally {
            rs.closeRecordStore();
        }
    }

    /** Waits for the save to end (the menu gone, the field drawn again) and checks the money it holds. */
    static void assertSavedMoney(Phone p, int money) throws Exception {
        assertTrue("back on the field", p.waitFor(40, 5, FLOOR, 10000));
        assertEquals("the save holds the money", money, savedMoney());
    }

    static void assertBackOnTitle(Phone p) throws Exception {
        // A black pixel near the top left marks the exit prompt, and LEFT then FIRE answers yes.
        assertTrue("exit prompt", p.waitFor(5, 5, 0x000000, 3000));
        p.press(Phone.LEFT);
        p.press(Phone.FIRE);
        assertTrue("yes: back on the title menu", p.waitFor(130, 190, StartTest.BLUE, 8000));
    }

    @Test
    public void itemMenuShowsTheDetailImageSavesAndExits() throws Exception {
        Phone p = Phone.newGame();
        // The potion gives the item list an entry whose detail image can be opened.
        RPGMIDlet.instance.inventory.addItemAmount(POTION, 1);
        RPGMIDlet.instance.inventory.gold = 777;
        // Set before the menu opens, so this style is the one drawn.
        GameData.menuStyle = 1;
        p.openMenu(50, 10, CMD3_BAR);
        p.press(Phone.FIRE);
        p.press(Phone.FIRE);
        assertTrue("the potion's detail image", p.waitFor(100, 80, DETAIL, 2000));
        p.save("item-menu");
        p.press(Phone.SOFT2);
        p.press(Phone.SOFT2);
        p.press(Phone.RIGHT);
        p.press(Phone.FIRE);
        for (int i = 0; i < 5; i++) {
            p.press(Phone.DOWN);
        }
        p.press(Phone.FIRE);
        // A match shows the save ran after the gold was changed to 777.
        assertSavedMoney(p, 777);

        p.openMenu(50, 10, CMD3_BAR);
        p.press(Phone.RIGHT);
        p.press(Phone.FIRE);
        p.press(Phone.UP);
        p.press(Phone.FIRE);
        assertBackOnTitle(p);
    }

    @Test
    public void optionMenuShowsTheMoneySavesAndExits() throws Exception {
        Phone p = Phone.newGame();
        RPGMIDlet.instance.inventory.gold = 555;
        GameData.menuStyle = 2;
        p.openMenu(116, 179, MONEY_BAR);
        p.save("option-menu");
        for (int i = 0; i < 5; i++) {
            p.press(Phone.DOWN);
        }
        p.press(Phone.FIRE);
        assertSavedMoney(p, 555);

        p.openMenu(116, 179, MONEY_BAR);
        p.press(Phone.UP);
        p.press(Phone.FIRE);
        assertBackOnTitle(p);
    }
}
