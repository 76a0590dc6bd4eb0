/*
 * Static screen effects that all draw through the single game screen. Scrolling text moves up over
 * a black background until it is gone or a key is pressed. Fades draw a buffer of one colour over
 * the screen several times. More copies give heavier coverage, so drawing fewer copies each step
 * fades in and drawing more fades out.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Effects {
	byte opcode;
	static StringBuffer buffer = new StringBuffer();

	public static void showMessages(String[] messages) {
		// Waiting for release stops a key still held from skipping the scroll at once.
		Screen.waitKeysReleased(GameScreen.instance.canvas);
		int xOff = Screen.charWidth, yOff = Screen.lineHeight, length = messages.length, top = 200, dy = -yOff
				* length;
		// Text starts 200 pixels down and rises one pixel every 20 ms until the last line is above
		// the top. With 3 lines of height 16, dy is -48, which gives 248 steps.
		while (top > dy) {
			Screen.fillScreen(GameScreen.instance.graphics, 0);
			GameScreen.instance.graphics.setColor(0xFFFFFF);
			for (int i = 0; i < length; ++i)
				GameScreen.instance.graphics.drawString(messages[i], Screen.originX + xOff, Screen.originY + i * yOff + top, 0);
			
			GameScreen.instance.graphics.setColor(0x000000);
			// Mask the areas above and below the scrolling text
			GameScreen.instance.graphics.fillRect(Screen.originX, 0, 176, Screen.originY + 15);
			GameScreen.instance.graphics.fillRect(Screen.originX, Screen.originY + 200 - 15, 176, Screen.originY + 15 + Screen.canvasHeight - Screen.screenHeight);
			Screen.fillBottomBar(GameScreen.instance.graphics);
			--top;
			GameScreen.instance.canvas.flushGraphics();
			// Any key pressed ends the scroll early.
			if (GameScreen.instance.canvas.getKeyStates() != 0)
				break;
			Screen.sleep(20);
		}
		StageLoader.fadeOutMusic(false, 0);
		Screen.sleep(2000);
	}

	public static void animateIn(int time) {
		fillArray(GameScreen.instance.pixelBuffer, GameScreen.instance.fadeColor);
		// Step i lays 5 - i copies over a freshly rendered scene, so the overlay thins from 5
		// copies to 1.
		for (int i = 0; i < 5; ++i) {
			GameScreen.instance.renderScene();
			for (int j = i; j < 5; ++j)
				drawBuffer(GameScreen.instance.graphics,
						GameScreen.instance.pixelBuffer);
			
			GameScreen.instance.canvas.flushGraphics();
			Screen.sleep(33);
		}
		GameScreen.instance.renderScene();
		GameScreen.instance.canvas.flushGraphics();
	}

	public static void animateOut(int time) {
		fillArray(GameScreen.instance.pixelBuffer, GameScreen.instance.fadeColor);
		for (int i = 0; i < 5; ++i) {
			// The scene is not re-rendered here, so copies add up frame after frame, 10 in all,
			// before the screen goes black.
			for (int j = 0; j < i; ++j)
				drawBuffer(GameScreen.instance.graphics,
						GameScreen.instance.pixelBuffer);
			GameScreen.instance.canvas.flushGraphics();
			Screen.sleep(33);
		}
		Screen.fillScreen(GameScreen.instance.graphics, 0);
		GameScreen.instance.canvas.flushGraphics();
	}

	public static void fillArray(int[] data, int value) {
		// An array whose first element already matches is taken as already filled. An empty array
		// throws here.
		if (data[0] == value)
			return;
		for (int i = data.length - 1; i >= 0; --i)
			data[i] = value;
	}

	public static void drawBuffer(Graphics g, int[] data) {
		// A scan length of 0 makes every row reuse the buffer's first row. Alpha in the pixels is
		// blended.
		g.drawRGB(data, 0, 0, 0, 0, Screen.screenWidth, Screen.screenHeight,
				true);
	}
}
