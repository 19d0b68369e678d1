/*
 * Plays the first of two phone songs through a bound JL_MediaPlayer, then sends Android
 * media-button broadcasts to check that the pause, play-pause and next keys change the player's
 * state. Each test starts from the same playing state built in setUp. Each key press is delivered
 * and handled on the main looper before the player is queried.
 */
package com.jieli.audio.media_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import java.time.Duration;
import com.jieli.aimate.TestSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionBroadcastReceiverTest {
  private JL_MediaPlayer player;

  @Before
  public void setUp() {
    TestSupport.reset();
    TestSupport.addPhoneMusic("Alpha", 180000, "Beta", 200000);
    player = TestSupport.bindPlayer();
    player.setData(player.getPhoneMusicList());
    player.play(0);
    // the user presses a key a while later, after the player's own "pause the others" broadcast has passed
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
  }

  /**
   * Sends one whole key press as two separate broadcasts, a down event and then an up event. It
   * then idles the main looper so any receiver has handled both before the caller asserts.
   */
  private void mediaButton(int keyCode) {
    for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
      Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON);
      i.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
      RuntimeEnvironment.getApplication().sendBroadcast(i);
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void mediaButtonPausesThePhonesMusic() {
    assertTrue(player.isPlaying());
    mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE);
    assertFalse(player.isPlaying());
  }

  @Test
  public void playPauseKeyTogglesAndNextKeySkips() {
    // Two play-pause presses go from playing to paused and back to playing. Next then moves from
    // Alpha, index 0, to Beta, the second song added in setUp.
    mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    assertFalse(player.isPlaying());
    mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    assertTrue(player.isPlaying());
    mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
    assertEquals("Beta", player.getCurrentPlayMusic().getTitle());
  }
}
