package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import current.Character;
import current.Inventory;
import current.Phone;
import current.RPGMIDlet;

/** Save from the in-game menu, Continue from the title menu (a new MIDlet run on the same record files). */
public class SaveTest {

    static final int SKY = 0x3C78C8, MINT = 0x3CC878, RED = 0xC82828, DARK = 0x181830, BLUE = 0x283CA0, GOLD = 0xDCB428, CMD_BAR = 0x6E1E6E;

    /** The record files of this class live in a folder of their own under target. */
    @BeforeClass
    public static void ownRecordFolder() throws Exception {
        File home = Files.createTempDirectory(new File("target").toPath(), "rms-home").toFile();
        System.setProperty("user.home", home.getAbsolutePath());
    }

    @After
    public void endGame() throws Exception {
        if (GameScreen.instance != null) {
            GameScreen.instance.showConfirm(true);
        }
        for (int i = 0; i < 100 && GameScreen.instance != null; i++) {
            Thread.sleep(100);
        }
    }

    /** Opens the in-game menu's options list (the soft key, then its last command) and moves to row. */
    static void optionsRow(Phone p, int row) throws Exception {
        p.openMenu(40, 5, CMD_BAR);
        Thread.sleep(300);                             // the menu drops keys for its first few frames
        p.press(Phone.LEFT);
        p.press(Phone.FIRE);
        assertTrue("options list", p.waitFor(8, 56, GOLD, 3000));
        for (int i = 0; i < row; i++) {
            p.press(Phone.DOWN);
        }
        assertTrue("on row " + row, p.waitFor(8, 56 + 18 * row, GOLD, 2000));
    }

    /** Leaves the game by the in-game menu's exit row, answered yes. */
    static void quitToTitle(Phone p) throws Exception {
        optionsRow(p, 6);
        p.press(Phone.FIRE);
        assertTrue("exit prompt", p.waitFor(5, 5, 0, 3000));
        p.press(Phone.LEFT);
        p.press(Phone.FIRE);
        assertTrue("back on the title menu", p.waitFor(130, 190, BLUE, 8000));
        assertNull(GameScreen.instance);
    }

    static String slots(java.util.Vector<?> v) {
        StringBuilder b = new StringBuilder();
        for (Object o : v) {
            b.append(((int[]) o)[0]).append('x').append(((int[]) o)[1]).append(' ');
        }
        return b.toString();
    }

    @Test
    public void savedProgressComesBackWithContinueInANewRun() throws Exception {
        Phone p = Phone.toTitleMenu(false, "--rms", "file");
        p.press(Phone.FIRE);
        GameScreen g = Phone.waitForField();
        Inventory inv = RPGMIDlet.instance.inventory;
        inv.gold = 1234;
        inv.addItemAmount(1100002, 3);
        inv.addEquipmentAmount(1200001, 1);
        g.gameState.flags[5] = true;
        g.gameState.slots[3] = -42;
        g.worldMap.selfSwitches[0] = 1;                  // map 3's self switch 0
        RPGMIDlet.instance.party.getHero(1001002).setEnabled(true);
        RPGMIDlet.instance.party.refreshActive();
        RPGMIDlet.instance.party.getHero(1001001).setExp(17);
        StageLoader.musicName = "field.mid";
        g.hero.baseSpeed = 6;
        p.press(Phone.LEFT);
        p.press(Phone.UP);
        assertEquals(3, g.hero.tileX);
        assertEquals(4, g.hero.tileY);
        String items = slots(inv.itemSlots), gear = slots(inv.equipmentSlots);

        optionsRow(p, 5);                              // the save row
        p.press(Phone.FIRE);
        assertTrue("progress bar", p.waitFor(30, 100, BLUE, 2000));
        for (int i = 0; i < 50 && p.rgb(30, 100) == BLUE; i++) {
            Thread.sleep(100);
        }
        RecordStore rs = RecordStore.openRecordStore("myRPG", false);
        assertEquals("party 1-6, items 7, place 8, switches 9, variables 10, self switches, flag", 128, rs.getNumRecords());
        assertEquals("a real save", 0, rs.getRecord(128)[0]);
        rs.closeRecordStore();
        quitToTitle(p);

        p = Phone.toTitleMenu(true, "--rms", "file");           // a new run, music on
        p.press(Phone.DOWN);
        p.press(Phone.FIRE);
        g = Phone.waitForField();
        inv = RPGMIDlet.instance.inventory;
        assertEquals(1234, inv.gold);
        assertEquals(items, slots(inv.itemSlots));
        assertEquals(gear, slots(inv.equipmentSlots));
        assertTrue(g.gameState.flags[0] && g.gameState.flags[5] && !g.gameState.flags[4]);
        assertEquals(-42, g.gameState.slots[3]);
        assertEquals(1, g.gameState.getSelfSwitches(3)[0]);
        assertEquals(1, g.worldMap.selfSwitches[0]);
        assertEquals(2, RPGMIDlet.instance.party.activeHeroes.size());
        assertEquals(1001002, ((Character) RPGMIDlet.instance.party.activeHeroes.elementAt(1)).id);
        assertEquals(17, RPGMIDlet.instance.party.getHero(1001001).getExp());
        assertEquals(3, g.worldMap.stageIndex);
        assertEquals("hero.png", g.hero.imagePath);
        assertEquals(3, g.hero.tileX);
        assertEquals(4, g.hero.tileY);
        assertEquals("facing up", 3, g.hero.facing);
        assertEquals("field.mid", StageLoader.musicName);
        assertNotNull("the saved BGM plays", StageLoader.music);
        assertEquals(javax.microedition.media.Player.STARTED, StageLoader.music.getState());
        p.press(Phone.DOWN);
        assertEquals("the saved speed walks", 6, g.hero.stepSize);
        assertEquals(5, g.hero.tileY);
    }

