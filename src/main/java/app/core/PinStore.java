/*
 * Stores the passcode as an int in the default shared preferences. Each getInstance call builds a
 * new instance over the application context.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PinStore
{
  private final SharedPreferences prefs;

  private PinStore(Context context)
  {
    this.prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
  }

  public static PinStore getInstance(Context context)
  {
    return new PinStore(context);
  }

  public int getPasscode()
  {
    // A result of -1 means no passcode has been saved yet.
    return this.prefs.getInt("app_passcode", -1);
  }

  public void savePasscode(int passcode)
  {
    // commit writes synchronously, so the value is on disk before savePasscode returns.
    this.prefs.edit().putInt("app_passcode", passcode).commit();
  }
}
