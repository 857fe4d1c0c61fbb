import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Rules of the screen toolkit, on its classes as the app's screens use them. A running phone
 * gives them the device's fonts, images and display.
 */
public class ToolkitTest {
	@BeforeClass
	public static void phone() throws Exception {
		Phone.start();
		DisplayHelper.display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
		Commands.getInstance();
	}

	static Item item(boolean focusable) {
		return new Item(null, 0, focusable ? 3 : 0, null) {
			public int getItemWidth(int firstLineWidth, int lineWidth) {
				return 30;
			}

			public int getItemHeight(int firstLineWidth, int lineWidth) {
				return 10;
			}
		};
	}

	/** Focus moves end, a query for a move moves nothing, and a grid is as high as its rows. */
	@Test(timeout = 30000)
	public void focusMovesEndAndGridsAreAsHighAsTheirRows() {
		ContainerLayout view = new ContainerLayout();
		view.focusIndex = 0;
		assertNull(view.nextFocusable(new Item[] { item(true), item(true), item(false) }, true, 2, false));

		ItemContainer list = new ItemContainer(true);
		list.addItem(item(true));
		list.addItem(item(true));
		list.focus(0, 0);
		assertTrue(list.view.hasNavigation(0, Canvas.DOWN));
		assertEquals(0, list.focusedIndex);

		ContainerLayout grid = new ContainerLayout();
		grid.layoutMode = 2; // fixed columns
		grid.columns = 2;
		ItemContainer cells = new ItemContainer(false);
		for (int i = 0; i < 3; i++) {
			cells.addItem(item(true));
		}
		grid.layoutItem(cells, 200, 200);
		assertEquals("two rows of 10", 20, grid.itemY);
	}

	/** Screens, lists, alerts and gauges built as the toolkit allows are drawn and keep their commands. */
	@Test
	public void screensListsAlertsAndGaugesKeepWorking() {
		BaseCanvas plain = new BaseCanvas("Plain", null, false) {
			public String getDefaultTitle() {
				return "plain";
			}
		};
		plain.paint(Image.createImage(240, 320).getGraphics());

		ListScreen list = new ListScreen("List", Choice.IMPLICIT, new String[] { "a" }, null, DisplayHelper.listStyle);
		list.append("b", null);
		assertTrue(commandBar(list).commandList.contains(ListScreen.selectCommand));
		assertEquals(ListScreen.selectCommand, Phone.field(list.navigator, "selectCommand"));

		AlertScreen alert = new AlertScreen("Alert", DisplayHelper.alertStyle);
		Command go = new Command("Go", Command.SCREEN, 1);
		alert.addCommand(go);
		alert.removeCommand(go);
		assertTrue(commandBar(alert).commandList.contains(AlertScreen.dismissCommand));

		new ProgressGauge("Nothing to do", false, 0, 0).getItemHeight(200, 200);

		WidthAdjustedItem rows = new WidthAdjustedItem(null, DisplayHelper.listStyle);
		rows.append(new TextLabel(null, "one"));
		int width = rows.navigator.width;
		rows.append(new TextLabel(null, "two"));
		assertEquals(width, rows.navigator.width);
	}

	static CommandBar commandBar(BaseCanvas screen) {
		return (CommandBar) Phone.field(screen, "commandBar");
	}

	/** A cancelled password edit keeps the password; a phone number is edited in the text box. */
	@Test
	public void textFieldsKeepPasswordsAndEditPhoneNumbersInTheTextBox() {
		TextFieldItem password = new TextFieldItem("Password", "abc", 10, TextField.PASSWORD);
		password.handleKey(0, Canvas.FIRE);
		password.commandAction(Commands.cancelCommand, null);
		password.handleKey(0, Canvas.FIRE);
		password.commandAction(Commands.okCommand, null);
		assertEquals("abc", password.getString());

		TextFieldItem number = new TextFieldItem("Phone", "", 20, TextField.PHONENUMBER);
		number.handleKey(Canvas.KEY_NUM1, 0);
		assertEquals("", number.getString());
		assertNotNull(Phone.field(number, "textBox"));
	}
}
