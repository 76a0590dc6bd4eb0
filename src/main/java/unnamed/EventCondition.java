/*
 * Conditional event command that runs one game-state test and hands either its then-list or its
 * else-list of commands to the calling EventPage. A constructor picks the test by kind and stores
 * its operands. runBranch later reads live inventory, party or flag state through
 * RPGMIDlet.instance and GameScreen.instance. A kind that runBranch does not match runs neither
 * list.
 */
package unnamed;

import current.Character;
import current.RPGMIDlet;

import java.util.Vector;

public final class EventCondition extends Effects {
	private byte kind;
	private int itemId;
	private int threshold;
	private int equipmentId;
	private int heroId;
	private int minGold;
	private int switchIndex;
	private Vector ifTrue;
	private Vector ifFalse;

	/**
	 * Operands are stored by kind: 0 is item and threshold, 1 is hero and equipment, and 2 to 4
	 * are hero and a threshold. Other kinds store only the branches.
	 */
	public EventCondition(Vector thenBranch, Vector elseBranch, int first, int second, byte kind) {
		ifTrue = thenBranch;
		ifFalse = elseBranch;
		super.opcode = 38;
		this.kind = kind;
		switch (kind) {
		case 0:
			itemId = first;
			threshold = second;
			break;
		case 1:
			heroId = first;
			equipmentId = second;
			break;
		case 2:
			heroId = first;
			threshold = second;
			break;
		case 3:
			heroId = first;
			threshold = second;
			break;
		case 4:
			heroId = first;
			threshold = second;
		}

	}

	/**
	 * Kind 5 takes a gold minimum and kind 7 a flag index; for any other kind the value is
	 * dropped.
	 */
	public EventCondition(Vector thenBranch, Vector elseBranch, int value, byte kind) {
		ifTrue = thenBranch;
		ifFalse = elseBranch;
		super.opcode = 38;
		this.kind = kind;
		switch (kind) {
		case 5:
			minGold = value;
			break;
		case 7:
			switchIndex = value;
		}

	}

	/**
	 * Keeps only the branches and kind. The strings are not stored, so a kind matched in runBranch
	 * tests against operands that are still zero.
	 */
	public EventCondition(Vector thenBranch, Vector elseBranch, String dummy1, String dummy2, byte kind) {
		ifTrue = thenBranch;
		ifFalse = elseBranch;
		super.opcode = 38;
		this.kind = kind;
	}

	public final void runBranch(EventPage page) {
		switch (kind) {
		case 0:
			int size = RPGMIDlet.instance.inventory.itemSlots.size();

			for (int i = 0; i < size; ++i) {
				int[] entry;
				// Slot entries are int arrays: index 0 is matched against itemId and index 1 must
				// be strictly greater than threshold, so a threshold of 2 needs at least 3.
				if ((entry = (int[]) RPGMIDlet.instance.inventory.itemSlots.elementAt(i))[0] == itemId && entry[1] > threshold) {
					page.runCommands(ifTrue);
					return;
				}
			}

			page.runCommands(ifFalse);
			break;
		case 1:
			// Only heroes in the active party are checked; if the hero is absent, the else list
			// runs.
			for (int i = 0; i < RPGMIDlet.instance.party.activeHeroes.size(); ++i) {
				Character character;
				if ((character = (Character) RPGMIDlet.instance.party.activeHeroes.elementAt(i)).id == heroId && character.hasEquipped(equipmentId)) {
					page.runCommands(ifTrue);
					return;
				}
			}

			page.runCommands(ifFalse);
			break;
		case 2:
			for (int i = 0; i < RPGMIDlet.instance.party.activeHeroes.size(); ++i) {
				Character character;
				// The comparison is strict: with threshold 10, a hero at exactly 10 HP takes the
				// else list. The MP and EXP tests work the same way.
				if ((character = (Character) RPGMIDlet.instance.party.activeHeroes.elementAt(i)).id == heroId && character.getHp() > threshold) {
					page.runCommands(ifTrue);
					return;
				}
			}

			page.runCommands(ifFalse);
			break;
		case 3:
			for (int i = 0; i < RPGMIDlet.instance.party.activeHeroes.size(); ++i) {
				Character character;
				if ((character = (Character) RPGMIDlet.instance.party.activeHeroes.elementAt(i)).id == heroId && character.getMp() > threshold) {
					page.runCommands(ifTrue);
					return;
				}
			}

			page.runCommands(ifFalse);
			break;
		case 4:
			for (int i = 0; i < RPGMIDlet.instance.party.activeHeroes.size(); ++i) {
				Character character;
				if ((character = (Character) RPGMIDlet.instance.party.activeHeroes.elementAt(i)).id == heroId && character.getExp() > threshold) {
					page.runCommands(ifTrue);
					return;
				}
			}

			page.runCommands(ifFalse);
			break;
		case 5:
			// Unlike the stat tests, this one is inclusive, so gold equal to minGold passes.
			if (RPGMIDlet.instance.inventory.gold >= minGold) {
				page.runCommands(ifTrue);
			} else {
				page.runCommands(ifFalse);
			}
			break;
		case 7:
			if (GameScreen.instance.gameState.flags[switchIndex]) {
				page.runCommands(ifTrue);
			} else {
				page.runCommands(ifFalse);
			}
		}

	}
}
