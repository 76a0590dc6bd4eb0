/*
 * Sets the level of a party hero picked by id; a SlotUpdater is an Effects entry with opcode 48.
 */
package unnamed;

import current.RPGMIDlet;

public final class SlotUpdater extends Effects
{
    private int characterId;
	
	private int level;
	
    public SlotUpdater(int characterId, int level)
    {
        this.characterId = characterId;
		this.level = level;
		this.opcode = 48;
    }
	
    /**
     * Scans every party hero without stopping at the first match, so each hero whose id equals
     * characterId gets the level.
     */
    final void applyLevel()
    {
        current.Character character = null;
		int count = RPGMIDlet.instance.party.heroes.size();
        for(int i = 0; i < count; i++){
            if((character = (current.Character)RPGMIDlet.instance.party.heroes.elementAt(i)).id == this.characterId){
				PartyStatusMenu.applyLevel(this.level, character);
			}
		}

    }

}
