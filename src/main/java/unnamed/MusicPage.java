/*
 * Shows a two-item menu over a centred background and blocks in runMenu until fire is pressed,
 * then stores the choice in Settings.musicOn. Construct it with the canvas and its Graphics, then
 * call runMenu once; done is never reset, so a second call returns at once.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class MusicPage
{
  private long      frameDelay;
  private int       keyPollCounter;
  private boolean   done;
  private GameCanvas canvas;
  private Graphics  graphics;
  private Sprite    background;
  private Sprite    selector;
  private short     selection;

  public MusicPage(GameCanvas canvas, Graphics graphics)
  {
    this.canvas   = canvas;
    this.graphics = graphics;
    frameDelay    = 33;
    try
    {
      background = new Sprite(Image.createImage("/images/system/info_musicbg.png")); // 背景圖片
      Image selectorImage = Image.createImage("/images/system/info_musicselection.png"); // 選擇圖片
      // The selector image holds two frames stacked vertically, each half the image's height.
      selector = new Sprite(selectorImage, selectorImage.getWidth(), selectorImage.getHeight() / 2);
    }
    catch(IOException e)
    {
      System.err.println("MusicPage failed loading images!");
    }
    
    background.setPosition((Screen.screenWidth - background.getWidth()) / 2,
			               (Screen.screenHeight - background.getHeight()) / 2);
    selector.setFrame(0);
    selector.setPosition(background.getX() + 22, background.getY() + 50);
    selection = 0;
  }

  public final void runMenu()
  {
    while(!done)
    {
      // Keys are read only every third frame, which limits how fast a held key moves the
      // selection.
      if(++keyPollCounter > 2)
      {
        // The switch matches the whole key state, so a combination such as up with fire is
        // ignored.
        switch(canvas.getKeyStates())
        {
          case GameCanvas.DOWN_PRESSED:
            if(++selection > 1)
              selection = 0;
            break;
          case GameCanvas.UP_PRESSED:
            if(--selection < 0)
              selection = 1;
            break;
          case GameCanvas.FIRE_PRESSED:
            // Item 0 turns music on and item 1 turns it off.
            if(selection == 0)
              Settings.musicOn = true;
            else if(selection == 1)
            {
              Settings.musicOn = false;
            }
            done = true;
            System.gc();
            break;
        }
        keyPollCounter = 0;
      }
      // The two rows sit 14 pixels apart, at 50 and 64 below the background's top, and each row
      // has its own selector frame.
      if(selection == 0)
      {
        selector.setFrame(0);
        selector.setPosition(background.getX() + 22, background.getY() + 50);
      }
      else if(selection == 1)
      {
        selector.setFrame(1);
        selector.setPosition(background.getX() + 22, background.getY() + 64);
      }
      graphics.setColor(255, 255, 255);
      graphics.fillRect(0, 0, Screen.canvasWidth, Screen.canvasHeight);
      background.paint(graphics);
      selector.paint(graphics);
      canvas.flushGraphics();
      try
      {
        Thread.sleep(frameDelay);
      }
      catch(InterruptedException e)
      {
      }
    }
    
  }    
}
