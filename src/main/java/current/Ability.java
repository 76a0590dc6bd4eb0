/*
 * Builds one skill record by parsing the binary resource /text/Skill/<skillId> field by field in a
 * fixed order; the class object used to open the resource is resolved once and kept in a static.
 */
package current;

import java.io.DataInputStream;

public class Ability {    
	private static Class skillClass; 

    public int id;
    public String name;
    public String description;
    public int target;    
    public int useScope;
    public int mpCost;
    public int power;
    public boolean skillPossible;
    public int skillPoint;
    public byte skillLevel;
    public int miniIcon;
    public int spread;
    public int musicInstrument;
    public int effectId;
    public int[] addStateIds;
    public byte[] addStateChances;
    public int[] removeStateIds;
    public byte[] removeStateChances;
    
    /**
     * Turns a ClassNotFoundException into NoClassDefFoundError, so a missing class surfaces as an
     * Error rather than a checked exception.
     */
    private static Class classForName(String s){
    	try{
    		
    	   return Class.forName(s); 
    	 
    	}catch(ClassNotFoundException e){
    		
    	 throw new NoClassDefFoundError(e.getMessage());
    	 
    	}
    }

    /**
     * Any read failure is caught and printed, leaving the fields read so far set and the rest at
     * their defaults, so a truncated record still yields an object.
     */
    public Ability(int skillId){
    	 DataInputStream dis = new DataInputStream((skillClass == null ? (skillClass = classForName("current.Ability"))
                 : skillClass)
         .getResourceAsStream("/text/Skill/" + skillId)); 
         try{          
            this.id = skillId;
            this.name = dis.readUTF();
            this.description = dis.readUTF();
            this.target = dis.readInt();
            this.useScope = dis.readInt();
            this.mpCost = dis.readInt();
            this.power = dis.readInt();
            this.skillPossible = dis.readBoolean();
            // skillPoint and skillLevel are present in the data only when the flag is true;
            // otherwise they stay 0.
            if(this.skillPossible){
                this.skillPoint = dis.readInt();
                this.skillLevel = dis.readByte();
            }
            this.miniIcon = dis.readInt();
            this.spread = dis.readInt();
            // Six ints are read and discarded here, and two more after musicInstrument, only to
            // keep the stream aligned with the record layout.
            dis.readInt();  
            dis.readInt();    
            dis.readInt();    
            dis.readInt();   
            dis.readInt();    
            dis.readInt(); 
            this.musicInstrument = dis.readInt();
            dis.readInt();
            dis.readInt();
            this.effectId = dis.readInt();
     	       
            // Each list is prefixed by a signed byte count, followed by that many int-and-byte
            // pairs.
            int length = dis.readByte();
            this.addStateIds = new int[length];
            this.addStateChances = new byte[length];
            for(int i = 0; i < length; i++){
                this.addStateIds[i] = dis.readInt();
                this.addStateChances[i] = dis.readByte();
            }
            length = dis.readByte();
            this.removeStateIds = new int[length];
            this.removeStateChances = new byte[length];
            for(int j = 0; j < length; j++){
                this.removeStateIds[j] = dis.readInt();
                this.removeStateChances[j] = dis.readByte();
            }
         }catch(Exception e){
            e.printStackTrace();
         }finally{
          try{
          	
            dis.close();
            
           }catch(Exception e){}
         }
    }
}
