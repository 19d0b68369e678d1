package com.jieli.aimate.music.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.jieli.aimate.R;
import com.jieli.aimate.TestSupport;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.filebrowse.FileBrowseManager;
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

/** Browsing the device's storage from the music tab and playing a file on the device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJlBluetoothNatives.class, ShadowFakeGatt.class, ShadowFakeBluetoothDevice.class})
public class FileBrowseFragmentTest {
  private FakeJlDevice fake;
  private AppCompatActivity host;

  @Before
  public void setUp() {
    TestSupport.reset();
    TestSupport.bindPlayer();
    fake = TestSupport.connectFake(1);
    TestSupport.runMainUntil(() -> BluetoothClient.getInstance().isConnected() && !FileBrowseManager.getInstance().getOnlineDev().isEmpty());
    host = Robolectric.setupActivity(AppCompatActivity.class);
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, FileBrowseFragment.newInstance()).commitNow();
    TestSupport.runMainUntil(() -> rows(R.id.rc_device_list) > 0);
  }

  @After
  public void tearDown() {
    TestSupport.reset();
    FakeDevices.reset();
  }

  private int rows(int listId) {
    RecyclerView list = host.findViewById(listId);
    return list == null ? 0 : list.getChildCount();
  }

  private View row(int listId, String name, int nameId) {
    RecyclerView list = host.findViewById(listId);
    if (list == null) return null;
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView label = list.getChildAt(i).findViewById(nameId);
      if (label != null && name.equals(label.getText().toString())) return list.getChildAt(i);
    }
    return null;
  }

  @Test
  public void opensTheCardAFolderAndPlaysAFileOnTheDevice() {
    row(R.id.rc_device_list, "SD card", R.id.tv_sdcard_list_name).performClick();
    TestSupport.runMainUntil(() -> row(R.id.rc_file_list, "Music", R.id.tv_file_name) != null);
    assertTrue(row(R.id.rc_file_list, "Notes.wav", R.id.tv_file_name) != null);

    row(R.id.rc_file_list, "Music", R.id.tv_file_name).performClick();
    TestSupport.runMainUntil(() -> row(R.id.rc_file_list, "Morning.mp3", R.id.tv_file_name) != null);
    assertEquals("SD card/Music", ((TextView) host.findViewById(R.id.tv_device_current)).getText().toString());

    row(R.id.rc_file_list, "Evening.mp3", R.id.tv_file_name).performClick();
    TestSupport.runMainUntil(() -> fake.functions.playing != null && fake.functions.musicPlaying);
    assertEquals("Evening.mp3", fake.functions.playing.name);
    assertEquals(1, PlayControlImpl.getInstance().getMode());

    TestSupport.tap(host.findViewById(R.id.tv_device_current)); // the path row goes up a folder
    TestSupport.runMainUntil(() -> row(R.id.rc_file_list, "Music", R.id.tv_file_name) != null);
    assertEquals("SD card", ((TextView) host.findViewById(R.id.tv_device_current)).getText().toString());
  }
}
