/*
 * Holds the settings for one dialog command: a Vector of items, an image name, a title, four
 * message strings, a mode and a price multiplier. It tags itself with opcode 3.
 */
package unnamed;

import java.util.Vector;

public final class DialogCommand extends Effects {

    int mode, priceMultiplier;

    Vector items;
    String imageName,  title,
            ownedMessage,  notOwnedMessage,  tooManyMessage,
            noMoneyMessage;

    DialogCommand(Vector items, String imageName, String title,
            String ownedMessage, String notOwnedMessage, String tooManyMessage, String noMoneyMessage,
            int mode, int priceMultiplier) {

        // The items Vector is stored by reference, so later changes the caller makes to it are
        // seen through this command.
        this.items = items;
        this.mode = mode;
        this.priceMultiplier = priceMultiplier;

        this.imageName = imageName;
        this.title = title;
        this.ownedMessage = ownedMessage;
        this.notOwnedMessage = notOwnedMessage;
        this.tooManyMessage = tooManyMessage;
        this.noMoneyMessage = noMoneyMessage;

        // Sets the inherited opcode field; 3 is the only value this class ever assigns.
        opcode = 3;

    }
}
