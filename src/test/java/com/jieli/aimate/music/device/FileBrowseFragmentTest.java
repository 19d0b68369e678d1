/*
 * Robolectric test that drives BtMateMainActivity by taps alone while FakeJlDevice 1 is connected.
 * setUp waits for the link and an online storage before building the activity, so the device list
 * has something to show. tapTab touches a bottom-bar tab and waits until the ViewPager shows its
 * page. row finds a laid-out list row by the text of one of its labels. The single test walks the
 * tabs, opens the SD card and its Music folder, plays a file on the device and climbs back up
 * through the path row.
 */
package com.jieli.aimate.music.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.jieli.aimate.R;
import com.jieli.aimate.TestSupport;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.btmate.BtMateMainActivity;
import com.jieli.filebrowse.FileBrowseManager;
import com.roughike.bottombar.BottomBar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import standin.FakeDevices;
import standin.FakeJlDevice;
import standin.ShadowFakeBluetoothDevice;
import standin.ShadowFakeGatt;
import standin.ShadowJlBluetoothNatives;

/** Browsing the device's storage from the BT speaker's home and playing a file on the device, by finger. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJlBluetoothNatives.class, ShadowFakeGatt.class, ShadowFakeBluetoothDevice.class})
public class FileBrowseFragmentTest {
  private FakeJlDevice fake;
  // Kept so tearDown can drive the activity's lifecycle down to destroy.
  private ActivityController<BtMateMainActivity> controller;
  private BtMateMainActivity host;

  @Before
  public void setUp() {
    TestSupport.reset();
    TestSupport.phoneHost();
    TestSupport.bindPlayer();
    fake = TestSupport.connectFake(1);
    TestSupport.runMainUntil(() -> BluetoothClient.getInstance().isConnected() && !FileBrowseManager.getInstance().getOnlineDev().isEmpty());
    controller = Robolectric.buildActivity(BtMateMainActivity.class).setup();
    host = controller.get();
  }

  @After
  public void tearDown() {
    // The activity is paused, stopped and destroyed before shared state is reset.
    controller.pause().stop().destroy();
    TestSupport.reset();
    FakeDevices.reset();
  }

  // Searches only rows currently attached as children, so a row scrolled out of view is not found.
  // A missing list and a miss both return null, which callers poll on with runMainUntil.
  private View row(int listId, String name, int nameId) {
    RecyclerView list = host.findViewById(listId);
    if (list == null) return null;
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView label = list.getChildAt(i).findViewById(nameId);
      if (label != null && name.equals(label.getText().toString())) return list.getChildAt(i);
    }
    return null;
  }

  /** A finger on the bottom bar's tab, until the pager shows its page. */
  private void tapTab(int tabId) {
    BottomBar bar = host.findViewById(R.id.bar_btmate_main);
    TestSupport.tap(bar.getTabWithId(tabId));
    // Waits until the pager's current page is the position the bar gives for that tab.
    TestSupport.runMainUntil(() -> ((ViewPager) host.findViewById(R.id.viewpage_btmate_main)).getCurrentItem() == bar.findPositionForTabWithId(tabId));
    assertEquals(bar.findPositionForTabWithId(tabId), ((ViewPager) host.findViewById(R.id.viewpage_btmate_main)).getCurrentItem());
  }

  @Test
  public void switchesTabsOpensTheCardAFolderAndPlaysAFileOnTheDevice() {
    tapTab(R.id.bar_fm); // the device goes to FM, and the home follows it
    // The device's reported function now reads 4.
    assertEquals(4, BluetoothClient.getInstance().getDeviceInfo().getDeviceFun());
    tapTab(R.id.bar_bt);
    // Back on the Bluetooth tab, the common title shows that tab's label.
    assertEquals(host.getString(R.string.bar_bt), ((TextView) host.findViewById(R.id.tv_btmate_common_title)).getText().toString());
    tapTab(R.id.bar_musiu);
    // The storage list fills asynchronously, so the test polls for the SD card row.
    TestSupport.runMainUntil(() -> row(R.id.rc_device_list, "SD card", R.id.tv_sdcard_list_name) != null);

    TestSupport.tap(row(R.id.rc_device_list, "SD card", R.id.tv_sdcard_list_name));
    TestSupport.runMainUntil(() -> row(R.id.rc_file_list, "Music", R.id.tv_file_name) != null);
    // Notes.wav sits beside Music in the card's root listing.
    assertTrue(row(R.id.rc_file_list, "Notes.wav", R.id.tv_file_name) != null);

    TestSupport.tap(row(R.id.rc_file_list, "Music", R.id.tv_file_name));
    TestSupport.runMainUntil(() -> row(R.id.rc_file_list, "Morning.mp3", R.id.tv_file_name) != null);
    // The path row shows the storage name and the folder, joined by /.
    assertEquals("SD card/Music", ((TextView) host.findViewById(R.id.tv_device_current)).getText().toString());

    TestSupport.tap(row(R.id.rc_file_list, "Evening.mp3", R.id.tv_file_name));
    // Tapping a file plays it on the device; the controls then follow into mode 1.
    TestSupport.runMainUntil(() -> fake.functions.playing != null && fake.functions.musicPlaying);
    assertEquals("Evening.mp3", fake.functions.playing.name);
    TestSupport.runMainUntil(() -> PlayControlImpl.getInstance().getMode() == 1);
    assertEquals(1, PlayControlImpl.getInstance().getMode());

    TestSupport.tap(host.findViewById(R.id.tv_device_current)); // the path row goes up a folder
    TestSupport.runMainUntil(() -> row(R.id.rc_file_list, "Music", R.id.tv_file_name) != null);
    assertEquals("SD card", ((TextView) host.findViewById(R.id.tv_device_current)).getText().toString());
  }
}
