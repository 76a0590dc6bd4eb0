/*
 * Runs a scripted list of movement and facing commands on either the hero or the sprite of one map
 * event. The constructor reads the target event id and an ignore-obstacles flag, and keeps the shared command
 * Vector by reference. execute finds the target, and executeCommands runs every command in order,
 * blocking: each move is animated to completion through the step helpers, and the screen is
 * redrawn and delayed after every command. The sprite's map tile is freed before the commands and
 * claimed again at its final tile afterwards.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ChoiceCommand extends Effects {
    private int targetId;
    private boolean ignoreObstacles;
    private Vector commands;

    /**
     * Reads the event id as an int, skips one boolean, then reads the ignoreObstacles flag passed to every
     * move call; a read error is printed and leaves the defaults.
     */
    ChoiceCommand(final Vector vector, final DataInputStream input) { // ChoiceCommand()方法
        opcode = 9;
        commands = vector;
        try {
            targetId = input.readInt();
            input.readBoolean();
            ignoreObstacles = input.readBoolean();
        } catch(IOException e) { // 例外處理
            e.printStackTrace();
        }
    }

    /**
     * The hero case is tested inside the loop over event lists, which runs once for it even when
     * the list is empty. For any other id, the first event with that id ends the search, and its
     * sprite runs the commands only when it has an image path.
     */
    final void execute() { // execute()方法：執行命令
        int targetId = this.targetId;
        Vector commands = this.commands;
        for(int i = 0; i < GameScreen.instance.worldMap.groups.size() || targetId == -1; i++)
        {
            if(targetId == -1)
            {
                executeCommands(GameScreen.instance.hero, commands);
                return;
            }
            EventList event = (EventList)GameScreen.instance.worldMap.groups.elementAt(i);
            if(event.id == targetId)
            {
                if(event.sprite.imagePath != null)
                {
                    executeCommands(event.sprite, commands);
                    return;
                }
                return;
            }
        }
    }
    private void executeCommands(final TileSprite sprite, final Vector vector)
    {
        Vector commands = vector;
        final boolean ignoreObstacles = this.ignoreObstacles;
        TileSprite sprite2 = sprite;
        int i = 0;
        // Clearing this cell first keeps the sprite from blocking its own moves; the cell is set
        // again from the final tile after the loop.
        sprite2.map.occupied[sprite2.tileY][sprite2.tileX] = 0;
        for(i = 0; i < commands.size(); i++)
        {
            ScriptCommand scriptcommand;
            switch((scriptcommand = (ScriptCommand)commands.elementAt(i)).type)
            {
            // Cases 16 and 15 take their value from first, and 11 to 14 turn the sprite without
            // moving it.
            case 16:
                sprite.setWaitTicks(scriptcommand.first);
                break;
            case 15:
                sprite.setBaseSpeed(scriptcommand.first);
                break;
            case 14:
                sprite.faceRight();
                break;
            case 13:
                sprite.faceLeft();
                break;
            case 12:
                sprite.faceDown();
                break;
            case 11:
                sprite.faceUp();
                break;
            // Cases 0 to 3 move one tile up, down, left or right; when a move is accepted, the
            // step helper animates it until the sprite stops.
            case 0:
                if(sprite.moveUp(ignoreObstacles))
                {
                    stepUp(sprite);
                }
                break;
            case 1:
                if(sprite.moveDown(ignoreObstacles))
                {
                    stepDown(sprite);
                }
                break;
            case 2:
                if(sprite.moveLeft(ignoreObstacles))
                {
                    stepLeft(sprite);
                }
                break;
            case 3:
                if(sprite.moveRight(ignoreObstacles))
                {
                    stepRight(sprite);
                }
                break;
            // Case 6 skips the hero itself and uses non-strict tests on tileY. It moves up
            // whenever the hero's tileY is at least the sprite's, and down otherwise.
            case 6:
                if(!(sprite instanceof Hero))
                {
                    if(GameScreen.instance.hero.tileY >= sprite.tileY)
                    {
                        if(sprite.moveUp(ignoreObstacles))
                        {
                            stepUp(sprite);
                        }
                    }
                    else
                    if(GameScreen.instance.hero.tileY <= sprite.tileY)
                    {
                        if(sprite.moveDown(ignoreObstacles))
                        {
                            stepDown(sprite);
                        }
                    }
                    else
                    if(GameScreen.instance.hero.tileX >= sprite.tileX)
                    {
                        if(sprite.moveLeft(ignoreObstacles))
                        {
                            stepLeft(sprite);
                        }
                    }
                    else
                    if(GameScreen.instance.hero.tileX <= sprite.tileX && sprite.moveRight(ignoreObstacles))
                    {
                        stepRight(sprite);
                    }
                }
                break;
            // Case 5 also skips the hero itself and uses strict tests. It compares tileY
            // first, moving up when the hero's is smaller and down when larger, and only on equal
            // rows compares tileX, moving left when smaller and right when larger.
            case 5:
                if(!(sprite instanceof Hero))
                {
                    if(GameScreen.instance.hero.tileY < sprite.tileY)
                    {
                        if(sprite.moveUp(ignoreObstacles))
                        {
                            stepUp(sprite);
                        }
                    }
                    else
                    if(GameScreen.instance.hero.tileY > sprite.tileY)
                    {
                        if(sprite.moveDown(ignoreObstacles))
                        {
                            stepDown(sprite);
                        }
                    }
                    else
                    if(GameScreen.instance.hero.tileX < sprite.tileX)
                    {
                        if(sprite.moveLeft(ignoreObstacles))
                        {
                            stepLeft(sprite);
                        }
                    }
                    else
                    if(GameScreen.instance.hero.tileX > sprite.tileX && sprite.moveRight(ignoreObstacles))
                    {
                        stepRight(sprite);
                    }
                }
                break;
            case 4:
                // nextInt() % 10 ranges from -9 to 9, and only 0, 3, 6 and 9 move, so most draws
                // do nothing. For example, 23 gives 3, a move up, while -23 gives -3 and no move.
                executeDirection(sprite, TileSprite.random.nextInt() % 10);
                break;
            // Facing codes 0, 3, 6 and 9 become down, up, left and right in executeDirection.
            case 7:
                executeDirection(sprite, sprite.facing);
                break;
            // facingLocked is set only while this move runs and is cleared afterwards.
            case 8:
                // 與 case 7 方向相反
                sprite.facingLocked = true;
                switch(sprite.facing)
                {
                case 0:
                    if(sprite.moveUp(ignoreObstacles))
                    {
                        stepUp(sprite);
                    }
                    break;
                case 3:
                    if(sprite.moveDown(ignoreObstacles))
                    {
                        stepDown(sprite);
                    }
                    break;
                case 6:
                    if(sprite.moveRight(ignoreObstacles))
                    {
                        stepRight(sprite);
                    }
                    break;
                case 9:
                    if(sprite.moveLeft(ignoreObstacles))
                    {
                        stepLeft(sprite);
                    }
                    break;
                default:
                    break;
                }
                sprite.facingLocked = false;
                break;
            // Blocks the calling thread for waitTime milliseconds; an interrupt only ends the wait
            // early.
            case 10:
                try
                {
                    Thread.sleep(scriptcommand.waitTime);
                }
                catch(Exception e)
                {
                }
                break;
            // The last argument is true only when the script targets the hero.
            case 9:
                if(targetId == -1)
                {
                    sprite.moveBy(scriptcommand.first, scriptcommand.second, true);
                    break;
                }
                sprite.moveBy(scriptcommand.first, scriptcommand.second, false);
                break;
            }
            GameScreen.instance.redraw();
            Screen.sleep(sprite.waitCounter);
        }
        sprite.occupyTile(sprite.tileX, sprite.tileY);
    }
    /**
     * Each step helper keeps stepping and redrawing while its matching moving flag is set, so it
     * returns only after the move code clears that flag.
     */
    private static void stepUp(final TileSprite sprite)
    {
        while(sprite.movingUp)
        {
            sprite.stepUp();
            GameScreen.instance.redraw();
        }
    }
    private static void stepDown(final TileSprite sprite)
    {
        while(sprite.movingDown)
        {
            sprite.stepDown();
            GameScreen.instance.redraw();
        }
    }
    private static void stepLeft(final TileSprite sprite)
    {
        while(sprite.movingLeft)
        {
            sprite.stepLeft();
            GameScreen.instance.redraw();
        }
    }
    private static void stepRight(final TileSprite sprite)
    {
        while(sprite.movingRight)
        {
            sprite.stepRight();
            GameScreen.instance.redraw();
        }
    }

    /**
     * Maps direction codes 0, 3, 6 and 9 to down, up, left and right. Every other value, including
     * the negative ones from case 4, does nothing, and facingLocked is set only for the length of the
     * call.
     */
    private void executeDirection(final TileSprite sprite, final int direction)
    {
        final boolean ignoreObstacles = this.ignoreObstacles;
        TileSprite sprite2 = sprite;
        sprite2.facingLocked = true;
        switch(direction)
        {
        case 0:
            if(sprite.moveDown(ignoreObstacles))
            {
                stepDown(sprite);
            }
            break;
        case 3:
            if(sprite.moveUp(ignoreObstacles))
            {
                stepUp(sprite);
            }
            break;
        case 6:
            if(sprite.moveLeft(ignoreObstacles))
            {
                stepLeft(sprite);
            }
            break;
        case 9:
            if(sprite.moveRight(ignoreObstacles))
            {
                stepRight(sprite);
            }
            break;
        case  1:
        case  2:
        case  4:
        case  5:
        case  7:
        case  8:
        case 10:
        default:
            break;
        }
        sprite2.facingLocked = false;
        return;
    }
}
