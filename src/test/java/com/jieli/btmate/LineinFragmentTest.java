/*
 * Adds LineinFragment to a plain AppCompatActivity after connecting a FakeJlDevice. It checks that
 * a switch-to-AUX command sent through BluetoothClient brings the player into mode 3 with the play
 * button selected, and that clicking the button stops AUX playback on the device. commitNow adds
 * the fragment at once, so its views exist when setUp looks up the play/pause button.
 */
package com.jieli.btmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import com.jieli.aimate.R;
import com.jieli.aimate.TestSupport;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.bluetooth.utils.CommandBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.FakeDevices;
import standin.FakeJlDevice;
import standin.ShadowFakeBluetoothDevice;
import standin.ShadowFakeGatt;
import standin.ShadowJlBluetoothNatives;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJlBluetoothNatives.class, ShadowFakeGatt.class, ShadowFakeBluetoothDevice.class})
public class LineinFragmentTest {
  private FakeJlDevice fake;
  private View playPause;

  @Before
  public void setUp() {
    TestSupport.reset();
    fake = TestSupport.connectFake(1);
    AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, LineinFragment.newInstance()).commitNow();
    playPause = host.findViewById(R.id.iv_music_play_Pause);
  }

  @After
  public void tearDown() {
    TestSupport.reset();
    FakeDevices.reset();
  }

  @Test
  public void followsTheDeviceIntoLineInAndTogglesIt() {
    // No callback is passed, so the outcome is judged only by the player mode, the device's
    // auxPlaying flag and the button's selected state.
    BluetoothClient.getInstance().sendCommandAsync(CommandBuilder.buildSwitchAuxModeCmd(), null);
    TestSupport.runMainUntil(() -> PlayControlImpl.getInstance().getMode() == 3 && playPause.isSelected());
    assertEquals(3, PlayControlImpl.getInstance().getMode());
    assertTrue(fake.functions.auxPlaying);
    assertTrue(playPause.isSelected());

    // A click while AUX is playing clears the button's selected state, and the device then reports
    // auxPlaying false.
    playPause.performClick();
    TestSupport.runMainUntil(() -> !playPause.isSelected());
    assertFalse(fake.functions.auxPlaying);
    assertFalse(playPause.isSelected());
  }
}
