/*
 * Saves the party, inventory and game state into MIDP record stores and reads them back. Each hero
 * slot becomes its own record, written field by field through DataOutputStream. loadState and
 * verifySaveRecords read those records in exactly the same order, so a layout change must be made
 * in all three places. saveGame fills the main store, refreshUpdate fills the update store, and
 * copyTo clones the first seven records into the init store. Each store ends with a boolean marker
 * record that the check methods read. Stores are opened and closed around every step, with
 * System.gc between, and when a canvas is given, a centered bar image and a sprite-drawn line show
 * how far saving has gone.
 */
package unnamed;

import current.RPGMIDlet;
import current.Character;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Keeps no save data between calls except hasData; all persistent state lives in the record stores
 * and in the party and inventory of the RPGMIDlet singleton.
 */
public final class SaveManager {
    /**
     * Names of the stores; openOrCreateStore returns null for any name longer than 32 characters,
     * so these must stay within that.
     */
    private String initStoreName = "initrms";
    private String saveStoreName = "myRPG";
    private String updateStoreName = "uprms";
    /**
     * Set by writeStates for each slot as it is written: true when that slot held a hero. After
     * the loop it holds only the value from the last slot.
     */
    private boolean hasData = false;
    private GameCanvas canvas;
    private Graphics graphics;
    private Image barImage;
	private Image okBarImage;
    /**
     * Top-left corner of both bar images, chosen to center them on the screen; drawProgress draws
     * the sprite at an offset from here.
     */
    private int barX;
    private int barY;
    /**
     * Three-frame sprite: drawProgress paints frame 0 at the left end of the line, frame 2 at the
     * right end and frame 1 in between.
     */
    private Sprite progressSprite;
    
    /**
     * Leaves canvas, graphics and images null, so on such an instance only calls with showProgress
     * false avoid drawing.
     */
    SaveManager() {
    }
    
    /**
     * Loads both bar images and cuts the orange strip into three equal-width frames; an
     * IOException while loading is ignored.
     */
    SaveManager(GameCanvas canvas, Graphics graphics) {
        this.graphics = graphics;
        this.canvas = canvas;
        try {
            this.barImage = Image.createImage("/images/system/info_savebar.png");
			this.okBarImage = Image.createImage("/images/system/info_savebar_ok.png");
			Image barFrames = Image.createImage("/images/system/info_bar_orange.png");
            this.progressSprite = new Sprite(barFrames, barFrames.getWidth() / 3, barFrames.getHeight());
        } catch (IOException e) {
        }
        // Centering example: if the screen is 240 wide and the bar 200 wide, barX is (240 - 200) /
        // 2 = 20.
        this.barX = (Screen.screenWidth - this.barImage.getWidth()) / 2;
        this.barY = (Screen.screenHeight - this.barImage.getHeight()) / 2;
    }

