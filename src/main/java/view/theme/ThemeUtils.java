/*
 * Builds a Context for a Material view. It reads the materialThemeOverlay attribute from the
 * view's attributes and default style, and if that is set, wraps the context in the overlay and
 * layers any android:theme or theme attribute on top.
 */
package view.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class ThemeUtils
{
  private static final int[] STYLE_ATTRS = { R.attr.materialThemeOverlay };
  private static final int[] THEME_ATTRS = { android.R.attr.theme, R.attr.theme };
  
  // Wraps the context in the overlay theme from the attributes, unless it already uses that theme.
  public static Context createThemedContext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    int styleResId = readStyleResourceId(context, attrs, defStyleAttr, defStyleRes);
    // Only an androidx.appcompat ContextThemeWrapper is detected; a platform
    // android.view.ContextThemeWrapper with the same theme is wrapped again.
    boolean alreadyThemed = context instanceof ContextThemeWrapper
        && ((ContextThemeWrapper) context).getThemeResId() == styleResId;
    if (styleResId != 0)
    {
      if (!alreadyThemed)
      {
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, styleResId);
        int themeResId = readThemeResourceId(context, attrs);
        if (themeResId != 0) {
          // Force true lets the view's own theme override values set by the overlay.
          themedContext.getTheme().applyStyle(themeResId, true);
        }
        return themedContext;
      }
    }
    return context;
  }
  
  private static int readStyleResourceId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    TypedArray array = context.obtainStyledAttributes(attrs, STYLE_ATTRS, defStyleAttr, defStyleRes);
    int resourceId = array.getResourceId(0, 0);
    // TypedArray instances are pooled and must be recycled once read.
    array.recycle();
    return resourceId;
  }
  
  private static int readThemeResourceId(Context context, AttributeSet attrs)
  {
    TypedArray array = context.obtainStyledAttributes(attrs, THEME_ATTRS);
    int androidThemeId = array.getResourceId(0, 0);
    int appThemeId = array.getResourceId(1, 0);
    array.recycle();
    // When both are set, android:theme wins; theme is used only when android:theme is absent.
    if (androidThemeId == 0) {
      return appThemeId;
    }
    return androidThemeId;
  }
}
