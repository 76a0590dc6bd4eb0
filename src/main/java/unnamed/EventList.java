package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class EventList {

    int id;
    int selectedIndex;
    Vector entries;
    TileSprite layout;

    public EventList(StageLoader stage) {
        this.selectedIndex = -1;
        this.entries = new Vector();
        DataInputStream in = GameScreen.instance.textStream;
        try {
            this.id = in.readInt();
            byte col = in.readByte();
            byte row = in.readByte();
            this.layout = new TileSprite(stage);
            this.layout.placeAt(col, row);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void updateAll(boolean check) {
        for (int i = this.entries.size() - 1; i >= 0; i--) {
            if (((EventPage) this.entries.elementAt(i)).checkAndRun(check)) {
                break;
            }
        }
    }
}
