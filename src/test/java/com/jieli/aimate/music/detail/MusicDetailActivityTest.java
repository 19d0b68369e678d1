/*
 * Robolectric tests of MusicDetailActivity controlling the phone's JL_MediaPlayer. setUp grants
 * the manifest permissions and installs FakeDevices. It then adds three phone tracks (Alpha 180 s,
 * Beta 200 s, Gamma 90 s), binds the player, loads the phone list and starts track 0 before
 * building the activity, so the screen opens on a playing Alpha. Every click goes through
 * TestSupport.tap followed by 100 ms of main-looper time, so assertions read state after posted
 * work has run.
 */
package com.jieli.aimate.music.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import com.jieli.aimate.R;
import com.jieli.aimate.TestSupport;
import com.jieli.aimate.eq.EqActivity;
import com.jieli.aimate.ui.widget.DefaultMusicSeekBar;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.JL_PlayMode;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.FakeDevices;
import standin.ShadowFakeBluetoothDevice;
import standin.ShadowFakeGatt;
import standin.ShadowJlBluetoothNatives;

/** The music detail screen driving the phone's own player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJlBluetoothNatives.class, ShadowFakeGatt.class, ShadowFakeBluetoothDevice.class})
public class MusicDetailActivityTest {
  private JL_MediaPlayer player;
  private MusicDetailActivity activity;

  @Before
  public void setUp() {
    TestSupport.reset();
    TestSupport.grantManifestPermissions();
    FakeDevices.install(RuntimeEnvironment.getApplication());
    // Title and duration pairs, durations in milliseconds.
    TestSupport.addPhoneMusic("Alpha", 180000, "Beta", 200000, "Gamma", 90000);
    player = TestSupport.bindPlayer();
    player.setData(player.getPhoneMusicList());
    player.play(0);
    // Idling after play and again after the build lets posted updates run before anything is
    // asserted.
    idle();
    activity = Robolectric.buildActivity(MusicDetailActivity.class).setup().get();
    idle();
  }

  @After
  public void tearDown() {
    TestSupport.reset();
    FakeDevices.reset();
  }

  private static void idle() {
    // Advances the main looper by 100 ms, running any work posted within that span.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }

  private void click(int id) {
    TestSupport.tap(activity.findViewById(id));
    idle();
  }

  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void playPauseNextPreviousAndSeekDriveThePhonesPlayer() {
    assertEquals("Alpha", text(R.id.tv_music_title));
    // A selected play/pause button means playing.
    assertTrue(activity.findViewById(R.id.iv_music_play_Pause).isSelected());

    click(R.id.iv_music_play_Pause);
    assertFalse(player.isPlaying());
    assertFalse(activity.findViewById(R.id.iv_music_play_Pause).isSelected());
    click(R.id.iv_music_play_Pause);
    assertTrue(player.isPlaying());

    click(R.id.iv_music_play_next);
    assertEquals("Beta", player.getCurrentPlayMusic().getTitle());
    assertEquals("Beta", text(R.id.tv_music_title));
    // The artist label follows the track change along with the title.
    assertEquals("Artist Beta", text(R.id.tv_music_artist));
    click(R.id.iv_music_play_prev);
    assertEquals("Alpha", text(R.id.tv_music_title));

    DefaultMusicSeekBar seekBar = activity.findViewById(R.id.music_seek_bar);
    // Touching the seek bar at half its width seeks to half the track: Alpha is 180000 ms long, so
    // the position should be 90000 ms, give or take 1000 ms.
    float half = seekBar.getWidth() / 2f;
    long t = SystemClock.uptimeMillis();
    seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, half, 1, 0));
    seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, half, 1, 0));
    idle();
    assertEquals(90000, player.getCurrentPosition(), 1000);
    // After two more seconds of playing, the elapsed label reads somewhere from 01:30 to 01:39,
    // for example 01:32, while the end label shows the full 180000 ms as 03:00.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertTrue(text(R.id.tv_music_start_position), text(R.id.tv_music_start_position).startsWith("01:3"));
    assertEquals("03:00", text(R.id.tv_music_end_position));
  }

  @Test
  public void playModeVolumeAndFavourite() {
    // Each tap of the mode button moves ALL_LOOP to ALL_RANDOM, then to ONE_LOOP.
    assertEquals(JL_PlayMode.ALL_LOOP, player.getCurrentPlayMode());
    click(R.id.iv_play_mode);
    assertEquals(JL_PlayMode.ALL_RANDOM, player.getCurrentPlayMode());
    click(R.id.iv_play_mode);
    assertEquals(JL_PlayMode.ONE_LOOP, player.getCurrentPlayMode());

    SeekBar volume = activity.findViewById(R.id.voice_seek_bar);
    AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    // The volume bar spans the music stream's range, and releasing it at 4 writes 4 to that
    // stream.
    assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
    volume.setProgress(4);
    shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
    assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

    View collect = activity.findViewById(R.id.iv_music_collect);
    click(R.id.iv_music_collect);
    // Collecting marks the current track and stores it, so findCollectedMusic lists Alpha.
    assertTrue(collect.isSelected());
    assertEquals("Alpha", player.findCollectedMusic(10).get(0).getTitle());
    click(R.id.iv_music_play_next);
    // The heart follows the current track: Beta is not collected, and going back to Alpha shows
    // the mark again.
    assertFalse(collect.isSelected());
    click(R.id.iv_music_play_prev);
    assertTrue(collect.isSelected());
    // left and opened again: the stored mark shows
    click(R.id.circle_iv_back);
    activity = Robolectric.buildActivity(MusicDetailActivity.class).setup().get();
    idle();
    collect = activity.findViewById(R.id.iv_music_collect);
    assertTrue(collect.isSelected());
    click(R.id.iv_music_collect);
    assertFalse(collect.isSelected());
    assertEquals(0, player.getCollectCount());
  }

  @Test
  public void eqButtonOpensTheEqualizer() {
    click(R.id.btn_to_eq);
    // The EQ button launches EqActivity.
    assertEquals(EqActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }
}
