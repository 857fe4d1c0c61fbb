import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The soft-key bar at the bottom of a toolkit screen. The right soft key (-7) runs the screen's
 * BACK, CANCEL, EXIT or STOP command; the left soft key (-6) runs the only other command, or opens
 * a menu of all other commands when there are several. In the open menu UP and DOWN choose, FIRE
 * or the left soft key runs the chosen command and the right soft key closes the menu.
 */
public class CommandBar extends Item {
	public boolean opened;
	/** a modal bar takes every key the screen leaves; this bar never is */
	public boolean modal;
	public boolean scrollable;
	public boolean canScrollUp;
	public boolean canScrollDown;
	public int fontHeight;
	public final Vector commandList = new Vector();

	private final BaseCanvas canvas;
	private Font font;
	private Command[] menu;
	private int menuIndex;
	private int menuTop;

	public CommandBar(BaseCanvas canvas, AlertListener style) {
		super(null, 0, 0, style);
		this.canvas = canvas;
	}

	public void applyStyle(AlertListener style) {
		super.applyStyle(style);
		font = style.font != null ? style.font : Font.getDefaultFont();
		fontHeight = font.getHeight();
	}

	public void updateSize(int firstLineWidth, int lineWidth) {
		width = lineWidth;
		height = fontHeight + paddingTop + paddingBottom;
	}

	/** The bar's height: 0 while the screen has no commands. */
	public int getBarHeight(int screenWidth, int screenHeight) {
		if (!initialised) {
			init(screenWidth, screenWidth);
		}
		return commandList.isEmpty() ? 0 : height;
	}

	/** Adds a command once; the bar draws every command in its own style. */
	public void addCommand(Command cmd, AlertListener style) {
		synchronized (commandList) {
			if (!commandList.contains(cmd)) {
				commandList.addElement(cmd);
			}
		}
	}

	public void removeCommand(Command cmd) {
		if (commandList.removeElement(cmd) && opened) {
			setOpen(false);
		}
	}

	public void removeAllCommands() {
		commandList.removeAllElements();
		setOpen(false);
	}

	public int getCommandCount() {
		return commandList.size();
	}

	public void setOpen(boolean open) {
		opened = open;
		if (!open) {
			scrollable = false;
			canScrollUp = false;
			canScrollDown = false;
		}
	}

	private static boolean isBackType(Command c) {
		int type = c.getCommandType();
		return type == Command.BACK || type == Command.CANCEL || type == Command.EXIT || type == Command.STOP;
	}

	/** The command of the right soft key: the back-type command of the smallest priority value. */
	private Command getRightCommand() {
		Command right = null;
		synchronized (commandList) {
			for (int i = 0; i < commandList.size(); i++) {
				Command c = (Command) commandList.elementAt(i);
				if (isBackType(c) && (right == null || c.getPriority() < right.getPriority())) {
					right = c;
				}
			}
		}
		return right;
	}

	/** The commands of the left soft key, by priority (equal priorities in the order added). */
	private Command[] getLeftCommands() {
		Command right = getRightCommand();
		Vector left = new Vector();
		synchronized (commandList) {
			for (int i = 0; i < commandList.size(); i++) {
				Command c = (Command) commandList.elementAt(i);
				if (c == right) {
					continue;
				}
				int at = left.size();
				while (at > 0 && ((Command) left.elementAt(at - 1)).getPriority() > c.getPriority()) {
					at--;
				}
				left.insertElementAt(c, at);
			}
		}
		Command[] result = new Command[left.size()];
		left.copyInto(result);
		return result;
	}

	public boolean handleKeyPressed(int key, int action) {
		if (opened) {
			if (key == -7) {
				setOpen(false);
			} else if (key == -6 || action == Canvas.FIRE) {
				canvas.dispatchCommand(menu[menuIndex]);
			} else {
				moveInMenu(action);
			}
			// the open menu keeps every key from the screen
			return true;
		}
		if (key == -6) {
			Command[] left = getLeftCommands();
			if (left.length == 1) {
				canvas.dispatchCommand(left[0]);
				return true;
			}
			if (left.length > 1) {
				menu = left;
				menuIndex = 0;
				menuTop = 0;
				setOpen(true);
				return true;
			}
			return false;
		}
		if (key == -7) {
			Command right = getRightCommand();
			if (right != null) {
				canvas.dispatchCommand(right);
				return true;
			}
		}
		return false;
	}

