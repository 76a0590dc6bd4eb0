package unnamed;

import java.util.Vector;

public final class DialogCommand extends Effects {

    int width, height;

    Vector items;
    String caption,  description,
            leftLabel,  centerLabel,  rightLabel,
            helpText;

    DialogCommand(Vector items, String cap, String desc,
            String ll, String cl, String rl, String ht,
            int w, int h) {

        this.items = items;
        width = w;
        height = h;

        caption = cap;
        description = desc;
        leftLabel = ll;
        centerLabel = cl;
        rightLabel = rl;
        helpText = ht;

        spacing = 3;

    }
}
