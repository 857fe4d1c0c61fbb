import javax.microedition.lcdui.Command;

/**
 * Receives a command fired on an item, along with that item.
 */
public interface ItemCommandListener {

    /**
     * @param cmd the command.
     * @param item the item.
     */
    void onItemCommand(Command cmd, Item item);

}
