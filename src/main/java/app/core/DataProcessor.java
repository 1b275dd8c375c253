/*
 * Lazily created, process-wide single instance holding a list of ResultListener objects.
 * notifyListeners passes one message and code to each registered listener in registration order.
 */
package app.core;

import listeners.ResultListener;

import java.util.ArrayList;
import java.util.Iterator;

public class DataProcessor
{
  private static DataProcessor instance;
  private final ArrayList<ResultListener> listeners = new ArrayList<>();
  public String tag = "DataProcessor";
  
  private DataProcessor() {}
  
  public static DataProcessor getInstance()
  {
    if (instance == null) {
      instance = new DataProcessor();
    }
    return instance;
  }
  
  public void addListener(ResultListener listener)
  {
    this.listeners.add(listener);
  }
  
  /**
   * Listeners must not add or remove listeners from inside onResult, because the ArrayList
   * iterator then throws ConcurrentModificationException.
   */
  public void notifyListeners(String message, int code)
  {
    Iterator<ResultListener> iterator = this.listeners.iterator();
    while (iterator.hasNext()) {
      iterator.next().onResult(message, code);
    }
  }
  
  public void removeListener(ResultListener listener)
  {
    try
    {
      this.listeners.remove(listener);
    }
    catch (Exception e) {}
  }
}