    // records 1-6: party members, 7: inventory, 8: player data, 9: flags, 10: slots, 11+: self-switch tables
    final void saveGame(GameData data, byte[] playerData, boolean placeholder, boolean showProgress) {
        try {
            // Records 1 to 6, and then 7, are written first; each of those calls opens and closes
            // the store itself before this method opens it for records 8 and up.
            this.writeStates(this.saveStoreName);
            this.writeGlobalState(this.saveStoreName);
            // If opening fails this is null, and records 8 onward are skipped, including the
            // self-switch tables, but the pause and the marker below still run.
            RecordStore recordStore = openOrCreateStore(this.saveStoreName);
            if (showProgress) {
                this.graphics.drawImage(this.barImage, this.barX, this.barY, 0);
                this.canvas.flushGraphics();
            }

            try {
                if (recordStore != null) {
                    if (showProgress) {
                        // Progress values are pixel widths of the line: with gameRecordCount 20,
                        // the three steps draw 100 / 20 = 5, then 10, then 15 pixels.
                        this.drawProgress(100 / GameData.gameRecordCount, this.barX, this.barY);
                    }

                    // Record 8 is the caller's byte array as given, with no framing.
                    writeRecord(recordStore, playerData, 8);
                    byte[] flagData = new byte[data.flags.length];
                    if (showProgress) {
                        this.drawProgress(200 / GameData.gameRecordCount, this.barX, this.barY);
                    }

                    // flags are stored inverted: set -> 0, clear -> 1
                    for (int i = 0; i < data.flags.length; ++i) {
                        if (data.flags[i]) {
                            flagData[i] = 0;
                        } else {
                            flagData[i] = 1;
                        }
                    }

                    writeRecord(recordStore, flagData, 9);
                    // Four bytes per slot int.
                    byte[] slotData = new byte[4 * data.slots.length];
                    if (showProgress) {
                        this.drawProgress(300 / GameData.gameRecordCount, this.barX, this.barY);
                    }

                    for (int i = 0; i < data.slots.length; ++i) {
                        // Big-endian: the shift binds tighter than &, so 0x01020304 becomes the
                        // bytes 1, 2, 3, 4, and -1 becomes four bytes of 0xFF.
                        slotData[0 + i * 4] = (byte)(255 & data.slots[i] >> 24);
                        slotData[1 + i * 4] = (byte)(255 & data.slots[i] >> 16);
                        slotData[2 + i * 4] = (byte)(255 & data.slots[i] >> 8);
                        slotData[3 + i * 4] = (byte)(255 & data.slots[i]);
                    }

                    writeRecord(recordStore, slotData, 10);
                    // Closed so that the self-switch writes start on a freshly opened store, after
                    // a gc.
                    closeStore(recordStore);
                    System.gc();
                    int savedCount = 0;
                    RecordStore itemStore = openOrCreateStore(this.saveStoreName);

                    for (int i = 0; i < data.selfSwitchMapIds.length; ++i) {
                        // reopen the store every 10 entries to release memory
                        if (i % 10 == 0) {
                            // At i = 0 this closes the store opened just above and reopens it,
                            // which leaves things as they were.
                            closeStore(itemStore);
                            System.gc();
                            itemStore = openOrCreateStore(this.saveStoreName);
                        }

                        byte[] selfSwitches = data.getSelfSwitches(data.selfSwitchMapIds[i]);
                        if (showProgress) {
                            // The bar starts four steps in, for the records already written, and
                            // is capped at 100. With gameRecordCount 20, i = 0 draws 100 * 4 / 20
                            // = 20 pixels, and every i from 16 on draws 100.
                            this.drawProgress(100 * Math.min(i + 4, GameData.gameRecordCount) / GameData.gameRecordCount, this.barX, this.barY);
                        }

                        // Only non-null tables are written, at 11 + savedCount, so their ids stay
                        // consecutive. A skipped map id shifts every later table down, and the
                        // record id then no longer equals the index into selfSwitchMapIds.
                        if (selfSwitches != null) {
                            writeRecord(itemStore, selfSwitches, savedCount + 11);
                            savedCount++;
                        }
                    }

                    closeStore(itemStore);
                    System.gc();
                }

                // An interrupt only ends the half-second wait; the marker below is still written.
                Thread.sleep(500L);
            } catch (InterruptedException e) {
            }

            // The marker id is 7 + gameRecordCount + 1, the same number checkSaveStore uses for
            // both the record count and the flag; with gameRecordCount 20 that is record 28.
            // Passing placeholder true makes checkSaveStore(true) report no save.
            RecordStore flagStore = openOrCreateStore(this.saveStoreName);
            this.writeFlag(flagStore, 7 + GameData.gameRecordCount + 1, placeholder);
            closeStore(flagStore);
        } catch (Exception e) {
        }

        // Every exception above is swallowed, so this read-back is the only check. The
        // confirmation image appears and a key is awaited only when all six party records match
        // the live heroes.
        if (showProgress && this.verifySaveRecords()) {
            this.graphics.drawImage(this.okBarImage, this.barX, this.barY, 0); //"저장이 완료 되었습니다."
            this.canvas.flushGraphics();
			Screen.waitForKey(this.canvas, 0);
        }

    }

