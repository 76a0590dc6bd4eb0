package current;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.GameData;
import unnamed.GameScreen;

/** The two other in-game menus, ItemMenuScreen and MenuScreen (GameData.speedLevel 1 and 2), on the field of a new game. */
public class MenuTest {

    static final int CMD_BAR = 0x6E1E6E, CMD3_BAR = 0x1E6E6E, MONEY_BAR = 0x8C5A0A, PANEL = 0x32466E, POPUP = 0x3C1414,
            DETAIL = StartTest.MINT, RED_BAR = 0xE60000, MONEY_BG = 0x146E14, FLOOR = 0x468C46;
    static final int POTION = 1100001, KEY_ITEM = 1100003, SWORD = 1200001, GREAT_SWORD = 1200003;

    /**
     * Ends the game a previous test left running (its loop outlives the MIDlet), then New game from the title
     * menu; waits until map 3's autorun event ran (hero one in the party, switch 0 on).
     */
    static Phone toField() throws Exception {
        GameScreen old = GameScreen.instance;
        if (old != null) {
            old.showConfirm(true);
        }
        for (int i = 0; i < 100 && GameScreen.instance != null; i++) {
            Thread.sleep(100);
        }
        Phone p = StartTest.toTitleMenu();
        p.press(Phone.FIRE);
        for (int i = 0; i < 100 && !(GameScreen.instance != null && GameScreen.instance != old && GameScreen.instance.gameState.flags[0]); i++) {
            Thread.sleep(100);
        }
        assertTrue("on the field with hero one", GameScreen.instance != old && GameScreen.instance.gameState.flags[0]);
        Thread.sleep(300);
        return p;
    }

    static Character hero() {
        return (Character) RPGMIDlet.instance.party.activeHeroes.elementAt(0);
    }

    /** Opens the in-game menu with the soft key and waits for a colour it shows. */
    static void openMenu(Phone p, int x, int y, int rgb) throws Exception {
        p.press(Phone.SOFT2);
        assertTrue("menu open", p.waitFor(x, y, rgb, 3000));
    }

    /** The money in the saved game (record 7 starts with it). */
    static int savedMoney() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("myRPG", false);
        try {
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
        assertTrue("exit prompt", p.waitFor(5, 5, 0x000000, 3000));
        p.press(Phone.LEFT);
        p.press(Phone.FIRE);
        assertTrue("yes: back on the title menu", p.waitFor(130, 190, StartTest.BLUE, 8000));
    }

    @Test
    public void itemMenuShowsTheDetailImageSavesAndExits() throws Exception {
        Phone p = toField();
        RPGMIDlet.instance.gameData.addUnitAmount(POTION, 1);
        RPGMIDlet.instance.gameData.points = 777;
        GameData.speedLevel = 1;
        openMenu(p, 50, 10, CMD3_BAR);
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
        assertSavedMoney(p, 777);

        openMenu(p, 50, 10, CMD3_BAR);
        p.press(Phone.RIGHT);
        p.press(Phone.FIRE);
        p.press(Phone.UP);
        p.press(Phone.FIRE);
        assertBackOnTitle(p);
    }

    @Test
    public void optionMenuShowsTheMoneySavesAndExits() throws Exception {
        Phone p = toField();
        RPGMIDlet.instance.gameData.points = 555;
        GameData.speedLevel = 2;
        openMenu(p, 116, 179, MONEY_BAR);
        p.save("option-menu");
        for (int i = 0; i < 5; i++) {
            p.press(Phone.DOWN);
        }
        p.press(Phone.FIRE);
        assertSavedMoney(p, 555);

        openMenu(p, 116, 179, MONEY_BAR);
        p.press(Phone.UP);
        p.press(Phone.FIRE);
        assertBackOnTitle(p);
    }
}
