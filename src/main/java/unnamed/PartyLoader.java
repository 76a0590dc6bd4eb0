/*
 * Reads a numbered party's binary resources from under /text/Party/. loadParty returns a Vector
 * holding an int array of enemy data followed by two strings. loadPartyEvents reads the matching
 * "e" resource, sets flags directly on BattleScene.instance and its enemies, and returns a list of
 * QuestCondition objects, each holding its parsed UnitActions. Because it indexes the scene's
 * enemies, the battle scene must already hold its enemies when it is called. Both methods return
 * null if anything is thrown, including when the resource is missing, since the null stream then
 * fails on its first read.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class PartyLoader {

	public final Vector loadParty(int partyId) {
		Vector resultData = new Vector();
		
		try {
			DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(
				new StringBuffer("/text/Party/").append(partyId).toString()));
			
			// Count first, then three ints per entry
			byte enemyCount = stream.readByte();
			// Index 0 holds the count and entry n fills indices 3n+1 to 3n+3: a count of 2 gives
			// length 7, with the second entry at 4..6. readByte is signed, so a stored count above
			// 127 is negative, and the array allocation then throws, making the method return
			// null.
			int[] enemyData = new int[enemyCount * 3 + 1];
			enemyData[0] = enemyCount;
			
			for (int i = 0; i < enemyCount; i++) {
				enemyData[i * 3 + 1] = stream.readInt();
				enemyData[i * 3 + 2] = stream.readInt();
				enemyData[i * 3 + 3] = stream.readInt();
			}
			
			// Callers read these by position: the int array first, then the two strings in file
			// order.
			resultData.addElement(enemyData);
			resultData.addElement(stream.readUTF());
			resultData.addElement(stream.readUTF());
			
			stream.close();
			return resultData;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public final Vector loadPartyEvents(int partyId) {
		Vector eventsList = new Vector();
		
		try {
			DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(
				new StringBuffer("/text/Party/").append(partyId).append("e").toString()));
			
			// The flag can only be switched on here, never cleared.
			boolean noFight = stream.readBoolean();
			if (noFight) {
				BattleScene.instance.showTextOnly = true;
			}
			
			// Per-index flags for the scene's enemies; both flags are always read
			int hideCount = stream.readInt();
			for (int i = 0; i < hideCount; i++) {
				// A zero or negative value means no flag bytes follow for this index. When there
				// are flags, indices at or beyond enemyCount still consume them, which keeps the
				// stream aligned.
				int hasFlags = stream.readInt();
				if (hasFlags > 0) {
					if (stream.readBoolean() && i < BattleScene.instance.enemyCount) {
						BattleScene.instance.enemies[i].animation.visible = false;
					}
					if (stream.readBoolean() && i < BattleScene.instance.enemyCount) {
						BattleScene.instance.enemies[i].immortal = true;
					}
				}
			}

			// Each condition is followed by its list of actions
			int conditionCount = stream.readInt();
			for (int condIdx = 0; condIdx < conditionCount; condIdx++) {
				// The five ints are passed to the constructor in the order they are stored.
				QuestCondition condition = new QuestCondition(
					stream.readInt(),
					stream.readInt(),
					stream.readInt(),
					stream.readInt(),
					stream.readInt()
				);
				
				int actionCount = stream.readInt();
				for (int actIdx = 0; actIdx < actionCount; actIdx++) {
					// The type byte selects which fields follow. A type with no case below, such
					// as 9 or 14, reads nothing more, so the next byte is taken as the following
					// action's type.
					byte actionType = stream.readByte();
					UnitActions action = new UnitActions(actionType);
					
					switch (actionType) {
						case 1:
							action.text = stream.readUTF();
							break;
							
						case 2:
							action.soundDisabled = stream.readBoolean();
							// The sound name is stored only when sound is not disabled.
							if (!action.soundDisabled) {
								action.soundName = stream.readUTF();
							}
							action.fadeOut = stream.readBoolean();
							action.fadeIn = stream.readBoolean();
							break;
							
						case 3:
							action.backgroundName = stream.readUTF();
							break;
							
						case 4:
							action.increasing = stream.readBoolean();
							action.mode = stream.readByte();
							action.step = stream.readInt();
							action.heroId = stream.readInt();
							break;
							
						case 5:
							action.increasing = stream.readBoolean();
							action.delay = stream.readInt();
							action.applyToAll = stream.readBoolean();
							if (!action.applyToAll) {
								action.heroId = stream.readInt();
							}
							break;
							
						case 6:
							action.increasing = stream.readBoolean();
							action.step = stream.readInt();
							action.applyToAll = stream.readBoolean();
							if (!action.applyToAll) {
								action.heroId = stream.readInt();
							}
							action.allowZero = stream.readBoolean();
							break;
							
						case 7:
							action.increasing = stream.readBoolean();
							action.step = stream.readInt();
							action.applyToAll = stream.readBoolean();
							if (!action.applyToAll) {
								action.heroId = stream.readInt();
							}
							break;
							
						case 8:
							action.enemyIndex = stream.readInt();
							action.monsterId = stream.readInt();
							break;
							
						case 10:
							action.increasing = stream.readBoolean();
							action.step = stream.readInt();
							action.applyToAll = stream.readBoolean();
							if (!action.applyToAll) {
								action.enemyIndex = stream.readInt();
							}
							break;
							
						case 11:
							action.increasing = stream.readBoolean();
							action.step = stream.readInt();
							action.applyToAll = stream.readBoolean();
							if (!action.applyToAll) {
								action.enemyIndex = stream.readInt();
							}
							break;
							
						case 12:
							action.increasing = stream.readBoolean();
							boolean hasCustomMessage = stream.readBoolean();
							if (hasCustomMessage) {
								action.label = stream.readUTF();
								action.heroId = stream.readInt();
							}
							break;
							
						case 13:
							action.increasing = stream.readBoolean();
							action.mode = stream.readByte();
							action.step = stream.readInt();
							action.enemyIndex = stream.readInt();
							break;
							
						case 15:
							action.enemyIndex = stream.readInt();
							break;
							
						case 16:
							action.increasing = stream.readBoolean();
							action.delay = stream.readInt();
							action.enemyIndex = stream.readInt();
							break;
							
						case 17:
							action.applyToAll = stream.readBoolean();
							if (!action.applyToAll) {
								action.heroId = stream.readInt();
							}
							break;
							
						case 18:
							action.applyToAll = stream.readBoolean();
							if (!action.applyToAll) {
								action.enemyIndex = stream.readInt();
							}
							break;
							
						case 19:
							action.heroId = stream.readInt();
							action.value = stream.readInt();
							break;
							
						case 20:
							action.frameWidth = stream.readInt();
							action.frameHeight = stream.readInt();
							action.frameCount = stream.readInt();
							action.posX = stream.readInt();
							// The vertical position is shifted by LayoutConstants.baseY while it
							// is read, so the stored value is relative to that base.
							action.posY = stream.readInt() + LayoutConstants.baseY;
							
							// The length is a signed byte, so at most 127 frames can be stored.
							int seqLength = stream.readByte();
							action.frameSequence = new int[seqLength];
							for (int k = 0; k < seqLength; k++) {
								action.frameSequence[k] = stream.readInt();
							}
							
							action.frameDelay = stream.readLong();
							action.spritePath = stream.readUTF();
							action.loop = stream.readBoolean();
							break;
							
						case 21:
							action.animDelay = stream.readLong();
							action.animSteps = stream.readInt();
							action.moveDistance = stream.readInt();
							break;
							
						case 22:
							// The enemy flag comes first. The ally flag is read only when there is
							// no enemy target. This gives targetType 1 for an enemy index, 0 for a
							// hero id and -1 for no target.
							boolean hasEnemyTarget = stream.readBoolean();
							if (hasEnemyTarget) {
								action.targetType = 1;
								action.enemyIndex = stream.readInt();
							} else {
								boolean hasAllyTarget = stream.readBoolean();
								if (hasAllyTarget) {
									action.targetType = 0;
									action.heroId = stream.readInt();
								} else {
									action.targetType = -1;
								}
							}
							
							// Only sub-type 1 carries an extra skill id; every other sub-type
							// reads nothing before the override value.
							action.actionType = stream.readByte();
							switch (action.actionType) {
								case 1:
									action.skillId = stream.readInt();
									break;
								default:
									break;
							}
							
							action.targetOverride = stream.readInt();
							action.useDirect = stream.readBoolean();
							break;
							
						default:
							break;
					}
					
					// The list is created only when the first action is added, so a condition with
					// an action count of zero keeps a null list.
					if (condition.actions == null) {
						condition.actions = new Vector();
					}
					condition.actions.addElement(action);
				}
				
				eventsList.addElement(condition);
			}

			stream.close();
			return eventsList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
