/**
 * Told when an item of a screen changes its state.
 */
public interface ActionHandler {
	void itemChanged(Item item);
}
