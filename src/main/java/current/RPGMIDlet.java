/*
 * MIDlet entry point: publishes itself as a static instance, holds the shared party and game data,
 * and runs the Screen loop on its own thread.
 */
package current;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Screen;

public class RPGMIDlet extends MIDlet {

    private Display display;
     public static RPGMIDlet instance;
     public ItemBag party;
     public Inventory inventory;
     public Screen loop;

     public RPGMIDlet() { instance = this; }


     protected void pauseApp() { }
     public void destroyApp(boolean unconditional) { }

     protected void startApp() {
         // startApp can be called again after a pause; this check keeps a second loop thread from
         // starting.
         if (display == null) {
             display = Display.getDisplay(this);
             loop = new Screen();
             Thread t = new Thread(loop);
             t.start();
         }
     }
}
