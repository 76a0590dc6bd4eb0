/*
 * Loads a frame animation from a binary resource and draws its current frame, optionally through
 * an off-screen buffer that recolours pixels. The static loaders open dir+name. The constructor
 * parses the data with readData, then builds frameOrder, the frame indices that advanceFrame,
 * getCurrentFrame and the duration helpers walk through. draw applies clip, offset and orientation
 * and restores the caller's clip afterwards.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Animation {
   public short height = 100;
   public ImageContent[] images;
   public SpriteFrame[] frames;
   public Cell[] cells;
   public int posX;
   public int posY;
   public int offsetX;
   public int offsetY;
   public int frameIndex;
   public boolean visible = true;
   public boolean mirrorX;
   public Animation child;
   public boolean mirrorY;
   public boolean playing;
   public boolean tinted;
   public boolean forceBuffer;
   public boolean buffered = true;
   public byte blendMode;
   public int tint = -1;
   public int orientation = 0;
   public short width = 100;
   private boolean clipEnabled;
   private Vector frameSets;
   short[] frameOrder;
   private Image buffer;
   private Graphics bufferGraphics;
   private int[] pixels;

   /**
    * frameOrder is taken from column 0 of the first frame set. With no sets, or an empty first
    * set, it becomes the identity order: three frames give {0, 1, 2}.
    */
   private Animation(DataInputStream stream, String path) {
      this.readData(stream, path);
      short[][] firstSet;
      if (this.frameSets.size() > 0) {
         firstSet = (short[][])this.frameSets.firstElement();
         this.frameOrder = new short[firstSet.length];

         for(int i = 0; i < this.frameOrder.length; ++i) {
            this.frameOrder[i] = firstSet[i][0];
         }

         if (this.frameOrder.length == 0) {
            this.frameOrder = new short[this.frames.length];

            for(int i = 0; i < this.frameOrder.length; ++i) {
               this.frameOrder[i] = (short)i;
            }

            return;
         }
      } else {
         this.frameOrder = new short[this.frames.length];

         for(int i = 0; i < this.frameOrder.length; ++i) {
            this.frameOrder[i] = (short)i;
         }
      }

   }

   /**
    * Reads in a fixed order: width, height, image count and ids, cells, frames, the clip flag,
    * then frame sets, each a name, a count and triples of shorts. On an IOException it stops and
    * keeps whatever was read.
    */
   private void readData(DataInputStream dataStream, String path) {
      try {
         this.width = dataStream.readShort();
         this.height = dataStream.readShort();
         this.images = new ImageContent[dataStream.readByte()];

         int j;
         int i;
         for(i = 0; i < this.images.length; ++i) {
            j = dataStream.readInt();
            this.images[i] = ImageContent.load(j, path + "imagecontent/");
         }

         this.cells = new Cell[dataStream.readShort()];

         for(i = 0; i < this.cells.length; ++i) {
            this.cells[i] = new Cell(dataStream);
         }

         this.frames = new SpriteFrame[dataStream.readShort()];

         for(i = 0; i < this.frames.length; ++i) {
            this.frames[i] = new SpriteFrame(dataStream);
         }

         this.clipEnabled = dataStream.readBoolean();
         this.frameSets = new Vector();
         byte setCount = dataStream.readByte();

         for(i = 0; i < setCount; ++i) {
            // the set's name is not used
            dataStream.readUTF();
            short[][] frameData = new short[dataStream.readShort()][3];

            for(j = 0; j < frameData.length; ++j) {
               frameData[j][0] = dataStream.readShort();
               frameData[j][1] = dataStream.readShort();
               frameData[j][2] = dataStream.readShort();
            }

            this.frameSets.addElement(frameData);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Wraps to 0 after the last entry, so with four entries index 3 goes to 0. Math.abs keeps the
    * result non-negative.
    */
   public final void advanceFrame() {
      this.frameIndex = Math.abs(this.frameIndex + 1) % this.frameOrder.length;
   }

   public final SpriteFrame getCurrentFrame() {
      return this.frames[this.frameOrder[this.frameIndex]];
   }

   /**
    * Lays the ordered frames' durations end to end and returns the frame whose window, counted
    * from startTime, contains time. Example: start 0 with durations 2 and 3 gives the
    * first frame for 0–1, the second for 2–4, and -1 from 5 on.
    */
   public final int findFrameIndex(int startTime, long time) {
      for(int i = 0; i < this.frameOrder.length; ++i) {
         int length = this.frames[this.frameOrder[i]].duration;
         if (time >= startTime && time < startTime + length) {
            return this.frameOrder[i];
         }

         startTime += length;
      }

      return -1;
   }

   public final void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
   }

   /**
    * Position and offset are copied once; later changes to this animation do not reach the child.
    */
   public final void setChild(Animation child) {
      this.child = child;
      this.child.setPosition(this.posX, this.posY);
      this.child.setOffset(this.offsetX, this.offsetY);
   }

   public final void setOffset(int x, int y) {
      this.offsetX = x;
      this.offsetY = y;
   }

   /**
    * The buffered path is used when buffered is set and the frame is visible or forceBuffer is
    * set. The frame is drawn at 0,0 into the buffer, read back, recoloured and drawn with alpha at
    * the offset. Otherwise it draws straight onto graphics.
    */
   public final void draw(Graphics graphics) {
      if (this.visible) {
         int clipX = graphics.getClipX();
         int clipY = graphics.getClipY();
         int clipWidth = graphics.getClipWidth();
         int clipHeight = graphics.getClipHeight();
         if (this.clipEnabled) {
            graphics.setClip(this.offsetX, this.offsetY, this.width, this.height);
         }

         SpriteFrame frame = this.getCurrentFrame();
         if (this.buffered && (frame.tinted || this.forceBuffer)) {
            this.ensureBuffer();
            // Fills with the buffer graphics' current colour, black unless changed, so untouched
            // pixels read back as opaque black and become transparent below.
            this.bufferGraphics.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
         }

         if (this.buffered && (frame.tinted || this.forceBuffer)) {
            frame.draw(this.bufferGraphics, this, 0, 0, this.orientation);
         } else {
            frame.draw(graphics, this, this.offsetX, this.offsetY, this.orientation);
         }

         if (this.buffered && (frame.tinted || this.forceBuffer)) {
            this.buffer.getRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height);

            for(int i = 0; i < this.pixels.length; ++i) {
               // opaque black becomes transparent, other pixels take the tint
               if (this.pixels[i] == -16777216) {
                  this.pixels[i] = 0;
               } else if (this.tinted) {
                  if (this.blendMode == 0) {
                     this.pixels[i] |= this.tint;
                  } else if (this.blendMode == 1) {
                     this.pixels[i] &= this.tint;
                  }
               } else {
                  this.pixels[i] = this.tint;
               }
            }

            graphics.drawRGB(this.pixels, 0, this.buffer.getWidth(), this.offsetX, this.offsetY, this.buffer.getWidth(), this.buffer.getHeight(), true);
         }

         graphics.setClip(clipX, clipY, clipWidth, clipHeight);
      }

   }

   /**
    * Created once at the size current on first use, with one int per buffer pixel.
    */
   private void ensureBuffer() {
      if (this.buffer == null) {
         this.buffer = Image.createImage(this.width, this.height);
         this.bufferGraphics = this.buffer.getGraphics();
         this.pixels = new int[this.width * this.height];
      }

   }

   public final void setColor(int tint) {
      this.tint = tint;
      this.ensureBuffer();
   }

   /**
    * Sums duration over the ordered frames, the same quantity findFrameIndex walks through.
    */
   public final int getTotalDuration() {
      int total = 0;

      for(int i = 0; i < this.frameOrder.length; ++i) {
         total += this.getFrameDuration(this.frameOrder[i]);
      }

      return total;
   }

   public final int getFrameDuration(int index) {
      return this.frames[index].duration;
   }

   /**
    * Sums duration over raw frame indices 0 to count-1, not through frameOrder. The first argument
    * is not read.
    */
   public final int getFrameStartTime(int ignoredIndex, int count) {
      int offset = 0;

      for(int i = 0; i < count; ++i) {
         offset += this.getFrameDuration(i);
      }

      return offset;
   }

   public final int getDisplayWidth() {
      return this.isRotated() ? this.height : this.width;
   }

   public final int getDisplayHeight() {
      return this.isRotated() ? this.width : this.height;
   }

   /**
    * Orientations 4 to 7 swap width and height in the display size.
    */
   private boolean isRotated() {
      return this.orientation == 4 || this.orientation == 7 || this.orientation == 6 || this.orientation == 5;
   }

   /**
    * posX is the centre: width 100 at posX 60 gives a left edge of 10.
    */
   public final int getLeft() {
      return this.posX - this.width / 2;
   }

   public final int getTop() {
      return this.posY - this.height / 2;
   }

   public static Animation load(int id) {
      return create(String.valueOf(id), "/animation/newsprite/");
   }

   public static Animation loadSpriteFromDir(int id, String dir) {
      return create(String.valueOf(id), dir);
   }

   /**
    * Prints the name and returns null when the resource is missing. Otherwise the stream is closed
    * after parsing.
    */
   public static Animation create(String name, String dir) {
      InputStream input;
      if ((input = Animation.class.getResourceAsStream(dir + name)) != null) {
         DataInputStream stream = new DataInputStream(input);
         Animation animation = new Animation(stream, dir);

         try {
            stream.close();
         } catch (Exception e) {
            e.printStackTrace();
         }

         return animation;
      } else {
         System.out.println("newsprite error " + name);
         return null;
      }
   }
}