    // checks that the saved party records match the current party
    private boolean verifySaveRecords() {
		// Reads records 1 to 6 in the layout writeStates uses and compares each stored field with
		// the hero found by the stored id, returning false at the first difference.
		ByteArrayInputStream byteStream = null;
		DataInputStream dataStream = null;
		// If there is no save store this is null; getRecord then throws, the catch handles it, and
		// the result is false.
		RecordStore recordStore = this.openSaveStore();
		try
		{
			for(int recordId = 1; recordId < 7; ++recordId) {
				byte[] record = recordStore.getRecord(recordId);
				byteStream = new ByteArrayInputStream(record);
                dataStream = new DataInputStream(byteStream);
				
				// A false leading boolean marks an empty slot; that record holds nothing more and
				// passes without checks.
				if (dataStream.readBoolean()) 
				{
					int memberId = dataStream.readInt();
					// Heroes are looked up by their stored id here, while loadState matches
					// records to heroes by position.
					Character statusInfo = RPGMIDlet.instance.party.getHero(memberId);
					// These reads follow the writes in writeStates field for field, since the
					// record carries no field names; the id itself is not compared, because it
					// chose the hero.
					int value = dataStream.readInt();
					if (statusInfo.getLevel() != value)
						return false;

					value = dataStream.readInt();
					if (statusInfo.getNextExp() != value)
						return false;

					value = dataStream.readInt();
					if (statusInfo.getAgility() != value)
						return false;

					value = dataStream.readInt();
					if (statusInfo.getBaseMaxHp() != value)
						return false;

					value = dataStream.readInt();
					if (statusInfo.getBaseMaxMp() != value)
						return false;

					value = dataStream.readInt();
					if (statusInfo.getBaseStrength() != value)
						return false;

					value = dataStream.readInt();
					if (statusInfo.getBaseConstitution() != value)
						return false;

					value = dataStream.readInt();
					if (statusInfo.getWisdom() != value)
						return false;

					value = dataStream.readInt();
					if (statusInfo.getBaseAccuracy() != value)
						return false;

					value = dataStream.readInt();
					if (statusInfo.getBaseEvasion() != value)
						return false;

					value = dataStream.readInt();
					if (statusInfo.getBaseMagicAttack() != value)
						return false;

					value = dataStream.readInt();
					if (statusInfo.getExp() != value)
						return false;

					value = dataStream.readInt();
					if (statusInfo.getHp() != value)
						return false;

					value = dataStream.readInt();
					if (statusInfo.getMp() != value)
						return false;

					value = dataStream.readInt();
					if (statusInfo.getBaseAttack() != value)
						return false;

					value = dataStream.readInt();
					if (statusInfo.getBaseDefense() != value)
						return false;

					value = dataStream.readInt();
					if (statusInfo.getBaseMagicDefense() != value)
						return false;

					value = dataStream.readInt();
					if (statusInfo.getCritRate() != value)
						return false;

					value = dataStream.readInt();
					if (statusInfo.getGold() != value)
						return false;

					value = dataStream.readInt();
					if (statusInfo.getDropItemId() != value)
						return false;

					// Enabled is stored as the int 1 or 0.
					value = dataStream.readInt();
					if (statusInfo.isEnabled()) 
					{
						if (value != 1) 
						{
							return false;
						}
					} 
					else if (value != 0) 
					{
						return false;
					}

					// Counts come from the record, so a stored count larger than the hero's
					// equipment array or skill list throws, and the catch turns that into false.
					int count = dataStream.readInt();
					int[] equipmentIds = statusInfo.getEquipmentIds();

					int i;
					for(i = 0; i < count; ++i) 
					{
						if (equipmentIds[i] != dataStream.readInt()) 
						{
							return false;
						}
					}

					count = dataStream.readInt();
					Vector skills = statusInfo.getSkills();

					for(i = 0; i < count; ++i) 
					{
						// Skills must match as strings, in the same order.
						if (!((String)skills.elementAt(i)).equals(dataStream.readUTF())) 
						{
							return false;
						}
					}
				}

				// Streams are closed here after a full record; on an exception the catch closes
				// whichever were opened last.
				dataStream.close();
				byteStream.close();
			}

			return true;
		}
		catch (Exception e)
		{
			try 
			{
				if (dataStream != null) {
					dataStream.close();
				}
				if (byteStream != null) {
					byteStream.close();
				}
			}
			catch (IOException e1) 
			{
            }
			return false;
        }
		finally
		{
			// Runs on every path, including each early return of false, so the store is always
			// released.
			closeStore(recordStore);
		}
    }

