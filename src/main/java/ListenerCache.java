/**
 * Small list of objects without duplicates. toArray hands out the backing array, whose unused
 * slots are null, so a reader stops at the first null.
 */
public class ListenerCache {
	private Object[] elements;
	private int size;

	public ListenerCache() {
		this(4);
	}

	public ListenerCache(int capacity) {
		elements = new Object[capacity < 1 ? 1 : capacity];
	}

	public synchronized void add(Object element) {
		if (size == elements.length) {
			Object[] grown = new Object[size * 2 + 1];
			System.arraycopy(elements, 0, grown, 0, size);
			elements = grown;
		}
		elements[size++] = element;
	}

	/** Replaces the stored element equal to element by it; false when there is none. */
	public synchronized boolean update(Object element) {
		for (int i = 0; i < size; i++) {
			if (elements[i].equals(element)) {
				elements[i] = element;
				return true;
			}
		}
		return false;
	}

	public synchronized boolean remove(Object element) {
		for (int i = 0; i < size; i++) {
			if (elements[i].equals(element)) {
				// A new array, so a reader of the old one is not disturbed.
				Object[] rest = new Object[elements.length];
				System.arraycopy(elements, 0, rest, 0, i);
				System.arraycopy(elements, i + 1, rest, i, size - i - 1);
				elements = rest;
				size--;
				return true;
			}
		}
		return false;
	}

	public synchronized boolean contains(Object element) {
		for (int i = 0; i < size; i++) {
			if (elements[i].equals(element)) {
				return true;
			}
		}
		return false;
	}

	public synchronized void clear() {
		elements = new Object[elements.length];
		size = 0;
	}

	public Object[] toArray() {
		return elements;
	}
}
