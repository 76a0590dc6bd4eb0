/*
 * Parses one item definition from a DataInputStream in a fixed field order; Inventory.loadItem
 * builds and caches these from /text/<id> resources.
 */
package current;

import java.io.DataInputStream;
import java.io.IOException;

public final class Item{ 
	
	public int id;
	public byte icon;
	public String name;
	public String description;
	
	
	public short mpBonus,rate,eventId,
	             maxStack,minStack,price;
	
	public byte kind,target,growth;
	public short power;
	public boolean sellable,keyItem,hasDetailImage;
	public int[]   skillIds;
	public int[]   removeStateIds,addStateIds;
	public byte[]  removeStateChances,addStateChances;
	
	
	public String detailImage;
	
	/**
	 * IOException propagates to the caller, so a truncated stream yields no object rather than a
	 * partly filled one.
	 */
	public	Item(DataInputStream dis ) 
				   throws IOException	{   			
			
			byte skillCount, removeCount,addCount;
	
			id       = dis.readInt();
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
			maxStack    = dis.readShort();
			minStack  = dis.readShort();
	        price    = dis.readShort();
			sellable       = dis.readBoolean();
	        target     = dis.readByte();
	        growth       = dis.readByte();
	        keyItem   = dis.readBoolean();
	
			// When a count is zero or negative the matching arrays stay null rather than empty, so
			// readers must null-check skillIds, removeStateIds, addStateIds and their chance arrays.
			skillCount = dis.readByte();	
	        
			if (skillCount > 0)
			{
				skillIds   = new int[skillCount];
				
				for(int i = 0;i < skillCount; i++){
					
					skillIds[i] = dis.readInt();	
				}
			}				
			// Remove and add state lists store an int id and a byte chance per entry, read
			// interleaved.
			removeCount = dis.readByte();
			if (removeCount > 0)
			{
				removeStateIds   = new int[removeCount];
				removeStateChances = new byte[removeCount];

				for(int i = 0;i < removeCount; i++)
				{
				 removeStateIds[i]   = dis.readInt();
				 removeStateChances[i] = dis.readByte();
				}
			}
			 
			addCount = dis.readByte();
			if (addCount > 0)
			{
				addStateIds   = new int[addCount];
				addStateChances = new byte[addCount];
				
				for(int i = 0;i < addCount; i++)
				{
					addStateIds[i]   = dis.readInt();
					addStateChances[i] = dis.readByte();
				}
			}
			
			hasDetailImage = dis.readBoolean();
			
			// detailImage is read only when the flag is set and otherwise stays null.
			if (hasDetailImage)
			{
				detailImage = dis.readUTF();
			}
	}	
	
         
}