    //플레이어의 정보를 저장한다.
    private void writeStates(String storeName) {
        // Writes one record per party slot, ids 1 to 6, into the named store; slots past the end
        // of heroes get a record holding only false. Any exception stops the remaining slots
        // without notice.
        ByteArrayOutputStream outputStream = null;
        DataOutputStream dataOutputStream = null;
        int level = 0;
        int nextExp = 0;
        int agility = 0;
        int baseMaxHp = 0;
        int baseMaxMp = 0;
        int baseStrength = 0;
        int baseConstitution = 0;
        int wisdom = 0;
        int baseAccuracy = 0;
        int baseEvasion = 0;
        int baseMagicAttack = 0;
        int id = 0;
        int exp = 0;
        int hp = 0;
        int mp = 0;
        int baseAttack = 0;
        int baseDefense = 0;
        int baseMagicDefense = 0;
        int critRate = 0;
        int gold = 0;
        int dropItemId = 0;
        // The order of heroes at save time decides which hero lands in which record.
        Vector<Character> heroes = RPGMIDlet.instance.party.heroes;
        try {
            for (int recordId = 1; recordId < 7; ++recordId) {
                // The store is opened, written and closed for each slot, with a gc after each,
                // rather than held open across all six.
                RecordStore recordStore = openOrCreateStore(storeName);
                outputStream = new ByteArrayOutputStream();
                dataOutputStream = new DataOutputStream(outputStream);
                Character statusInfo = null;
                if (recordId - 1 < heroes.size()) {
                    statusInfo = heroes.elementAt(recordId - 1);
                }
                if (statusInfo != null) {
                    this.hasData = true;
                    // Each of the 21 numeric fields is clamped to zero when negative before it is
                    // written, so an hp of -3 is saved as 0.
                    if ((id = statusInfo.id) < 0) {
                        id = 0;
                    }
                    if ((level = statusInfo.getLevel()) < 0) {
                        level = 0;
                    }
                    if ((nextExp = statusInfo.getNextExp()) < 0) {
                        nextExp = 0;
                    }
                    if ((agility = statusInfo.getAgility()) < 0) {
                        agility = 0;
                    }
                    if ((baseMaxHp = statusInfo.getBaseMaxHp()) < 0) {
                        baseMaxHp = 0;
                    }
                    if ((baseMaxMp = statusInfo.getBaseMaxMp()) < 0) {
                        baseMaxMp = 0;
                    }
                    if ((baseStrength = statusInfo.getBaseStrength()) < 0) {
                        baseStrength = 0;
                    }
                    if ((baseConstitution = statusInfo.getBaseConstitution()) < 0) {
                        baseConstitution = 0;
                    }
                    if ((wisdom = statusInfo.getWisdom()) < 0) {
                        wisdom = 0;
                    }
                    if ((baseAccuracy = statusInfo.getBaseAccuracy()) < 0) {
                        baseAccuracy = 0;
                    }
                    if ((baseEvasion = statusInfo.getBaseEvasion()) < 0) {
                        baseEvasion = 0;
                    }
                    if ((baseMagicAttack = statusInfo.getBaseMagicAttack()) < 0) {
                        baseMagicAttack = 0;
                    }
                    if ((exp = statusInfo.getExp()) < 0) {
                        exp = 0;
                    }
                    if ((hp = statusInfo.getHp()) < 0) {
                        hp = 0;
                    }
                    if ((mp = statusInfo.getMp()) < 0) {
                        mp = 0;
                    }
                    if ((baseAttack = statusInfo.getBaseAttack()) < 0) {
                        baseAttack = 0;
                    }
                    if ((baseDefense = statusInfo.getBaseDefense()) < 0) {
                        baseDefense = 0;
                    }
                    if ((baseMagicDefense = statusInfo.getBaseMagicDefense()) < 0) {
                        baseMagicDefense = 0;
                    }
                    if ((critRate = statusInfo.getCritRate()) < 0) {
                        critRate = 0;
                    }
                    if ((gold = statusInfo.getGold()) < 0) {
                        gold = 0;
                    }
                    if ((dropItemId = statusInfo.getDropItemId()) < 0) {
                        dropItemId = 0;
                    }
                    // Layout: the boolean, 21 ints from id to dropItemId, enabled as 1 or 0, an
                    // equipment count and the ids, then a skill count and the UTF names.
                    dataOutputStream.writeBoolean(this.hasData);
                    dataOutputStream.writeInt(id);
                    dataOutputStream.writeInt(level);
                    dataOutputStream.writeInt(nextExp);
                    dataOutputStream.writeInt(agility);
                    dataOutputStream.writeInt(baseMaxHp);
                    dataOutputStream.writeInt(baseMaxMp);
                    dataOutputStream.writeInt(baseStrength);
                    dataOutputStream.writeInt(baseConstitution);
                    dataOutputStream.writeInt(wisdom);
                    dataOutputStream.writeInt(baseAccuracy);
                    dataOutputStream.writeInt(baseEvasion);
                    dataOutputStream.writeInt(baseMagicAttack);
                    dataOutputStream.writeInt(exp);
                    dataOutputStream.writeInt(hp);
                    dataOutputStream.writeInt(mp);
                    dataOutputStream.writeInt(baseAttack);
                    dataOutputStream.writeInt(baseDefense);
                    dataOutputStream.writeInt(baseMagicDefense);
                    dataOutputStream.writeInt(critRate);
                    dataOutputStream.writeInt(gold);
                    dataOutputStream.writeInt(dropItemId);
                    dataOutputStream.writeInt(statusInfo.isEnabled() ? 1 : 0);
                    // The count is always written as 5 and exactly five ids follow, so
                    // getEquipmentIds must return at least five entries.
                    dataOutputStream.writeInt(5);
                    int[] equipmentIds = statusInfo.getEquipmentIds();
                    for (int i = 0; i < 5; ++i) {
                        dataOutputStream.writeInt(equipmentIds[i]);
                    }
                    int skillCount = statusInfo.getSkills().size();
                    dataOutputStream.writeInt(skillCount);
                    for (int i = 0; i < skillCount; ++i) {
                        dataOutputStream.writeUTF((String)statusInfo.getSkills().elementAt(i));
                    }
                    dataOutputStream.flush();
                } else {
                    this.hasData = false;
                    dataOutputStream.writeBoolean(this.hasData);
                    dataOutputStream.flush();
                }
                byte[] data = outputStream.toByteArray();
                // On an empty store the first pass appends record 1, the next record 2, and so on,
                // so the ids line up with recordId.
                SaveManager.writeRecord(recordStore, data, recordId);
                dataOutputStream.close();
                outputStream.close();
                SaveManager.closeStore(recordStore);
                System.gc();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes a one-byte boolean record at recordId into a store the caller opened and still owns;
     * the store is not closed here, and write errors are ignored.
     */
    private void writeFlag(RecordStore recordStore, int recordId, boolean flag) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(outputStream);

        try {
            dataOutputStream.writeBoolean(flag);
            byte[] data = outputStream.toByteArray();
            writeRecord(recordStore, data, recordId);
            dataOutputStream.close();
            outputStream.close();
        } catch (IOException e) {
        }

    }

    //게임 상태 및 아이템을 저장한다.
    private void writeGlobalState(String storeName) {
        // Record 7 holds gold, clamped at zero, then the item slots and the equipment slots. Each
        // list is a count followed by two ints per entry, taken from elements [0] and [1] of each
        // int[].
        RecordStore recordStore = openOrCreateStore(storeName);
        ByteArrayOutputStream outputStream = null;
        DataOutputStream dataOutputStream = null;
        byte[] data = null;
        int equipmentCount = 0;
        int itemCount = 0;
        int gold = 0;
        try {
            outputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(outputStream);
            gold = RPGMIDlet.instance.inventory.gold;
            if (gold < 0) {
                gold = 0;
            }
            dataOutputStream.writeInt(gold);
            itemCount = RPGMIDlet.instance.inventory.itemSlots.size();
            dataOutputStream.writeInt(itemCount);
            for (int i = 0; i < itemCount; ++i) {
                int[] itemInfo = (int[])RPGMIDlet.instance.inventory.itemSlots.elementAt(i);
                dataOutputStream.writeInt(itemInfo[0]);
                dataOutputStream.writeInt(itemInfo[1]);
            }
            equipmentCount = RPGMIDlet.instance.inventory.equipmentSlots.size();
            dataOutputStream.writeInt(equipmentCount);
            for (int i = 0; i < equipmentCount; ++i) {
                int[] itemInfo = (int[])RPGMIDlet.instance.inventory.equipmentSlots.elementAt(i);
                dataOutputStream.writeInt(itemInfo[0]);
                dataOutputStream.writeInt(itemInfo[1]);
            }
            data = outputStream.toByteArray();
            SaveManager.writeRecord(recordStore, data, 7);
            dataOutputStream.close();
            outputStream.close();
        } catch (Exception e) {}
        // Closed outside the try, so the store is released even when writing throws.
        SaveManager.closeStore(recordStore);
    }

    //데이터(상태/핵심정보)를 읽음.
    final void loadState(RecordStore recordStore) {
        // Reads back what writeStates and writeGlobalState produced, from a store the caller
        // opened, and closes it after a complete read. An exception stops the read partway,
        // leaving the party and inventory partly restored.
        try {
            byte[] data = null;
            ByteArrayInputStream inputStream = null;
            DataInputStream dataInputStream = null;
            // activeHeroes is emptied first and rebuilt by refreshActive once all six slots are
            // read.
            RPGMIDlet.instance.party.activeHeroes.removeAllElements();
            for (int recordId = 1; recordId < 7; ++recordId) {
                data = recordStore.getRecord(recordId);
                inputStream = new ByteArrayInputStream(data);
                dataInputStream = new DataInputStream(inputStream);
                Character statusInfo = null;
                if (recordId - 1 < RPGMIDlet.instance.party.heroes.size()) {
                    // Records map to heroes by position: record n fills the hero at index n - 1,
                    // and that hero's id is overwritten with the stored one.
                    statusInfo = (Character)RPGMIDlet.instance.party.heroes.elementAt(recordId - 1);
                }
                Vector<String> skills = new Vector();
                // An empty slot leaves its hero untouched.
                if (dataInputStream.readBoolean()) {
                    statusInfo.id = dataInputStream.readInt();
                    statusInfo.setLevel(dataInputStream.readInt());
                    statusInfo.setNextExp(dataInputStream.readInt());
                    statusInfo.setAgility(dataInputStream.readInt());
                    statusInfo.setBaseMaxHp(dataInputStream.readInt());
                    statusInfo.setBaseMaxMp(dataInputStream.readInt());
                    statusInfo.setBaseStrength(dataInputStream.readInt());
                    statusInfo.setBaseConstitution(dataInputStream.readInt());
                    statusInfo.setWisdom(dataInputStream.readInt());
                    statusInfo.setBaseAccuracy(dataInputStream.readInt());
                    statusInfo.setBaseEvasion(dataInputStream.readInt());
                    statusInfo.setBaseMagicAttack(dataInputStream.readInt());
                    statusInfo.setExp(dataInputStream.readInt());
                    statusInfo.setHp(dataInputStream.readInt());
                    statusInfo.setMp(dataInputStream.readInt());
                    statusInfo.setBaseAttack(dataInputStream.readInt());
                    statusInfo.setBaseDefense(dataInputStream.readInt());
                    statusInfo.setBaseMagicDefense(dataInputStream.readInt());
                    statusInfo.setCritRate(dataInputStream.readInt());
                    statusInfo.setGold(dataInputStream.readInt());
                    // dropItemId is stored but not restored
                    dataInputStream.readInt();
                    if (dataInputStream.readInt() == 1) {
                        statusInfo.setEnabled(true);
                    } else {
                        statusInfo.setEnabled(false);
                    }
                    // Equipment is set by index, from 0 up to the stored count, which writeStates
                    // always writes as 5.
                    int equipmentCount = dataInputStream.readInt();
                    for (int i = 0; i < equipmentCount; ++i) {
                        statusInfo.setEquipment(i, dataInputStream.readInt());
                    }
                    int skillCount = dataInputStream.readInt();
                    for (int i = 0; i < skillCount; ++i) {
                        skills.addElement(dataInputStream.readUTF());
                    }
                    // The skill list is replaced with a new Vector, not merged with the old one.
                    statusInfo.setSkills(skills);
                }
                dataInputStream.close();
                inputStream.close();
            }
            RPGMIDlet.instance.party.refreshActive();
            data = recordStore.getRecord(7);
            inputStream = new ByteArrayInputStream(data);
            dataInputStream = new DataInputStream(inputStream);
            RPGMIDlet.instance.inventory.gold = dataInputStream.readInt();
            Vector<int[]> items = new Vector();
            int count = dataInputStream.readInt();
            for (int i = 0; i < count; ++i) {
                // Array initializers evaluate left to right, so each pair is read in the order it
                // was written.
                int[] itemInfo = new int[]{dataInputStream.readInt(), dataInputStream.readInt()};
                items.addElement(itemInfo);
            }
            // Both inventory vectors are replaced as a whole.
            RPGMIDlet.instance.inventory.itemSlots = items;
            Vector<int[]> equipment = new Vector();
            count = dataInputStream.readInt();
            for (int i = 0; i < count; ++i) {
                int[] itemInfo = new int[]{dataInputStream.readInt(), dataInputStream.readInt()};
                equipment.addElement(itemInfo);
            }
            RPGMIDlet.instance.inventory.equipmentSlots = equipment;
            dataInputStream.close();
            inputStream.close();
            SaveManager.closeStore(recordStore);
        } catch (Exception e) {}
    }

    final boolean refreshUpdate(boolean placeholder, boolean showProgress) {
        // Opening with create makes sure the update store exists; writeStates and writeGlobalState
        // then open it again on their own.
        RecordStore recordStore = openOrCreateStore(this.updateStoreName);
        if (showProgress) {
            this.graphics.drawImage(this.barImage, this.barX, this.barY, 0);
            this.canvas.flushGraphics();
        }
        try {
            if (recordStore != null) {
                // Closed at once; only the fact that it opened matters here.
                SaveManager.closeStore(recordStore);
                this.writeStates(this.updateStoreName);
                if (showProgress) {
                    // Fixed widths: 70 pixels after the party records and 100 after record 7.
                    this.drawProgress(70, this.barX, this.barY);
                }
                this.writeGlobalState(this.updateStoreName);
                if (showProgress) {
                    this.drawProgress(100, this.barX, this.barY);
                }
                RecordStore flagStore = openOrCreateStore(this.updateStoreName);
                // The marker goes in record 8, right after the seven data records, where
                // checkUpdateStore reads it.
                this.writeFlag(flagStore, 8, placeholder);
                SaveManager.closeStore(flagStore);
            }
        } catch (Exception e) {
        }
        // Returns false on every path.
        return false;
    }

    /**
     * Copies records 1 to 7 of the given store into the init store and adds the marker at record
     * 8; the given store is closed here.
     */
    final boolean copyTo(RecordStore recordStore, boolean placeholder) {
        // All seven records are buffered first, because the source store is closed before the
        // target is opened.
        Vector<byte[]> recordData = new Vector();
        try {
            for (int recordId = 1; recordId <= 7; ++recordId) {
                byte[] record = recordStore.getRecord(recordId);
                recordData.addElement(record);
            }
            recordStore.closeRecordStore();
            recordStore = openOrCreateStore(this.initStoreName);
            for (int recordId = 1; recordId <= 7; ++recordId) {
                byte[] record = recordData.elementAt(recordId - 1);
                SaveManager.writeRecord(recordStore, record, recordId);
            }
            this.writeFlag(recordStore, 8, placeholder);
            recordStore.closeRecordStore();
        } catch (RecordStoreNotFoundException e) {
            // RecordStoreNotFoundException is a subclass of RecordStoreException, so both catches
            // give false.
            return false;
        } catch (RecordStoreException e) {
            return false;
        }
        return true;
    }

    /**
     * Replaces a record in place when its id already exists, and appends otherwise. An append uses
     * the store's next id, so the data lands at recordId only if recordId is exactly one past the
     * current records; with 9 records, id 10 appends as 10. Every failure is ignored, so callers
     * cannot tell whether the write happened.
     */
    private static void writeRecord(RecordStore recordStore, byte[] recordData, int recordId) {
        try {
            if (recordId > recordStore.getNumRecords()) {
                recordStore.addRecord(recordData, 0, recordData.length);
            } else {
                recordStore.setRecord(recordId, recordData, 0, recordData.length);
            }
        } catch (RecordStoreNotOpenException e) {
        } catch (RecordStoreFullException e) {
        } catch (RecordStoreException e) {
        } catch (Exception e) {}
    }

    /**
     * Opens the init store only if it is listed, without creating it, and returns null when it is
     * absent or on any store error. The caller must close it.
     */
    final RecordStore openInitStore() {
        RecordStore recordStore = null;
        try {
            if (SaveManager.storeExists(this.initStoreName)) {
                recordStore = RecordStore.openRecordStore(this.initStoreName, false);
            }
        } catch (RecordStoreFullException e) {
            recordStore = null;
        } catch (RecordStoreNotFoundException e) {
            recordStore = null;
        } catch (RecordStoreException e) {
            recordStore = null;
        }
        return recordStore;
    }

    /**
     * Same as openInitStore, for the main save store.
     */
    final RecordStore openSaveStore() {
        RecordStore recordStore = null;
        try {
            if (SaveManager.storeExists(this.saveStoreName)) {
                recordStore = RecordStore.openRecordStore(this.saveStoreName, false);
            }
        } catch (RecordStoreFullException e) {
            recordStore = null;
        } catch (RecordStoreNotFoundException e) {
            recordStore = null;
        } catch (RecordStoreException e) {
            recordStore = null;
        }
        return recordStore;
    }

    /**
     * Same as openInitStore, for the update store.
     */
    final RecordStore openUpdateStore() {
        RecordStore recordStore = null;
        try {
            if (SaveManager.storeExists(this.updateStoreName)) {
                recordStore = RecordStore.openRecordStore(this.updateStoreName, false);
            }
        } catch (RecordStoreFullException e) {
            recordStore = null;
        } catch (RecordStoreNotFoundException e) {
            recordStore = null;
        } catch (RecordStoreException e) {
            recordStore = null;
        }
        return recordStore;
    }

    /**
     * Paints progressValue copies of the sprite one pixel apart, starting at (x + 7, y + 15), then
     * flushes once. Each call repaints from the left, so a longer line covers a shorter one. For 5
     * the frames are 0, 1, 1, 1, 2; for 1 only frame 0 is drawn, since the first test wins.
     */
    private void drawProgress(int progressValue, int x, int y) {
        for (int i = 0; i < progressValue; ++i) {
            if (i == 0) {
                this.progressSprite.setFrame(0);
            } else if (i == progressValue - 1) {
                this.progressSprite.setFrame(2);
            } else {
                this.progressSprite.setFrame(1);
            }
            this.progressSprite.setPosition(x + 7 + i, y + 15);
            this.progressSprite.paint(this.graphics);
        }
        this.canvas.flushGraphics();
    }

    /**
     * Creates the store if it is missing; a name over 32 characters, the MIDP limit, returns null
     * without an attempt.
     */
    private static RecordStore openOrCreateStore(String name) {
        RecordStore recordStore = null;
        if (name.length() > 32) {
            return null;
        }
        try {
            // Auth mode 1 is RecordStore.AUTHMODE_ANY, and writable is false: other suites may
            // read the store but not write to it.
            recordStore = RecordStore.openRecordStore(name, true, 1, false);
        } catch (RecordStoreFullException e) {
            recordStore = null;
        } catch (RecordStoreNotFoundException e) {
            recordStore = null;
        } catch (RecordStoreException e) {
            recordStore = null;
        }
        return recordStore;
    }

    /**
     * MIDP counts opens per store, so each open in this class is matched by one close here. Null
     * is accepted, and errors are ignored.
     */
    public static void closeStore(RecordStore recordStore) {
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (RecordStoreNotOpenException e) {
        } catch (RecordStoreException e) {}
    }

    /**
     * listRecordStores returns null when the suite has no stores, and that counts as not found.
     */
    private static boolean storeExists(String name) {
        boolean exists = false;
        String[] storeNames = RecordStore.listRecordStores();
        if (storeNames != null) {
            for (int i = 0; i < storeNames.length; ++i) {
                if (!storeNames[i].equals(name)) continue;
                exists = true;
                break;
            }
        }
        return exists;
    }

    final boolean checkInitStore(boolean realOnly) {
        // Reports whether the init store holds at least the seven data records plus the marker at
        // record 8. With realOnly, a store whose marker reads true counts as absent.
        RecordStore recordStore = this.openInitStore();
        boolean found = false;
        if (recordStore != null) {
            try {
                int numRecords = recordStore.getNumRecords();
                if (numRecords >= 8) {
                    if (realOnly) {
                        // readFlag gives false when the record can't be read, so an unreadable
                        // marker still counts as found here.
                        if (!SaveManager.readFlag(recordStore, 8)) {
                            found = true;
                        }
                    } else {
                        found = true;
                    }
                }
            } catch (RecordStoreNotOpenException e) {
                found = false;
            }
            SaveManager.closeStore(recordStore);
        }
        return found;
    }

    final boolean checkSaveStore(boolean realOnly) {
        RecordStore recordStore = this.openSaveStore();
        boolean found = false;
        if (recordStore != null) {
            try {
                int numRecords = recordStore.getNumRecords();
                // The threshold equals the marker id saveGame writes: with gameRecordCount 20 the
                // store needs at least 28 records.
                if (numRecords >= 7 + GameData.gameRecordCount + 1) {
                    if (realOnly) {
                        if (!SaveManager.readFlag(recordStore, 7 + GameData.gameRecordCount + 1)) {
                            found = true;
                        }
                    } else {
                        found = true;
                    }
                }
            } catch (RecordStoreNotOpenException e) {
                found = false;
            }
            SaveManager.closeStore(recordStore);
        }
        return found;
    }

    final boolean checkUpdateStore(boolean realOnly) {
        // Same test as checkInitStore, on the update store; any exception gives false.
        RecordStore recordStore = this.openUpdateStore();
        boolean found = false;
        if (recordStore != null) {
            try {
                int numRecords = recordStore.getNumRecords();
                if (numRecords >= 8) {
                    if (realOnly) {
                        if (!SaveManager.readFlag(recordStore, 8)) {
                            found = true;
                        }
                    } else {
                        found = true;
                    }
                }
            } catch (Exception e) {
                found = false;
            }
            SaveManager.closeStore(recordStore);
        }
        return found;
    }

    /**
     * Reads the leading boolean of a record; every read error returns false, the same result as a
     * stored false.
     */
    private static boolean readFlag(RecordStore recordStore, int recordId) {
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        boolean flag = false;
        try {
            byteArrayInputStream = new ByteArrayInputStream(recordStore.getRecord(recordId));
            dataInputStream = new DataInputStream(byteArrayInputStream);
            flag = dataInputStream.readBoolean();
        } catch (RecordStoreNotOpenException e) {
            flag = false;
        } catch (InvalidRecordIDException e) {
            flag = false;
        } catch (RecordStoreException e) {
            flag = false;
        } catch (IOException e) {
            flag = false;
        }
        return flag;
    }
}
