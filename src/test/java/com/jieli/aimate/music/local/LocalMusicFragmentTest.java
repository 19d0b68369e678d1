package com.jieli.aimate.music.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.jieli.aimate.R;
import com.jieli.aimate.TestSupport;
import com.jieli.audio.media_player.JL_MediaPlayer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalMusicFragmentTest {
  private JL_MediaPlayer player;
  private RecyclerView list;

  @Before
  public void setUp() {
    TestSupport.reset();
    TestSupport.grantManifestPermissions();
    TestSupport.addPhoneMusic("Alpha", 180000, "Beta", 200000, "Gamma", 90000);
    player = TestSupport.bindPlayer();
    AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, LocalMusicFragment.newInstance()).commitNow();
    shadowOf(Looper.getMainLooper()).idle();
    list = host.findViewById(R.id.local_music_rc);
  }

  @After
  public void tearDown() {
    TestSupport.reset();
  }

  private String title(int row) {
    return ((TextView) list.getChildAt(row).findViewById(R.id.tv_music_name)).getText().toString();
  }

  @Test
  public void listsThePhonesMusicAndPlaysTheTappedTrack() {
    assertEquals(3, list.getAdapter().getItemCount());
    assertEquals("Alpha", title(0));
    assertEquals("Gamma", title(2));

    list.getChildAt(1).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    assertTrue(player.isPlaying());
    assertEquals("Beta", player.getCurrentPlayMusic().getTitle());
    assertTrue(list.getChildAt(1).findViewById(R.id.tv_music_name).isSelected());
  }
}
