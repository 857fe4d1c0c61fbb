/**
 * Anything that can report its width and height.
 */
public interface Sized {
   int getWidth();

   int getHeight();
}
