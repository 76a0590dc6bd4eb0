/*
 * Trades at map 3's two shops: it walks from the new-game tile to each seller, talks until the
 * shop list shows, trades one unit with tradeOne, and then reads gold and stacks straight from
 * Inventory. The step lists hold only because Phone.newGame always puts the hero on the same start
 * tile. The elder needs an extra FIRE for his choice; the merchant opens his shop at once.
 */
package current;

import static current.MenuTest.POTION;
import static current.MenuTest.SWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The shops of map 3 (event op 3): the elder's buy shop (potion 10, sword 50, armour 40) and the merchant's sell shop. */
public class ShopTest {

    /**
     * CURSOR at (100,70) marks the first row, ICON at x = 10 marks a listed row, and SPEAK marks
     * the message frame.
     */
    static final int CURSOR = 0x285A28, ICON = 0xF0781E, SPEAK = 0x141464;

    /** Walks with taps (one tile each), talks, closes the named message and waits for the shop's cursor row. */
    static void talkToShop(Phone p, boolean choice, int... steps) throws Exception {
        for (int k : steps) {
            p.press(k);
        }
        p.press(Phone.FIRE);
        assertTrue("message", p.waitFor(1, 150, SPEAK, 4000));
        // Lets the message finish typing before FIRE closes it.
        Thread.sleep(1500);
        p.press(Phone.FIRE);
        if (choice) {
            Thread.sleep(500);
            // Only the elder asks a choice first.
            p.press(Phone.FIRE);                 // first row: Shop
        }
        assertTrue("shop open, cursor on the first row", p.waitFor(100, 70, CURSOR, 4000));
    }

    /** Sets quantity 1 on the row under the cursor and answers yes. */
    static void tradeOne(Phone p) throws Exception {
        p.press(Phone.RIGHT);
        p.press(Phone.FIRE);
        p.press(Phone.LEFT);
        p.press(Phone.FIRE);
        // Gives the trade time to finish before the asserts read gold and stacks.
        Thread.sleep(1500);
    }

    @Test
    public void buyingPaysThePriceAndIsRefusedWithoutTheMoney() throws Exception {
        Phone p = Phone.newGame();
        Inventory inv = RPGMIDlet.instance.inventory;
        // One potion already held, so the bought one makes a stack of 2.
        inv.addItemAmount(POTION, 1);
        // 55 pays for a potion (10) and leaves 45, short of the sword's 50.
        inv.gold = 55;
        talkToShop(p, true, Phone.UP, Phone.RIGHT, Phone.UP);
        p.save("shop-buy");
        tradeOne(p);
        assertEquals("paid 10", 45, inv.gold);
        assertEquals("the stack grows", 2, inv.findItemSlot(POTION)[1]);

        p.press(Phone.DOWN);
        tradeOne(p);
        assertEquals("the sword costs 50: refused", 45, inv.gold);
        assertNull(inv.findEquipmentSlot(SWORD));
        p.press(Phone.SOFT2);
        assertTrue("left the shop", p.waitFor(100, 30, MenuTest.FLOOR, 3000));
    }

    @Test
    public void sellingPaysThePriceAndASoldOutStackLeavesTheList() throws Exception {
        Phone p = Phone.newGame();
        Inventory inv = RPGMIDlet.instance.inventory;
        inv.addItemAmount(POTION, 2);
        inv.addItemAmount(MenuTest.KEY_ITEM, 1);
        inv.addEquipmentAmount(SWORD, 1);
        talkToShop(p, false, Phone.UP, Phone.UP, Phone.UP, Phone.LEFT, Phone.LEFT);
        // Rows sit 18 px apart (86, 104): the potion comes first and the sword second, and the key
        // item gets no row.
        assertEquals("row 2: the sword (the key item is not for sale)", ICON, p.rgb(10, 86));
        assertFalse("no row 3", p.rgb(10, 104) == ICON);
        p.save("shop-sell");
        tradeOne(p);
        // Gold starts at 0 in a new game, so one potion sold gives 10.
        assertEquals("got 10", 10, inv.gold);
        assertEquals("the stack falls", 1, inv.findItemSlot(POTION)[1]);

        p.press(Phone.DOWN);
        tradeOne(p);
        // 10 + 50 = 60. Selling the only sword empties its slot, so its row leaves the list.
        assertEquals("got 50", 60, inv.gold);
        assertNull(inv.findEquipmentSlot(SWORD));
        // With the last row gone, the cursor goes back to the first row.
        assertTrue("the cursor back on the first row", p.waitFor(100, 70, CURSOR, 2000));
        assertFalse("the sword's row is gone", p.rgb(10, 86) == ICON);
        p.press(Phone.SOFT2);
        assertTrue("left the shop", p.waitFor(100, 30, MenuTest.FLOOR, 3000));
    }
}
