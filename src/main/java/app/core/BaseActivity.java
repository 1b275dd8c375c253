/*
 * Abstract AppCompatActivity base whose onCreate override taking a PersistableBundle only passes
 * both bundles to the superclass.
 */
package app.core;

import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity
  extends AppCompatActivity
{
  @Override
  public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState)
  {
    super.onCreate(savedInstanceState, persistentState);
  }
}
