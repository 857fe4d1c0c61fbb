/**
 * Runs an endless background loop that animates the items added through register and repaints the
 * current canvas, pausing 100 or 300 ms between passes. Animation happens only within three
 * minutes (180000 ms) of the last input. A dirty canvas gets a full repaint; otherwise only the
 * bounding box of the items whose animate returned true is repainted. When flushPending is set,
 * the loop also drops a canvas that is no longer current, and flushes the display helper once no
 * canvas remains.
 */
public class RepaintThread extends Thread {
	public static boolean flushPending;

	public void run() {
		long sleep = 100;
		while (true) {
			try {
				Thread.sleep(sleep);

				BaseCanvas c = DisplayHelper.canvas;
				if (c != null) {
					if (System.currentTimeMillis() - c.lastInputTime < 3 * 60 * 1000) {
						boolean animationPending = c.isDirty();
						if (itemRegistry != null) {
							Object[] items = itemRegistry.toArray();
							if (animationPending) {
								// Iteration stops at the first null entry in the array.
								for (int i = 0; i < items.length; i++) {
									Item item = (Item) items[i];
									if (item == null) {
										break;
									}
									item.animate();
								}
							} else {
								// When the canvas is not dirty, only the area spanning items whose
								// animate returned true is repainted. minX collects the smallest x,
								// minY the smallest y, and mX and mY the far edges.
								int minX = Integer.MAX_VALUE;
								int minY = Integer.MAX_VALUE;
								int mX = 0;
								int mY = 0;
								for (int i = 0; i < items.length; i++) {
									Item item = (Item) items[i];
									if (item == null) {
										break;
									}
									if (item.animate()) {
										int x2 = item.getX();
										if (x2 < minX) {
											minX = x2;
										}
										x2 += item.itemWidth;
										if (x2 > mX) {
											mX = x2;
										}

										x2 = item.getY();
										if (x2 < minY) {
											minY = x2;
										}
										x2 += item.itemHeight;
										if (x2 > mY) {
											mY = x2;
										}
									}
								}
								// Two items at (10, 20) sized 30 by 10 and at (50, 5) sized 20 by
								// 20 give repaint(10, 5, 60, 25). mX stays 0 when no item
								// animated, so nothing is repainted.
								if (mX > 0) {
									c.repaint(minX, minY, mX - minX, mY - minY);
								}
							}
						}
						if (animationPending) {
							c.repaint();
							sleep = 100;
						}
					}
					if (flushPending) {
						if (DisplayHelper.display.getCurrent() != c) {
							DisplayHelper.canvas = null;
						}
					}
				} else {
					if (flushPending) {
						DisplayHelper.flush();
						flushPending = false;
					}
					// With no canvas the loop slows to 300 ms, and it returns to 100 ms only when
					// a dirty canvas is found.
					sleep = 300;
				}
			} catch (InterruptedException ie) {
			} catch (Throwable e) {
				// Any error is printed and the loop keeps running.
				e.printStackTrace();
			}
		}
	}

	private static ListenerCache itemRegistry;

	public static void register(Item item) {
		// The registry is created on the first registration.
		if (itemRegistry == null) {
			itemRegistry = new ListenerCache();
		}
		if (!itemRegistry.update(item)) {
			itemRegistry.add(item);
		}
	}

	public static void unregister(Item item) {
		if (itemRegistry != null) {
			itemRegistry.remove(item);
		}
	}

}
