/*
 * Reads one sprite cell reference, an image selector byte and a rectangle index short, and
 * classifies transform codes 4 to 7 as ones that swap width and height.
 */
package unnamed;

import java.io.DataInputStream;

public final class Cell {

    public byte imageIndex;
    public short rectIndex;

    /**
     * Read failures are printed and leave the fields at zero.
     */
    public Cell(DataInputStream dis) {

    	try {			
    		imageIndex = dis.readByte();
    		rectIndex = dis.readShort();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
    }
   
    // true for the transforms that swap width and height
    static boolean isRotated(int trans) {

        boolean isRotated = false;
        switch (trans) {
            case 4:
            case 7:
            case 6:
            case 5:
            	isRotated = true;
            	break;
            default:
                break;
        }
        
        return isRotated;
    }
}
