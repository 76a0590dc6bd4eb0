/*
 * Reads an event's id, column and row, in that order, from the shared
 * GameScreen.instance.textStream and places a TileSprite on the stage at that cell. updateAll then
 * asks pages from last to first to check and run, and stops at the first that returns true.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class EventList {

    int id;
    int selectedIndex;
    Vector pages;
    TileSprite sprite;

    public EventList(StageLoader stage) {
        this.selectedIndex = -1;
        this.pages = new Vector();
        DataInputStream in = GameScreen.instance.textStream;
        try {
            this.id = in.readInt();
            byte col = in.readByte();
            byte row = in.readByte();
            this.sprite = new TileSprite(stage);
            this.sprite.placeAt(col, row);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void updateAll(boolean runTriggers) {
        for (int i = this.pages.size() - 1; i >= 0; i--) {
            if (((EventPage) this.pages.elementAt(i)).checkAndRun(runTriggers)) {
                break;
            }
        }
    }
}
