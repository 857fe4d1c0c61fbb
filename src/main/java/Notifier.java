/*
 * Keeps a list of ResultListener observers with no duplicates and passes each key and value to
 * every non-null one through onEvent. notifyObservers does nothing until startNotifying has been
 * called, and nothing here clears that flag again.
 */
import java.util.Vector;

public class Notifier
{
  private Logger logger;
  private Vector observers;
  private boolean notifying = false;
  
  public Notifier(){
    logger = Logger.getLogger("Observable");
    logger.setLevel(LogLevel.DEFAULT_LEVEL);
    
    observers = new Vector(4);
  }
  
  public void addObserver(ResultListener observer) {
    if (!observers.contains(observer)) {
      observers.addElement(observer);
    }
  }
 
 public void notifyObservers(String key, Object arg) {
   if(notifying) {
     final int size = observers.size();
     
     for (int i = 0; i < size; i++) {
       ResultListener observer = (ResultListener) observers.elementAt(i);
       
       if (observer != null) {
         observer.onEvent(this, key, arg);
       }
     }
   }
 }
 
 public void startNotifying(){
   notifying = true;
 }
}
