/*
 * Robolectric tests of LocalMusicFragment listing the phone's music from JL_MediaPlayer. setUp
 * adds three tracks and binds the player. open() then hosts a fresh fragment in a plain
 * AppCompatActivity and idles so the list loads. The tests tap rows and heart icons and insert a
 * new MediaStore row. They call open() again, or reset TestSupport, to check that collected marks
 * come back from storage. heart and title each read one visible row: the heart drawable's resource
 * id and the name label.
 */
package com.jieli.aimate.music.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;
import java.time.Duration;
import com.jieli.aimate.R;
import com.jieli.aimate.TestSupport;
import com.jieli.audio.media_player.JL_MediaPlayer;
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

/**
 * Shadows the Bluetooth natives, GATT and device classes, as the other screen tests do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJlBluetoothNatives.class, ShadowFakeGatt.class, ShadowFakeBluetoothDevice.class})
public class LocalMusicFragmentTest {
  private JL_MediaPlayer player;
  private RecyclerView list;

  @Before
  public void setUp() {
    TestSupport.reset();
    TestSupport.grantManifestPermissions();
    FakeDevices.install(RuntimeEnvironment.getApplication());
    TestSupport.addPhoneMusic("Alpha", 180000, "Beta", 200000, "Gamma", 90000);
    player = TestSupport.bindPlayer();
    open();
  }

  /** The list as a screen shows it, loaded from the player. */
  private void open() {
    // commitNow adds the fragment synchronously, so its RecyclerView can be found at once; the
    // idle that follows lets the list load.
    AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, LocalMusicFragment.newInstance()).commitNow();
    list = host.findViewById(R.id.local_music_rc);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }

  @After
  public void tearDown() {
    TestSupport.reset();
    FakeDevices.reset();
  }

  private int heart(int row) {
    // The resource id the heart drawable was created from tells collected from uncollected.
    return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.music_state_iv)).getDrawable()).getCreatedFromResId();
  }

  private String title(int row) {
    return ((TextView) list.getChildAt(row).findViewById(R.id.tv_music_name)).getText().toString();
  }

  @Test
  public void listsThePhonesMusicAndPlaysTheTappedTrack() {
    // Three tracks, with the first two rows in order Alpha, Beta.
    assertEquals(3, list.getAdapter().getItemCount());
    assertEquals("Alpha", title(0));
    assertEquals("Beta", title(1));

    list.getChildAt(1).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

    assertTrue(player.isPlaying());
    assertEquals("Beta", player.getCurrentPlayMusic().getTitle());
    // The playing row's name label is selected.
    assertTrue(list.getChildAt(1).findViewById(R.id.tv_music_name).isSelected());
  }

  @Test
  public void aTrackAddedToThePhoneShowsUpAndAnUnplayableOneIsSkipped() {
    // A new audio row inserted into MediaStore is picked up by the open list and appears at the
    // top.
    android.content.ContentValues v = new android.content.ContentValues();
    v.put(android.provider.MediaStore.Audio.Media.TITLE, "Aardvark");
    v.put(android.provider.MediaStore.Audio.Media.DURATION, 1000);
    v.put(android.provider.MediaStore.Audio.Media.DATA, "/sdcard/Music/broken.mp3");
    RuntimeEnvironment.getApplication().getContentResolver().insert(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    assertEquals(4, list.getAdapter().getItemCount());
    assertEquals("Aardvark", title(0));

    // the media player cannot open the new file: the player reports it and goes on to the next track
    list.getChildAt(0).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    assertTrue(player.isPlaying());
    // Aardvark at row 0 cannot be opened, so playback moves on to the next entry, Alpha.
    assertEquals("Alpha", player.getCurrentPlayMusic().getTitle());
  }

  @Test
  public void aHeartTappedInTheListIsStoredAndASecondTapRemovesIt() {
    TestSupport.tap(list.getChildAt(1).findViewById(R.id.music_state_iv));
    assertEquals(R.mipmap.ic_collected, heart(1));
    assertEquals("Beta", player.findCollectedMusic(10).get(0).getTitle());

    open(); // the list loaded again
    assertEquals(R.mipmap.ic_collected, heart(1));
    assertEquals(R.mipmap.ic_uncollected, heart(0));

    TestSupport.reset(); // the app started again
    // The player is bound again after the reset, as on a fresh start.
    player = TestSupport.bindPlayer();
    open();
    assertEquals(R.mipmap.ic_collected, heart(1));
    TestSupport.tap(list.getChildAt(1).findViewById(R.id.music_state_iv));
    assertEquals(R.mipmap.ic_uncollected, heart(1));
    // Removing the only collected track leaves the count at 0, and reloading the list still shows
    // it unmarked.
    assertEquals(0, player.getCollectCount());
    open();
    assertEquals(R.mipmap.ic_uncollected, heart(1));
  }
}
