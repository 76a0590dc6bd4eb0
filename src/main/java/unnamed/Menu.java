package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;

public final class Menu extends Effects {
	private String labels[];
	private Vector actions[];
	private int selectedIndex, alignment, switchIds[];

	Menu(int alignment, Vector actions0, Vector actions1, Vector actions2, String[] names, int[] switchIds,
			int unused, int selected) {
		actions = new Vector[3];
		this.alignment = alignment;
		actions[0] = actions0;
		actions[1] = actions1;
		actions[2] = actions2;
		labels = names;
		this.switchIds = switchIds;
		selectedIndex = selected;
		opcode = 20;
	}

	final void runMenu(EventPage events) {
		int option = selectedIndex, visibleCount = 0, labelCount = 3;
		int indexMap[] = new int[3];

		while (labels[labelCount - 1].equals("")) {
			--labelCount;
		}
		// Map visible rows to label indices, hiding entries whose switch is off
		for (int i = 0; i < labelCount; ++i) {
			boolean enabled = (switchIds[i] == 0 || GameScreen.instance.gameState.flags[switchIds[i] - 1]);

			if (!enabled) {
				// Shift the preselected row to account for the hidden entry
				if (option == visibleCount)
					option = -1;
				else if (option > visibleCount)
					--option;
				indexMap[visibleCount] = i;
			} else {
				indexMap[visibleCount] = i;
				++visibleCount;
			}
		}

		if (visibleCount == 0) // every entry is hidden: nothing to show or pick
			return;

		int padding, keys, yOff[], cursor = 0;

		switch (alignment) {
		case 0:
			padding = 0;
			break;
		case 1:
			padding = (Screen.screenHeight - GameScreen.instance.speakFrame
					.getHeight()) / 2;
			break;
		case 2:
			padding = Screen.screenHeight - GameScreen.instance.speakFrame.getHeight();
			break;
		default:
			padding = 0;
			break;
		}

		Layer focus = GameScreen.instance.titleCursor;
		yOff = new int[3];
		yOff[0] = 5 + 0 * Screen.lineHeight + padding;
		yOff[1] = 5 + 1 * Screen.lineHeight + padding;
		yOff[2] = 5 + 2 * Screen.lineHeight + padding;
		int xOff = 4 + focus.getWidth(); // Labels start right of the cursor sprite
		
		while (true) {
			GameScreen.instance.renderScene();
			MessageBox.drawTiledSprite(0, padding, Screen.screenWidth);
			GameScreen.instance.graphics.setColor(Screen.selectColor);
			keys = GameScreen.instance.canvas.getKeyStates();

			for (int i = 0; i < visibleCount; ++i) {
				String s = labels[indexMap[i]]; // Get the name associated with the mapped option
				
				if (s.equals(""))
					continue;

				if (cursor == i) { // Check if the current option is the one that is highlighted
					focus.setPosition(0, yOff[i]); // Move the cursor
					focus.paint(GameScreen.instance.graphics); // Draw the cursor
				}

				GameScreen.instance.graphics.drawString(labels[indexMap[i]], xOff, yOff[i], 0);
			}

			switch (keys) {
			case GameCanvas.UP_PRESSED: // Up
				if (--cursor < 0)
					cursor = visibleCount - 1;
				break;
			case GameCanvas.DOWN_PRESSED: // Down
				cursor = (cursor + 1) % visibleCount;
				break;
			}

			if (keys == GameCanvas.FIRE_PRESSED) // Fire key
				break;
			Screen.sleep(100);
			GameScreen.instance.canvas.flushGraphics();
		}

		Screen.waitKeysReleased(GameScreen.instance.canvas);
		if (cursor != option) {
			if (actions[indexMap[cursor]] != null)
				events.runCommands(actions[indexMap[cursor]]);
		}
	}
}
