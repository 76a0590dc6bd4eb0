/*
 * Effect with opcode 11 that gives a skill, stored as its decimal string, to each party hero whose
 * id matches.
 */
package unnamed;

import current.Character;
import current.RPGMIDlet;

public final class ValueUpdater extends Effects {
    private int targetId;
    private int skillId;

    public ValueUpdater(int targetId, int skillId) {
        this.targetId = targetId;
        this.skillId = skillId;
        this.opcode = 11;
    }

    /**
     * Checks every hero, so heroes sharing the id each get the skill. When no hero matches,
     * nothing changes.
     */
    final void learnSkill() {
        int count = RPGMIDlet.instance.party.heroes.size();

        for (int i = 0; i < count; i++) {
            Character character = (Character)RPGMIDlet.instance.party.heroes.elementAt(i);
            if (character.id == this.targetId) {
                character.addSkill(String.valueOf(this.skillId));
            }
        }
    }
}
