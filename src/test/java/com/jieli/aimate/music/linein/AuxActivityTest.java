/*
 * Robolectric test of AuxActivity with FakeJlDevice 1 connected and switched to line-in before the
 * screen opens. setUp sends the aux-mode command through BluetoothClient and waits for
 * PlayControlImpl to report mode 3, so the activity starts in that mode. The test checks that
 * play/pause and volume changes arrive in the device's recorded state.
 */
package com.jieli.aimate.music.linein;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;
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

/** The line-in screen: play/pause and volume reach the device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJlBluetoothNatives.class, ShadowFakeGatt.class, ShadowFakeBluetoothDevice.class})
public class AuxActivityTest {
  private FakeJlDevice fake;
  private AuxActivity activity;

  @Before
  public void setUp() {
    TestSupport.reset();
    fake = TestSupport.connectFake(1);
    // The controller is created before the switch command is sent, so it exists when the device
    // moves into mode 3.
    PlayControlImpl.getInstance();
    // No reply callback is passed; the resulting mode is polled instead.
    BluetoothClient.getInstance().sendCommandAsync(CommandBuilder.buildSwitchAuxModeCmd(), null);
    TestSupport.runMainUntil(() -> PlayControlImpl.getInstance().getMode() == 3);
    activity = Robolectric.buildActivity(AuxActivity.class).setup().get();
  }

  @After
  public void tearDown() {
    TestSupport.reset();
    FakeDevices.reset();
  }

  @Test
  public void playPauseAndVolumeReachTheDevice() {
    View playPause = activity.findViewById(R.id.iv_music_play_Pause);
    // A selected button means the device is playing line-in.
    TestSupport.runMainUntil(playPause::isSelected);
    assertTrue(playPause.isSelected());

    playPause.performClick();
    TestSupport.runMainUntil(() -> !playPause.isSelected());
    assertFalse(fake.functions.auxPlaying);
    assertFalse(playPause.isSelected());

    SeekBar volume = activity.findViewById(R.id.voice_seek_bar);
    assertEquals(fake.functions.maxVolume, volume.getMax());
    volume.setProgress(12);
    // The stop-tracking callback is fired directly, then the test waits for the device's volume to
    // reach 12, which lies within the bar's maximum.
    shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
    TestSupport.runMainUntil(() -> fake.functions.volume == 12);
    assertEquals(12, fake.functions.volume);
  }
}
