package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import current.Phone;

/** Map 5's random encounters (troop 2: one slime), reached from a new game by the elder's Travel branch. */
public class EncounterTest {

    static final int OVER = 0x960000, DARK = 0x181830;

    static BattleScene scene() {
        return BattleScene.instance;
    }

    /** From a new game to map 5 by the elder, then steps right and left until an encounter starts. */
    static Phone encounter() throws Exception {
        Phone p = Phone.newGame();
        FieldTest.walk(p, Phone.UP, Phone.RIGHT, Phone.UP, Phone.FIRE);
        FieldTest.message(p, true);
        assertTrue("choice", p.waitFor(2, 145, FieldTest.GOLD, 3000));
        FieldTest.walk(p, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Thread.sleep(1000);
        FieldTest.at(5, 3, 3);
        for (int i = 0; i < 20 && scene() == null; i++) {
            p.press(i % 2 == 0 ? Phone.RIGHT : Phone.LEFT);
            Thread.sleep(300);
        }
        Phone.until("encounter", () -> scene() != null, 3000);
        BattleTest.commands();
        assertEquals("troop 2", 1, scene().enemyCount);
        assertEquals("Slime", scene().enemies[0].stats.name);
        return p;
    }

    @Test
    public void aRandomEncounterOnMap5IsFled() throws Exception {
        Phone p = encounter();
        int x = FieldTest.hero().tileX, y = FieldTest.hero().tileY;
        BattleTest.pick(p, 3, 0);
        Phone.until("fled", () -> scene() == null, 5000);
        Thread.sleep(500);
        FieldTest.at(5, x, y);
        p.press(x == 3 ? Phone.RIGHT : Phone.LEFT);       // the field goes on
        FieldTest.at(5, x == 3 ? 4 : 3, y);
    }

    @Test
    public void losingABattleEndsInGameOverAndTheTitle() throws Exception {
        Phone p = encounter();
        scene().party[0].stats.setHp(1);
        scene().enemies[0].stats.setBaseAccuracy(999);           // the slime's accuracy: it always hits
        BattleTest.pick(p, 0, 1);
        Phone.until("wiped out", () -> scene().phase >= 3, 10000);
        assertFalse(scene().partySurvived);
        BattleTest.close(p);
        assertTrue("game over", p.waitFor(88, 100, OVER, 5000));
        p.press(Phone.FIRE);
        assertTrue("title", p.waitFor(5, 5, DARK, 10000));
    }
}
