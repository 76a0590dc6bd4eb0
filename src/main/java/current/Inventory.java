/*
 * Tracks the gold and two lists of owned stacks, items and equipment, each stack an int[2] of {id,
 * count}. Add and remove calls route by object type or by the first two digits of a code, find or
 * create the stack, then clamp the change with limits read from the definition that loadItem or
 * loadEquipment returns. Those loaders parse binary resources under /text/ and keep each result in
 * a per-inventory Hashtable, so repeat limit lookups skip parsing.
 */
package current;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.GameData;

public final class Inventory
{
	/**
	 * Elements are int[2] {id, count}; the find methods return these live arrays, so writes to
	 * them change the inventory.
	 */
	public Vector itemSlots ;               
	public Vector equipmentSlots;     
	
	public int gold;
	
	public Inventory()
	{
		itemSlots    = new Vector();
		equipmentSlots = new Vector();	
		
		gold       = 0;
	}
	
	/**
	 * Negative input is ignored; the total is clamped to GameData.maxGold, so 90 plus 20 with a
	 * cap of 100 leaves 100.
	 */
	public final void addGold(int goldToAdd) {

        if (goldToAdd >= 0) {

            gold += goldToAdd;
            if (gold > GameData.maxGold) {

                gold = GameData.maxGold;
            }
        }
    }

    /**
     * Negative input is ignored and the total floors at zero, so removing 30 from 20 leaves 0.
     */
    public final void removeGold(int goldToRemove) {

        if (goldToRemove >= 0) {

            gold -= goldToRemove;
            if (gold < 0) {

                gold = 0;
            }
        }
    }
   
	
	/**
	 * Adds to the inventory: an Item goes to the item list by id, an Equipment to the equipment
	 * list by id; other objects or non-positive amounts return 0.
	 */
	public final int addEntry(Object inventoryEntry, int amount)
	{
		int result = 0;
		
		if (amount > 0)
		{
			if (inventoryEntry instanceof current.Item)
			{
				result = this.addItemAmount(((current.Item)inventoryEntry).id, amount);
			}
			else if (inventoryEntry instanceof current.Equipment)
			{
				result = this.addEquipmentAmount(((current.Equipment)inventoryEntry).id, amount);
			}
		}
		
		return result;
	}
	
	public final int addByCode(int code, int amount)
	{
		int result = 0;
		
		if (amount > 0)
		{
			// The first two decimal digits choose the list, "11" for items and "12" for equipment,
			// anything else adds nothing; the code needs at least two characters or substring
			// throws.
			String codePrefix = String.valueOf(code).substring(0, 2);
            
			if (codePrefix.equals("11"))
			{			
				result = this.addItemAmount(code, amount);
            }
            else if (codePrefix.equals("12"))
            {            	 
            	result = this.addEquipmentAmount(code, amount);
            }
		}
		
		return result;
	}

	public final int addItemAmount(int itemId, int amount)
	{
		int result = 0;
		
		if (amount > 0)
		{
			current.Item inventoryEntry = this.loadItem(String.valueOf(itemId));
			// The item cap is the definition's maxStack; the equipment path uses its maxStack the
			// same way.
			short maxAmount = inventoryEntry.maxStack; 
			int[] slotData = this.findItemSlot(itemId);
			
			if (slotData == null)
			{
				// The new stack is appended before capping, so it stays listed even if the capped
				// amount comes out as zero.
				slotData = new int[]{itemId, 0};
				
				this.itemSlots.addElement(slotData);
			}
			
			// With a cap of 99 and 95 held, adding 10 becomes 4, the stack ends at 99 and 4 is
			// returned.
			if (slotData[1] + amount >= maxAmount)
			{
				amount = maxAmount - slotData[1];
			}
			
			slotData[1] += amount;
			result      =  amount;
		}
		
		return result;
	}
	
	public final int addEquipmentAmount(int equipmentId, int amount)
	{
		int result = 0;
		
		if (amount > 0)
		{
			current.Equipment inventoryEntry = this.loadEquipment(String.valueOf(equipmentId));
			short maxAmount = inventoryEntry.maxStack; 
			int[] slotData  = this.findEquipmentSlot(equipmentId);
			
			if (slotData == null)
			{
				slotData = new int[]{equipmentId, 0};
				
				this.equipmentSlots.addElement(slotData);
			}
			
			if (slotData[1] + amount >= maxAmount)
			{
				amount = maxAmount - slotData[1];
			}
			
			slotData[1] += amount;
			result      =  amount;
		}
		
		return result;
	}
	
	/**
	 * Same two-digit routing as addByCode; non-positive amounts stop here and return 0.
	 */
	public final int removeByCode(int code, int amount)
	{
		int result = 0;
		
		if (amount > 0)
		{
			String codePrefix = String.valueOf(code).substring(0, 2);    
			
			if (codePrefix.equals("11"))
			{			
				result = this.removeItemAmount(code, amount);
            }
            else if (codePrefix.equals("12"))
            {            	 
            	result = this.removeEquipmentAmount(code, amount);
            }
		}
		
		return result;
	}
	
