/*
 * Parses one unit definition from a DataInputStream in a fixed field order; Inventory.loadUnit
 * builds and caches these from /text/<id> resources.
 */
package current;

import java.io.DataInputStream;
import java.io.IOException;

public final class Item{ 
	
	public int unitId;
	public byte icon;
	public String name;
	public String description;
	
	
	public short mpBonus,rate,eventId,
	             moveRange,attackRange,price;
	
	public byte kind,target,growth;
	public short power;
	public boolean flying,canRecruit,hasQuote;
	public int[]   skillIds;
	public int[]   equipIds,passiveIds;
	public byte[]  equipLevels,passiveLevels;
	
	
	public String quote;
	
	/**
	 * IOException propagates to the caller, so a truncated stream yields no object rather than a
	 * partly filled one.
	 */
	public	Item(DataInputStream dis ) 
				   throws IOException	{   			
			
			byte skillCount, equipCount,passiveCount;
	
			unitId       = dis.readInt();
			icon       = dis.readByte();
			name        = dis.readUTF();
			description      = dis.readUTF();
			

			kind    = dis.readByte();
			power           = dis.readShort();
			mpBonus       = dis.readShort();
			// Skipped shorts are read only to keep later fields aligned.
			dis.readShort();
			dis.readShort();
			dis.readShort();
			dis.readShort();
			dis.readShort();
			
			rate      = dis.readShort();
			eventId        = dis.readShort();
			dis.readShort();
			dis.readShort();
			moveRange    = dis.readShort();
			attackRange  = dis.readShort();
	        price    = dis.readShort();
			flying       = dis.readBoolean();
	        target     = dis.readByte();
	        growth       = dis.readByte();
	        canRecruit   = dis.readBoolean();
	
			// When a count is zero or negative the matching arrays stay null rather than empty, so
			// readers must null-check skillIds, equipIds, passiveIds and their level arrays.
			skillCount = dis.readByte();	
	        
			if (skillCount > 0)
			{
				skillIds   = new int[skillCount];
				
				for(int i = 0;i < skillCount; i++){
					
					skillIds[i] = dis.readInt();	
				}
			}				
			// Equip and passive lists store an int id and a byte level per entry, read
			// interleaved.
			equipCount = dis.readByte();
			if (equipCount > 0)
			{
				equipIds   = new int[equipCount];
				equipLevels = new byte[equipCount];

				for(int i = 0;i < equipCount; i++)
				{
				 equipIds[i]   = dis.readInt();
				 equipLevels[i] = dis.readByte();
				}
			}
			 
			passiveCount = dis.readByte();
			if (passiveCount > 0)
			{
				passiveIds   = new int[passiveCount];
				passiveLevels = new byte[passiveCount];
				
				for(int i = 0;i < passiveCount; i++)
				{
					passiveIds[i]   = dis.readInt();
					passiveLevels[i] = dis.readByte();
				}
			}
			
			hasQuote = dis.readBoolean();
			
			// quote is read only when the flag is set and otherwise stays null.
			if (hasQuote)
			{
				quote = dis.readUTF();
			}
	}	
	
         
}
