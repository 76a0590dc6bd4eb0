package unnamed;

import current.RPGMIDlet;

public final class SlotUpdater extends Effects
{
    private int characterId;
	
	private int slot;
	
    public SlotUpdater(int characterId, int slot)
    {
        this.characterId = characterId;
		this.slot = slot;
		this.spacing = 48;
    }
	
    final void refreshSlots()
    {
        current.Character character = null;
		int count = RPGMIDlet.instance.party.heroes.size();
        for(int i = 0; i < count; i++){
            if((character = (current.Character)RPGMIDlet.instance.party.heroes.elementAt(i)).id == this.characterId){
				PartyStatusMenu.applyLevel(this.slot, character);
			}
		}

    }

}
