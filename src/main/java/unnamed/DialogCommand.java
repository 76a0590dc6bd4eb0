package unnamed;

import java.util.Vector;

public final class DialogCommand extends Effects {

    int mode, priceMultiplier;

    Vector items;
    String imageName,  title,
            hasItemsMessage,  noItemsMessage,  tooManyItemsMessage,
            noMoneyMessage;

    DialogCommand(Vector items, String imageName, String title,
            String hasItemsMessage, String noItemsMessage, String tooManyItemsMessage, String noMoneyMessage,
            int mode, int priceMultiplier) {

        this.items = items;
        this.mode = mode;
        this.priceMultiplier = priceMultiplier;

        this.imageName = imageName;
        this.title = title;
        this.hasItemsMessage = hasItemsMessage;
        this.noItemsMessage = noItemsMessage;
        this.tooManyItemsMessage = tooManyItemsMessage;
        this.noMoneyMessage = noMoneyMessage;

        spacing = 3;

    }
}
