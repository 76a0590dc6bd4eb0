package unnamed;

import java.util.Vector;

public final class QuestCondition {

    private boolean hasMap;
    private boolean hasTarget;
    private boolean hasHpLimit;
    private int mapId;
    private int targetIndex;
    private int hpTargetIndex;
    private int targetPercent;
    private int hpPercent;
    boolean enabled;
    Vector actions;

    public QuestCondition(int mapId, int targetIndex, int targetPercent, int hpTargetIndex, int hpPercent) {
        this.hasMap = false;
        this.hasTarget = false;
        this.hasHpLimit = false;
        this.enabled = false;
        if (mapId != -1) {
            this.hasMap = true;
            this.enabled = true;
            this.mapId = mapId;
        }
        if (targetIndex != -1) {
            this.hasTarget = true;
            this.enabled = true;
            this.targetIndex = targetIndex;
            this.targetPercent = targetPercent;
        }
        if (hpTargetIndex != -1) {
            this.hasHpLimit = true;
            this.enabled = true;
            this.hpTargetIndex = hpTargetIndex;
            this.hpPercent = hpPercent;
        }
    }

    public final boolean isMet() {
        if (!this.enabled) {
            return false;
        }
        boolean a = false;
        boolean b = false;
        boolean c = false;
        if (this.hasMap && BattleScene.instance.roundNo == this.mapId) {
            a = true;
        }
        if (this.hasTarget) {
            Combatant[] party = BattleScene.instance.party;
            int i = 0;
            while (i < party.length) {
                if (party[i].stats.id == this.targetIndex && party[i].stats.getHp() * 100 / party[i].getMaxHp() <= this.targetPercent) {
                    b = true;
                }
                ++i;
            }
        }
        if (this.hasHpLimit) {
            Combatant[] party = BattleScene.instance.enemies;
            if (party[this.hpTargetIndex].stats.getHp() * 100 / party[this.hpTargetIndex].getMaxHp() <= this.hpPercent) {
                c = true;
            }
        }
        return (!this.hasMap || a) & (!this.hasTarget || b) & (!this.hasHpLimit || c);
    }

    public static boolean anyMet(Vector conditions) {
        if (conditions == null) {
            return false;
        }
        QuestCondition condition = null;
        for (int a = 0; a < conditions.size(); ++a) {
            condition = (QuestCondition) conditions.elementAt(a);
            if (condition.isMet()) {
                return true;
            }
        }
        return false;
    }
}