	public boolean handleKeyRepeated(int key, int action) {
		if (opened) {
			moveInMenu(action);
			return true;
		}
		return false;
	}

	public boolean handleKeyReleased(int key, int action) {
		return false;
	}

	private void moveInMenu(int action) {
		if (action == Canvas.UP) {
			menuIndex = (menuIndex + menu.length - 1) % menu.length;
		} else if (action == Canvas.DOWN) {
			menuIndex = (menuIndex + 1) % menu.length;
		}
	}

	/** Draws the bar with its top at y, and the open menu above it. */
	public void paint(int x, int y, int leftBorder, int rightBorder, Graphics g) {
		int barHeight = getBarHeight(rightBorder - leftBorder, 0);
		if (barHeight == 0) {
			return;
		}
		int w = rightBorder - leftBorder;
		if (background != null) {
			background.paint(leftBorder, y, w, barHeight, g);
		}
		g.setFont(font);
		g.setColor(style.getColor());
		String leftLabel = null;
		String rightLabel = null;
		if (opened) {
			leftLabel = LocaleStrings.getString(10);
			rightLabel = LocaleStrings.getString(57);
		} else {
			Command[] left = getLeftCommands();
			if (left.length == 1) {
				leftLabel = left[0].getLabel();
			} else if (left.length > 1) {
				leftLabel = LocaleStrings.getString(162);
			}
			Command right = getRightCommand();
			if (right != null) {
				rightLabel = right.getLabel();
			}
		}
		int ty = y + paddingTop;
		if (leftLabel != null) {
			g.drawString(leftLabel, leftBorder + paddingLeft, ty, Graphics.TOP | Graphics.LEFT);
		}
		if (rightLabel != null) {
			g.drawString(rightLabel, rightBorder - paddingRight, ty, Graphics.TOP | Graphics.RIGHT);
		}
		if (opened) {
			paintMenu(leftBorder, y, w, g);
		}
	}

	private void paintMenu(int left, int barTop, int w, Graphics g) {
		int rowHeight = fontHeight + paddingTop + paddingBottom;
		int rows = (barTop - rowHeight) / rowHeight;
		if (rows < 1) {
			rows = 1;
		}
		scrollable = menu.length > rows;
		if (!scrollable) {
			rows = menu.length;
			menuTop = 0;
		} else if (menuIndex < menuTop) {
			menuTop = menuIndex;
		} else if (menuIndex >= menuTop + rows) {
			menuTop = menuIndex - rows + 1;
		}
		canScrollUp = scrollable && menuTop > 0;
		canScrollDown = scrollable && menuTop + rows < menu.length;
		int menuWidth = w * 3 / 4;
		for (int i = 0; i < menu.length; i++) {
			int labelWidth = font.stringWidth(menu[i].getLabel()) + 4 * paddingLeft;
			if (labelWidth > menuWidth) {
				menuWidth = labelWidth > w ? w : labelWidth;
			}
		}
		int top = barTop - rows * rowHeight - 2;
		g.setColor(0xffffff);
		g.fillRect(left, top, menuWidth, rows * rowHeight + 2);
		g.setColor(style.background != null ? style.background.color : 0);
		g.drawRect(left, top, menuWidth - 1, rows * rowHeight + 1);
		for (int r = 0; r < rows; r++) {
			int i = menuTop + r;
			int rowY = top + 1 + r * rowHeight;
			if (i == menuIndex) {
				g.fillRect(left + 1, rowY, menuWidth - 2, rowHeight);
				g.setColor(style.getColor());
			} else {
				g.setColor(0);
			}
			g.drawString(menu[i].getLabel(), left + 2 * paddingLeft, rowY + paddingTop, Graphics.TOP | Graphics.LEFT);
			g.setColor(style.background != null ? style.background.color : 0);
		}
	}
}
