/*
 * Robolectric tests for MusicDetailActivity while the connected device is the one playing. setUp
 * replays what the file list does: it connects FakeJlDevice 1, waits for its storage to come
 * online, loads the first storage's listing, enters its first folder, plays that folder's first
 * file and puts PlayControlImpl in mode 1. Only after the device reports playing is the activity
 * built, and setup then waits until it shows Morning.mp3 with its lyrics. The tests check that
 * buttons and the volume bar change the device's recorded state, and that phone playback or a
 * disconnect sets the mode back to 0. Lyrics are read from what LrcView actually draws.
 */
package com.jieli.aimate.music.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import com.jieli.aimate.R;
import com.jieli.aimate.TestSupport;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.filebrowse.FileBrowseManager;
import com.jieli.filebrowse.bean.FileStruct;
import com.jieli.filebrowse.bean.SDCardBean;
import me.wcy.lrcview.LrcView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import standin.FakeDevices;
import standin.FakeJlDevice;
import standin.ShadowFakeBluetoothDevice;
import standin.ShadowFakeGatt;
import standin.ShadowJlBluetoothNatives;

/** The music detail screen on the device's own music: its controls reach the device, its lyrics are shown. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJlBluetoothNatives.class, ShadowFakeGatt.class, ShadowFakeBluetoothDevice.class})
public class DeviceMusicDetailTest {
  // The connected device; its functions field holds the playback state the tests assert on:
  // playing flag, current file, play mode and volume.
  private FakeJlDevice fake;
  private MusicDetailActivity activity;

  @Before
  public void setUp() {
    TestSupport.reset();
    TestSupport.bindPlayer();
    fake = TestSupport.connectFake(1);
    FileBrowseManager browse = FileBrowseManager.getInstance();
    // Both the link and at least one online storage are needed before browsing, since get(0) below
    // would fail on an empty list.
    TestSupport.runMainUntil(() -> BluetoothClient.getInstance().isConnected() && !browse.getOnlineDev().isEmpty());
    // what the file list does when the user taps Music, then Morning.mp3
    SDCardBean sd = browse.getOnlineDev().get(0);
    browse.loadMore(sd);
    // Listings load asynchronously, so the main looper runs until the current folder reports its
    // load finished before any child is read.
    TestSupport.runMainUntil(() -> browse.getCurrentReadFile(sd).isLoadFinished(false));
    // Enters the first entry of the storage root, which is the Music folder on this device.
    browse.appenBrowse(browse.getCurrentReadFile(sd).getChildFileStructs().get(0), sd);
    TestSupport.runMainUntil(() -> browse.getCurrentReadFile(sd).isLoadFinished(false));
    FileStruct morning = browse.getCurrentReadFile(sd).getChildFileStructs().get(0);
    browse.playFile(morning, sd);
    // Mode 1 is the mode these tests see while the device plays; the phone-music and disconnect
    // tests expect it to drop to 0.
    PlayControlImpl.getInstance().updateMode((byte) 1);
    TestSupport.runMainUntil(() -> fake.functions.musicPlaying);

    activity = Robolectric.buildActivity(MusicDetailActivity.class).setup().get();
    // The screen fills in asynchronously, so setup waits for both the title and a drawn lyric.
    TestSupport.runMainUntil(() -> "Morning.mp3".equals(text(R.id.tv_music_title)) && lyricsShown().contains("Morning comes"));
  }

  @After
  public void tearDown() {
    TestSupport.reset();
    FakeDevices.reset();
  }

  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private String lyricsShown() {
    LrcView lrc = activity.findViewById(R.id.lrc_view);
    // createBitmap rejects a zero width or height, so a view that is not laid out still gets a 1x1
    // canvas.
    Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, lrc.getWidth()), Math.max(1, lrc.getHeight()), Bitmap.Config.ARGB_8888));
    lrc.draw(canvas);
    // ShadowCanvas records each drawText call with its position, which is how the drawn lines are
    // recovered.
    ShadowCanvas shadow = shadowOf(canvas);
    StringBuilder drawn = new StringBuilder();
    // the line for the play time is drawn in the middle, marked "> "
    for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
      // A line drawn exactly at half the view's height is the current one and gets "> "; with a
      // height of 400, only text at y 200 is marked.
      drawn.append(shadow.getDrawnTextEvent(i).y == lrc.getHeight() / 2f ? "> " : "").append(shadow.getDrawnTextEvent(i).text).append('\n');
    }
    return drawn.toString();
  }

  private void click(int id) {
    activity.findViewById(id).performClick();
  }

  @Test
  public void showsTheDevicesTrackWithItsLyrics() {
    assertEquals("Morning.mp3", text(R.id.tv_music_title));
    assertTrue(lyricsShown(), lyricsShown().contains("Morning comes"));
    // A selected play/pause button means playing.
    assertTrue(activity.findViewById(R.id.iv_music_play_Pause).isSelected());
    // the device's play time moves on, and with it the lyric line (at 5 s)
    TestSupport.runMainUntil(() -> lyricsShown().contains("> Light on the hill"));
    assertTrue(lyricsShown(), lyricsShown().contains("> Light on the hill"));
  }

  @Test
  public void controlsReachTheDevice() {
    View playPause = activity.findViewById(R.id.iv_music_play_Pause);
    click(R.id.iv_music_play_Pause);
    TestSupport.runMainUntil(() -> !playPause.isSelected());
    assertFalse(fake.functions.musicPlaying);
    click(R.id.iv_music_play_Pause);
    TestSupport.runMainUntil(() -> playPause.isSelected());
    assertTrue(fake.functions.musicPlaying);

    click(R.id.iv_music_play_next);
    TestSupport.runMainUntil(() -> "Evening.mp3".equals(text(R.id.tv_music_title)));
    assertEquals("Evening.mp3", fake.functions.playing.name);
    click(R.id.iv_music_play_prev);
    TestSupport.runMainUntil(() -> "Morning.mp3".equals(text(R.id.tv_music_title)));
    assertEquals("Morning.mp3", fake.functions.playing.name);

    byte mode = fake.functions.playMode;
    click(R.id.iv_play_mode);
    TestSupport.runMainUntil(() -> fake.functions.playMode != mode);
    // Each tap steps the mode through 1 to 4 and wraps: mode 2 becomes 3, and mode 4 becomes 4 % 4
    // + 1 = 1.
    assertEquals(mode % 4 + 1, fake.functions.playMode);

    SeekBar volume = activity.findViewById(R.id.voice_seek_bar);
    // The bar's range comes from the device's maximum volume.
    assertEquals(fake.functions.maxVolume, volume.getMax());
    volume.setProgress(3);
    // The stop-tracking callback is called directly, as a finger lift would call it, and the test
    // then waits for the device's volume to become 3.
    shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
    TestSupport.runMainUntil(() -> fake.functions.volume == 3);
    assertEquals(3, fake.functions.volume);
  }

  @Test
  public void phoneMusicTakesTheControlsBackFromTheDevice() {
    // Playing a phone track must switch PlayControlImpl to mode 0 and the title to that track,
    // even while the device stays connected.
    TestSupport.addPhoneMusic("Alpha", 180000);
    JL_MediaPlayer player = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer();
    player.setData(player.getPhoneMusicList());
    player.play(0);
    TestSupport.runMainUntil(() -> PlayControlImpl.getInstance().getMode() == 0 && "Alpha".equals(text(R.id.tv_music_title)));
    assertEquals(0, PlayControlImpl.getInstance().getMode());
    assertEquals("Alpha", text(R.id.tv_music_title));

    // In mode 0, play/pause acts on the phone's player.
    click(R.id.iv_music_play_Pause);
    TestSupport.runMainUntil(() -> !player.isPlaying());
    assertFalse(player.isPlaying());
  }

  @Test
  public void losingTheDeviceHandsTheControlsBackToThePhone() {
    // The disconnect alone must return the mode to 0.
    BluetoothClient.getInstance().disconnectDevice();
    TestSupport.runMainUntil(() -> PlayControlImpl.getInstance().getMode() == 0);
    assertEquals(0, PlayControlImpl.getInstance().getMode());
  }
}
