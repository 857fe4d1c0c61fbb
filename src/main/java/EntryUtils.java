/**
 * Contains utility methods for common tasks associated with entries.
 * 
 * 
 */
public final class EntryUtils {
  private EntryUtils() {
    // to prevent instantiation
  }

  /**
   * Returns the selected index in the entry's list or -1 if the entry does not
   * contain a list.
   * 
   * @param entry
   *                the entry
   * @return the selected index in the entry's list or -1 if the entry does not
   *         contain a list
   */
  public static int getListIndex(BaseCanvas entry) {
    // The entry must be non-null; -1 is returned only when it has no navigator.
    if (entry.navigator != null) {
      return entry.navigator.getIndex();
    } else {
      return -1;
    }
  }

}