	public final int removeItemAmount(int itemId, int amount)
	{
		int result = 0;
		int[] slotData = this.findItemSlot(itemId);
		
		if (slotData != null)
		{
			current.Item inventoryEntry = this.loadItem(String.valueOf(itemId));
			// The floor is minStack (for equipment too): with 10 held and a floor of 2,
			// removing 9 becomes 8, leaving 2 and returning 8.
			short minAmount = inventoryEntry.minStack; 
			
			if(slotData[1] - amount <= minAmount)
			{
				amount = Math.max(slotData[1] - minAmount, 0);
			}
			
			slotData[1] -= amount;
			result      =  amount;
			
			// The stack is dropped only once its count is zero or less, which flooring allows only
			// when the floor is zero or below.
			if (slotData[1] <= 0)
			{
				this.itemSlots.removeElement(slotData);
			}
		}
		
		return result;
	}
	
	public final int removeEquipmentAmount(int equipmentId, int amount)
	{
		int result = 0;
		int[] slotData = this.findEquipmentSlot(equipmentId);
		
		if (slotData != null)
		{
			current.Equipment inventoryEntry = this.loadEquipment(String.valueOf(equipmentId));
			short minAmount = inventoryEntry.minStack; 
			
			if(slotData[1] - amount <= minAmount)
			{
				amount = Math.max(slotData[1] - minAmount, 0);
			}
			
			slotData[1] -= amount;
			result      =  amount;
			
			if (slotData[1] <= 0)
			{
				this.equipmentSlots.removeElement(slotData);
			}
		}
		
		return result;
	}
	
	/**
	 * Linear scan returning the first matching stack, or null.
	 */
	public final int[] findItemSlot(int id)
	{
		int[] slot = null;
		int[] data;
		
		for(int i = 0; i < this.itemSlots.size(); i++)
		{
			data = (int[])this.itemSlots.elementAt(i);
			
			if (data[0] == id)
			{
				slot = data;
				break;
			}
		}
		
		return slot;
	}
	
	public final int[] findEquipmentSlot(int id)
	{
		int[] slot = null;
		int[] data;
		
		for(int i = 0; i < this.equipmentSlots.size(); i++)
		{
			data = (int[])this.equipmentSlots.elementAt(i);
			
			if (data[0] == id)
			{
				slot = data;
				break;
			}
		}
		
		return slot;
	}
	
	/**
	 * Moves slots whose equipment kind matches to the front in their existing order, the others
	 * following in theirs: [A kind 1, B kind 2, C kind 1] with kind 1 buffers [A, C], then A goes
	 * to index 0 and C to index 1, giving [A, C, B]. Kinds come from the game-wide data, not this
	 * inventory's cache.
	 */
	public final void sortEquipmentSlots(int kind)
	{
		int count     = this.equipmentSlots.size();
		Vector buffer = new Vector();
		
		for (int i = 0; i < count; i++)
		{
			int[] slot      = (int[])this.equipmentSlots.elementAt(i);
			current.Equipment equipment = RPGMIDlet.instance.inventory.getEquipment(slot[0]);
			
			if (equipment.kind == kind)
			{
				buffer.addElement(slot);
			}
		}
		
		count = buffer.size();
		
		for (int i = 0; i < count; i++)
		{
			this.equipmentSlots.removeElement(buffer.elementAt(i));
			this.equipmentSlots.insertElementAt(buffer.elementAt(i), i);
		}
	}
	
		//item and equipment data cache
	public Hashtable itemCache    = new Hashtable();
	public Hashtable equipmentCache = new Hashtable();
	
	public final current.Item getItem(int id)
	{
		return this.loadItem(String.valueOf(id));
	}
	
	/**
	 * A missing resource returns null uncached; an IOException during parsing also yields null
	 * without caching, so the next call tries the resource again.
	 */
	private current.Item loadItem(String file)
	{
		current.Item result;

        if (this.itemCache.containsKey(file))
        {
            result = (current.Item)this.itemCache.get(file);
        }
        else
        {
            InputStream inputStream = this.getClass().
								      		getResourceAsStream("/" + "text/" + file);
			
			if (inputStream == null)
			{
				return null;
			}
			
            DataInputStream dataStream = new DataInputStream(inputStream);
            
            result = null;
                       	
           	try
           	{
           		result = new current.Item(dataStream);
                this.itemCache.put(file, result);
           }
           catch(IOException e){}
		   finally
           {
               try
               {
                  dataStream.close();
               }
               catch( IOException e ){}
           }
           
        }

        return result;
	}
	
	public final Equipment getEquipment(int id)
	{
		return this.loadEquipment(String.valueOf(id));
	}
	
	/**
	 * Reads the same /text/<id> path as loadItem but parses Equipment into the separate
	 * equipmentCache, with the same failure rules.
	 */
	private Equipment loadEquipment(String file)
	{
		current.Equipment result;

        if (this.equipmentCache.containsKey(file))
        {
            result = (current.Equipment)this.equipmentCache.get(file);
        }
        else
        {
            InputStream inputStream = this.getClass().
								      		getResourceAsStream("/" + "text/" + file);
			
			if (inputStream == null)
			{
				return null;
			}
			
            DataInputStream dataStream = new DataInputStream(inputStream);
            
            result = null;
                       	
           	try
           	{
           		result = new current.Equipment(dataStream);
                this.equipmentCache.put(file, result);
           }
           catch(IOException e){}
		   finally
           {
               try
               {
                  dataStream.close();
               }
               catch( IOException e ){}
           }
           
        }
		return result;
	}
	
}