    /** How many pixels of the red "no save file" line (drawn at the left edge, mid-height) the screen shows. */
    static int messagePixels(Phone p) {
        int[] px = new int[176 * 20];
        p.shot().getRGB(px, 0, 176, 0, 100, 176, 20);
        int red = 0;
        for (int c : px) {
            red += (c & 0xFFFFFF) == 0xFF0000 ? 1 : 0;
        }
        return red;
    }

    /** Waits for the message, closes it with a key and waits until the title menu is drawn over it again (the
     *  message's loop spins without a pause, so keys sent before it ends could all land in it). */
    static void noSaveMessage(Phone p, String what) throws Exception {
        Phone.until(what, () -> messagePixels(p) > 20, 2000);
        p.press(Phone.FIRE);
        Phone.until("the message closes", () -> messagePixels(p) == 0, 3000);
    }

    @Test
    public void continueWithoutARealSaveShowsTheMessageAndStaysOnTheTitle() throws Exception {
        Phone p = Phone.toTitleMenu(false);
        p.press(Phone.DOWN);
        p.press(Phone.FIRE);
        noSaveMessage(p, "no save file");
        assertTrue("title menu, cursor on Continue", p.waitFor(50, 121, GOLD, 3000));
        assertNull(GameScreen.instance);

        p.press(Phone.UP);                             // New game writes a placeholder, which is no save either
        p.press(Phone.FIRE);
        Phone.waitForField();
        quitToTitle(p);
        p.press(Phone.DOWN);
        p.press(Phone.FIRE);
        noSaveMessage(p, "still no save file");
        assertNull(GameScreen.instance);
    }

    @Test
    public void theSavePointOfMap5SavesByEventOp10() throws Exception {
        Phone p = Phone.newGame();
        FieldTest.walk(p, Phone.UP, Phone.RIGHT, Phone.UP, Phone.FIRE);
        FieldTest.message(p, true);
        assertTrue("choice", p.waitFor(2, 145, FieldTest.GOLD, 3000));
        FieldTest.walk(p, Phone.DOWN, Phone.DOWN, Phone.FIRE);      // Travel: map 5 at (3,3)
        Thread.sleep(1000);
        FieldTest.at(5, 3, 3);
        RPGMIDlet.instance.inventory.gold = 4242;
        // Travel's action key runs the save point once on arrival, with no money yet, and a key sent while a save
        // runs is lost: tap again until a real save holds the money. The store is not closed while the game may
        // write it: a close here would close the game's store as well.
        BooleanSupplier savedMoney = () -> {
            try {
                RecordStore rs = RecordStore.openRecordStore("myRPG", false);
                return rs.getRecord(128)[0] == 0
                        && new DataInputStream(new ByteArrayInputStream(rs.getRecord(7))).readInt() == 4242;
            } catch (Exception e) {
                return false;
            }
        };
        FieldTest.walk(p, Phone.DOWN, Phone.FIRE);                   // the save point below
        for (int i = 1; !savedMoney.getAsBoolean(); i++) {
            assertTrue("a real save with the money", i < 100);
            if (i % 25 == 0) {
                p.press(Phone.FIRE);
            }
            Thread.sleep(100);
        }
        Phone.until("the save ends", () -> p.rgb(30, 100) != BLUE, 10000);
        RecordStore rs = RecordStore.openRecordStore("myRPG", false);
        DataInputStream place = new DataInputStream(new ByteArrayInputStream(rs.getRecord(8)));
        rs.closeRecordStore();
        place.readUTF();
        assertEquals("and the map", 5, place.readInt());
    }
}
