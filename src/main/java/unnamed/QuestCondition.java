/*
 * Describes a battle condition built from up to three optional checks: the round number, one
 * hero's HP percentage and one enemy's HP percentage. All are tested against BattleScene.instance.
 * A check is active when its constructor argument is not -1. isMet needs every active check to
 * hold, and anyMet reports whether at least one condition in a Vector holds.
 */
package unnamed;

import java.util.Vector;

public final class QuestCondition {

    private boolean hasRound;
    private boolean hasHeroHp;
    private boolean hasEnemyHp;
    private int round;
    private int heroId;
    private int enemyIndex;
    private int heroHpPercent;
    private int enemyHpPercent;
    boolean enabled;
    Vector actions;

    /**
     * Passing -1 for round, heroId or enemyIndex turns that check off, and the matching percent is
     * then ignored. With all three at -1, enabled stays false and isMet always returns false.
     */
    public QuestCondition(int round, int heroId, int heroHpPercent, int enemyIndex, int enemyHpPercent) {
        this.hasRound = false;
        this.hasHeroHp = false;
        this.hasEnemyHp = false;
        this.enabled = false;
        if (round != -1) {
            this.hasRound = true;
            this.enabled = true;
            this.round = round;
        }
        if (heroId != -1) {
            this.hasHeroHp = true;
            this.enabled = true;
            this.heroId = heroId;
            this.heroHpPercent = heroHpPercent;
        }
        if (enemyIndex != -1) {
            this.hasEnemyHp = true;
            this.enabled = true;
            this.enemyIndex = enemyIndex;
            this.enemyHpPercent = enemyHpPercent;
        }
    }

    public final boolean isMet() {
        if (!this.enabled) {
            return false;
        }
        boolean roundMet = false;
        boolean heroMet = false;
        boolean enemyMet = false;
        if (this.hasRound && BattleScene.instance.roundNo == this.round) {
            roundMet = true;
        }
        if (this.hasHeroHp) {
            Combatant[] party = BattleScene.instance.party;
            int i = 0;
            while (i < party.length) {
                // Percentages use integer division, so hp 37 of max 120 gives 30 and meets a
                // threshold of 30 or more. Any party member with heroId at or below the threshold
                // is enough.
                if (party[i].stats.id == this.heroId && party[i].stats.getHp() * 100 / party[i].getMaxHp() <= this.heroHpPercent) {
                    heroMet = true;
                }
                ++i;
            }
        }
        if (this.hasEnemyHp) {
            Combatant[] enemies = BattleScene.instance.enemies;
            // enemyIndex is a position in BattleScene's enemies array, not an id.
            if (enemies[this.enemyIndex].stats.getHp() * 100 / enemies[this.enemyIndex].getMaxHp() <= this.enemyHpPercent) {
                enemyMet = true;
            }
        }
        // Inactive checks count as passed, so the result is the AND of the active ones.
        return (!this.hasRound || roundMet) & (!this.hasHeroHp || heroMet) & (!this.hasEnemyHp || enemyMet);
    }

    /**
     * Returns at the first condition that is met. A null or empty Vector gives false.
     */
    public static boolean anyMet(Vector conditions) {
        if (conditions == null) {
            return false;
        }
        QuestCondition condition = null;
        for (int i = 0; i < conditions.size(); ++i) {
            condition = (QuestCondition) conditions.elementAt(i);
            if (condition.isMet()) {
                return true;
            }
        }
        return false;
    }
}
