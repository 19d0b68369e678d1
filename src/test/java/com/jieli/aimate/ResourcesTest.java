/*
 * Inflates a platform list-item layout in a context themed with the app's AppTheme and sets the
 * app name on it, so that the app's R, styles and strings are shown to resolve under Robolectric.
 */
package com.jieli.aimate;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's resources and R load under Robolectric: to be replaced by the first job's test. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
  @Test
  public void inflatesWithTheAppTheme() {
    Context themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    // A null parent inflates the layout's root view without attaching it.
    TextView v = (TextView) LayoutInflater.from(themed).inflate(android.R.layout.simple_list_item_1, null);
    v.setText(R.string.app_name);
    assertEquals(themed.getString(R.string.app_name), v.getText().toString());
  }
}
