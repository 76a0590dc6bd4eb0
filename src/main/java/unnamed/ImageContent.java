/*
 * One image sheet of an Animation: the picture and the source rectangles that its Cells cut out of
 * it. load reads dir+id, a short count followed by that many ShortRect records, and takes the
 * picture from dir+id+".png".
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageContent {

	public Image image;
	public ShortRect[] rects;

	private ImageContent(DataInputStream in) {
		try {
			this.rects = new ShortRect[in.readShort()];
			for (int i = 0; i < this.rects.length; i++) {
				this.rects[i] = new ShortRect(in);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prints the id and returns null when the rectangle list is missing; a missing picture is
	 * printed and leaves image null.
	 */
	public static ImageContent load(int id, String dir) {
		ImageContent result = null;
		InputStream in = ImageContent.class.getResourceAsStream(dir + id);
		if (in != null) {
			DataInputStream dataIn = new DataInputStream(in);
			result = new ImageContent(dataIn);
			try {
				dataIn.close();
				result.image = Image.createImage(dir + id + ".png");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("imagecontent error " + id);
		}
		return result;
	}
}
