/*
 * Wraps the app's default SharedPreferences with typed getters and setters for a first-run flag, a
 * logo image string and two sort settings. One editor is created at construction and reused, and
 * each setter commits at once, writing synchronously before it returns.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesStore
{
  private final Context context;
  private final SharedPreferences prefs;
  private final SharedPreferences.Editor editor;
  
  public PreferencesStore(Context context)
  {
    this.context = context;
    this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    this.editor = this.prefs.edit();
  }
  
  public int getProductSort()
  {
    // Both sort values default to 10 until a setter stores one; first_run defaults to true.
    return this.prefs.getInt("product_sort", 10);
  }
  
  public int getSupplierSort()
  {
    return this.prefs.getInt("supplier_sort", 10);
  }
  
  public boolean isFirstRun()
  {
    return this.prefs.getBoolean("first_run", true);
  }
  
  public void setFirstRun(boolean firstRun)
  {
    this.editor.putBoolean("first_run", firstRun);
    this.editor.commit();
  }
  
  public void setLogoImage(String logo)
  {
    this.editor.putString("img_logo", logo);
    this.editor.commit();
  }
  
  public void setProductSort(int sort)
  {
    this.editor.putInt("product_sort", sort);
    this.editor.commit();
  }
  
  public void setSupplierSort(int sort)
  {
    this.editor.putInt("supplier_sort", sort);
    this.editor.commit();
  }
}
