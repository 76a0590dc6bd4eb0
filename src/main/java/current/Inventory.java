/*
 * Tracks a score and two lists of owned stacks, units and terrain, each stack an int[2] of {id,
 * count}. Add and remove calls route by object type or by the first two digits of a code, find or
 * create the stack, then clamp the change with limits read from the definition that loadUnit or
 * loadTerrain returns. Those loaders parse binary resources under /text/ and keep each result in a
 * per-inventory Hashtable, so repeat limit lookups skip parsing.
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
	public Vector unitSlots ;               
	public Vector terrainSlots;     
	
	public int points;
	
	public Inventory()
	{
		unitSlots    = new Vector();
		terrainSlots = new Vector();	
		
		points       = 0;
	}
	
	/**
	 * Negative input is ignored; the total is clamped to GameData.maxGold, so 90 plus 20 with a
	 * cap of 100 leaves 100.
	 */
	public final void addPoints(int pointsToAdd) {

        if (pointsToAdd >= 0) {

            points += pointsToAdd;
            if (points > GameData.maxGold) {

                points = GameData.maxGold;
            }
        }
    }

    /**
     * Negative input is ignored and the total floors at zero, so removing 30 from 20 leaves 0.
     */
    public final void removePoints(int pointsToRemove) {

        if (pointsToRemove >= 0) {

            points -= pointsToRemove;
            if (points < 0) {

                points = 0;
            }
        }
    }
   
	
	/**
	 * Adds to the inventory: an Item goes to the unit list by id, an Equipment to the terrain
	 * list by id; other objects or non-positive amounts return 0.
	 */
	public final int consumeFrom(Object inventoryEntry, int amount)
	{
		int result = 0;
		
		if (amount > 0)
		{
			if (inventoryEntry instanceof current.Item)
			{
				result = this.addUnitAmount(((current.Item)inventoryEntry).id, amount);
			}
			else if (inventoryEntry instanceof current.Equipment)
			{
				result = this.addTerrainAmount(((current.Equipment)inventoryEntry).id, amount);
			}
		}
		
		return result;
	}
	
	public final int consumeByCode(int code, int amount)
	{
		int result = 0;
		
		if (amount > 0)
		{
			String codeString = String.valueOf(code);			
			// The first two decimal digits choose the list, "11" for units and "12" for terrain,
			// anything else adds nothing; the code needs at least two characters or substring
			// throws.
			String codeIndentifier = codeString.substring(0, 2);
            
			if (codeIndentifier.equals("11"))
			{			
				result = this.addUnitAmount(code, amount);
            }
            else if (codeIndentifier.equals("12"))
            {            	 
            	result = this.addTerrainAmount(code, amount);
            }
		}
		
		return result;
	}

	public final int addUnitAmount(int unitId, int amount)
	{
		int result = 0;
		
		if (amount > 0)
		{
			current.Item inventoryEntry = this.loadUnit(String.valueOf(unitId));
			// The unit cap is the definition's maxStack; the terrain path uses its maxStack the
			// same way.
			short maxAmount = inventoryEntry.maxStack; 
			int[] slotData = this.findUnitSlot(unitId);
			
			if (slotData == null)
			{
				// The new stack is appended before capping, so it stays listed even if the capped
				// amount comes out as zero.
				slotData = new int[]{unitId, 0};
				
				this.unitSlots.addElement(slotData);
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
	
	public final int addTerrainAmount(int equipmentId, int amount)
	{
		int result = 0;
		
		if (amount > 0)
		{
			current.Equipment inventoryEntry = this.loadTerrain(String.valueOf(equipmentId));
			short maxAmount = inventoryEntry.maxStack; 
			int[] slotData  = this.findTerrainSlot(equipmentId);
			
			if (slotData == null)
			{
				slotData = new int[]{equipmentId, 0};
				
				this.terrainSlots.addElement(slotData);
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
	 * Same two-digit routing as consumeByCode; non-positive amounts stop here and return 0.
	 */
	public final int removeByCode(int code, int amount)
	{
		int result = 0;
		
		if (amount > 0)
		{
			String codeString = String.valueOf(code);			
			String codeIndentifier = codeString.substring(0, 2);    
			
			if (codeIndentifier.equals("11"))
			{			
				result = this.removeUnitAmount(code, amount);
            }
            else if (codeIndentifier.equals("12"))
            {            	 
            	result = this.removeTerrainAmount(code, amount);
            }
		}
		
		return result;
	}
	
	public final int removeUnitAmount(int unitId, int amount)
	{
		int result = 0;
		int[] slotData = this.findUnitSlot(unitId);
		
		if (slotData != null)
		{
			current.Item inventoryEntry = this.loadUnit(String.valueOf(unitId));
			// The floor is minStack (for terrain too): with 10 held and a floor of 2,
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
				this.unitSlots.removeElement(slotData);
			}
		}
		
		return result;
	}
	
	public final int removeTerrainAmount(int equipmentId, int amount)
	{
		int result = 0;
		int[] slotData = this.findTerrainSlot(equipmentId);
		
		if (slotData != null)
		{
			current.Equipment inventoryEntry = this.loadTerrain(String.valueOf(equipmentId));
			short minAmount = inventoryEntry.minStack; 
			
			if(slotData[1] - amount <= minAmount)
			{
				amount = Math.max(slotData[1] - minAmount, 0);
			}
			
			slotData[1] -= amount;
			result      =  amount;
			
			if (slotData[1] <= 0)
			{
				this.terrainSlots.removeElement(slotData);
			}
		}
		
		return result;
	}
	
	/**
	 * Linear scan returning the first matching stack, or null.
	 */
	public final int[] findUnitSlot(int id)
	{
		int[] slot = null;
		int[] data;
		
		for(int i = 0; i < this.unitSlots.size(); i++)
		{
			data = (int[])this.unitSlots.elementAt(i);
			
			if (data[0] == id)
			{
				slot = data;
				break;
			}
		}
		
		return slot;
	}
	
	public final int[] findTerrainSlot(int id)
	{
		int[] slot = null;
		int[] data;
		
		for(int i = 0; i < this.terrainSlots.size(); i++)
		{
			data = (int[])this.terrainSlots.elementAt(i);
			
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
	public final void sortTerrainSlots(int kind)
	{
		int count     = this.terrainSlots.size();
		Vector buffer = new Vector();
		
		for (int i = 0; i < count; i++)
		{
			int[] slot      = (int[])this.terrainSlots.elementAt(i);
			current.Equipment item = RPGMIDlet.instance.gameData.getTerrain(slot[0]);
			
			if (item.kind == kind)
			{
				buffer.addElement(slot);
			}
		}
		
		count = buffer.size();
		
		for (int i = 0; i < count; i++)
		{
			this.terrainSlots.removeElement(buffer.elementAt(i));
			this.terrainSlots.insertElementAt(buffer.elementAt(i), i);
		}
	}
	
		//unit and terrain data cache
	public Hashtable unitCache    = new Hashtable();
	public Hashtable terrainCache = new Hashtable();
	
	public final current.Item getUnit(int id)
	{
		return this.loadUnit(String.valueOf(id));
	}
	
	/**
	 * A missing resource returns null uncached; an IOException during parsing also yields null
	 * without caching, so the next call tries the resource again.
	 */
	private current.Item loadUnit(String file)
	{
		current.Item result;

        if (this.unitCache.containsKey(file))
        {
            result = (current.Item)this.unitCache.get(file);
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
                this.unitCache.put(file, result);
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
	
	public final Equipment getTerrain(int id)
	{
		return this.loadTerrain(String.valueOf(id));
	}
	
	/**
	 * Reads the same /text/<id> path as loadUnit but parses Equipment into the separate
	 * terrainCache, with the same failure rules.
	 */
	private Equipment loadTerrain(String file)
	{
		current.Equipment result;

        if (this.terrainCache.containsKey(file))
        {
            result = (current.Equipment)this.terrainCache.get(file);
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
                this.terrainCache.put(file, result);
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
