/*
 * Runs a blocking full-screen chooser that toggles between two options with left and right and
 * stores the choice in Settings.effectsOn on fire; run() loops drawing and polling until the
 * choice is made, then returns.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class MusicEffectPage {
	
	private GameCanvas canvas; 
	private long frameDelay; 
	private int keyPollCounter; 
	private boolean exited = false;
	
	private Graphics graphics;
	private Sprite background;
	private Sprite selector;
	private int leftX;
	private int rightX;
	private int selectorY;
	private boolean leftSelected = false;
	
	public MusicEffectPage(GameCanvas canvas, Graphics graphics) {
		
		this.canvas = canvas;
		this.graphics = graphics;
		
		frameDelay = 100L;
		try {        	
        	background = new Sprite(Image.createImage("/images/system/info_musiceffectbg.png")); 
        	// The selector image is cut into 20x10 frames; frames 1 and 2 mark the left option
        	// chosen, frames 0 and 3 the right one.
        	selector = new Sprite(Image.createImage("/images/system/info_musiceffectselection.png"), 20, 10);
        } catch (Exception e) {
            System.err.println("MusicEffectPage failed loading images!");
        }
        
        background.setPosition(
                (Screen.screenWidth - background.getWidth()) / 2,
                (Screen.screenHeight - background.getHeight()) / 2);
		
		// Both selector positions are fixed offsets from the centred background's top-left corner.
		leftX = background.getX() + 30;
        rightX = background.getX() + 80;
        selectorY = background.getY() + 30;
	}

	public final void run() {

		while (!exited) {

			graphics.setColor(0x000000);
			graphics.fillRect(0, 0, Screen.canvasWidth, Screen.canvasHeight);

			background.paint(graphics);
			if (leftSelected) {
				selector.setFrame(1);
				selector.setPosition(leftX, selectorY);
				selector.paint(graphics);

				selector.setFrame(2);
				selector.setPosition(rightX, selectorY);
				selector.paint(graphics);
			} else {
				selector.setFrame(0);
				selector.setPosition(leftX, selectorY);
				selector.paint(graphics);

				selector.setFrame(3);
				selector.setPosition(rightX, selectorY);
				selector.paint(graphics);
			}

			canvas.flushGraphics();

			keyPollCounter++;

			// Keys are read every third frame, about every 300 ms at the 100 ms delay, which slows
			// repeats from a held key. getKeyStates must equal one bit exactly, so two keys at
			// once match no case.
			if (keyPollCounter > 2) {

				switch (canvas.getKeyStates()) {

				case GameCanvas.LEFT_PRESSED:
					leftSelected = true;
					break;
				case GameCanvas.RIGHT_PRESSED:
					leftSelected = false;
					break;
				case GameCanvas.FIRE_PRESSED:
					// Fire stores true when the left option is highlighted and false otherwise,
					// then ends the loop.
					Settings.effectsOn = leftSelected;
					exited = true;
					System.gc();
					break;
				default:
					break;
				}

				keyPollCounter = 0;
			}

			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException e) {

			}
		}

	}
}
