import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;

/**
 * What a controller (PhotoAlbumController, PostcardWizard) offers the screens it drives:
 * the model, the MIDlet, its display, its command handler and its state changes.
 */
public interface ActionHost {

	/** The model (callers' getModel, getPresenter and getMediaSource mean this). */
	PhotoboxModel getAlbumStore();

	OnlineAlbum getOnlineAlbum();

	/** Moves the controller to the given state (handleAction means this). */
	void performAction(int action);

	/** Where the current picture comes from (40 memory card, 41 camera). */
	int getFlag();

	Display getDisplayController();

	/** Receives the commands of the screens the controller drives. */
	CommandListener getHandler();
}
