/*
 * Connects a FakeJlDevice through TestSupport.connectFake, opens EqActivity and checks that a
 * preset tap and then a slider touch change the device's DeviceFunctions mode and values. Presets
 * are found by their label among the laid-out rows of the rc_eq list, and setup waits until the
 * Jazz row is there.
 */
package com.jieli.aimate.eq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.jieli.aimate.R;
import com.jieli.aimate.TestSupport;
import com.jieli.aimate.bluetooth.BluetoothClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.DeviceFunctions;
import standin.FakeDevices;
import standin.FakeJlDevice;
import standin.ShadowFakeBluetoothDevice;
import standin.ShadowFakeGatt;
import standin.ShadowJlBluetoothNatives;

/** The equalizer: a preset and a slider set the device's EQ. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJlBluetoothNatives.class, ShadowFakeGatt.class, ShadowFakeBluetoothDevice.class})
public class EqActivityTest {
  // The connected device at index 1; its functions field holds the EQ mode and band values the
  // activity sets.
  private FakeJlDevice fake;
  private EqActivity activity;

  @Before
  public void setUp() {
    TestSupport.reset();
    fake = TestSupport.connectFake(1);
    activity = Robolectric.buildActivity(EqActivity.class).setup().get();
    // The test taps Jazz at once, so setup waits until that row has been laid out.
    TestSupport.runMainUntil(() -> preset("Jazz") != null);
  }

  @After
  public void tearDown() {
    TestSupport.reset();
    FakeDevices.reset();
  }

  // Returns the row whose label equals the name, or null; the null check on the list lets the
  // setup wait run even when the list is not found.
  private View preset(String name) {
    RecyclerView list = activity.findViewById(R.id.rc_eq);
    for (int i = 0; list != null && i < list.getChildCount(); i++) {
      TextView label = list.getChildAt(i).findViewById(R.id.tv_eq_mode_name);
      if (name.equals(label.getText().toString())) return list.getChildAt(i);
    }
    return null;
  }

  @Test
  public void presetThenSliderSetTheDevicesEq() {
    TestSupport.tap(preset("Jazz")); // on the grid's second row
    // The Jazz row is expected to set mode 4 on the device and to mark its own label as selected.
    TestSupport.runMainUntil(() -> fake.functions.eqMode == 4 && preset("Jazz").findViewById(R.id.tv_eq_mode_name).isSelected());
    assertEquals(4, fake.functions.eqMode);
    // A clone, so that changing one band below does not alter the shared PRESETS table.
    byte[] jazz = DeviceFunctions.PRESETS[4].clone();
    assertArrayEquals(jazz, fake.functions.eqValues);
    assertTrue(preset("Jazz").findViewById(R.id.tv_eq_mode_name).isSelected());

    // The third child of the band layout, which is band index 2 in eqValues.
    View slider = ((ViewGroup) activity.findViewById(R.id.ll_eq_freq)).getChildAt(2);
    // The touch lands a quarter of the slider's height from its top, at x 1, with down and up at
    // the same time.
    float y = slider.getHeight() / 4f;
    long t = SystemClock.uptimeMillis();
    slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
    slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, y, 0));
    // A manual band change is expected to switch the device to mode 6.
    TestSupport.runMainUntil(() -> fake.functions.eqMode == 6);
    assertEquals(6, fake.functions.eqMode);
    // Only band 2 changes, to 75 for this touch, and the other bands keep their Jazz values.
    jazz[2] = 75;
    assertArrayEquals(jazz, fake.functions.eqValues);
  }
}
