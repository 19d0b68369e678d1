/*
 * Drives the alarm list and editor screens under Robolectric against a fake speaker, then checks
 * the alarm bytes the fake keeps per index. Each test seeds alarms with putOnDevice, which writes
 * them into the fake and rereads the client's list so the screens start from it. It then taps
 * views and runs the main looper until the device or a toast shows the result. The name and repeat
 * dialogs are both found through the one fragment tag dialogView looks up. setUp connects the fake
 * before any screen opens, and tearDown clears both the app and the fake devices.
 */
package com.jieli.aimate.alarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jieli.aimate.R;
import com.jieli.aimate.TestSupport;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.jl_dialog.Jl_Dialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.Charset;

import standin.FakeDevices;
import standin.FakeJlDevice;

/**
 * The device's alarms as the user lists, switches, adds, edits and deletes them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {standin.ShadowJlBluetoothNatives.class, standin.ShadowFakeGatt.class, standin.ShadowFakeBluetoothDevice.class})
public class AlarmScreensTest {
    // The connected fake speaker; its functions.alarms map, keyed by alarm index, holds the raw
    // bytes each test reads back.
    private FakeJlDevice fake;

    // Starts the app and connects fake number 1 before any screen is built, so the screens find a
    // connected device.
    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.startApp();
        fake = TestSupport.connectFake(1);
    }

    // Resets both the app's shared state and the installed fakes, so no alarm or connection
    // carries into the next test.
    @After
    public void tearDown() {
        TestSupport.reset();
        FakeDevices.reset();
    }

    // Builds an enabled alarm; repeat uses the bit layout checked in AlarmBeanTest, so 62 is
    // Monday to Friday and 0 is once.
    private static AlarmBean alarm(int index, String name, int hour, int min, int repeat) {
        AlarmBean bean = new AlarmBean();
        bean.setIndex((byte) index);
        bean.setOpen(true);
        bean.setName(name);
        bean.setHour((byte) hour);
        bean.setMin((byte) min);
        bean.setRepeatMode((byte) repeat);
        return bean;
    }

    private void putOnDevice(AlarmBean... beans) {
        for (AlarmBean bean : beans) {
            // Stores the attribute bytes the client would send, keyed by the alarm's index, so a
            // repeated index overwrites the earlier alarm.
            fake.functions.alarms.put((int) bean.getIndex(), AlarmBean.toAttrbean(bean, false).getAttrData());
        }
        // the list the app read on connecting is out of date now
        final BluetoothClient client = BluetoothClient.getInstance();
        client.readAlarmList(null);
        // Waits until the client's list has as many alarms as the fake, which holds only once the
        // reread has arrived.
        TestSupport.runMainUntil(() -> client.getDeviceInfo().getAlarmListInfo() != null
                && client.getDeviceInfo().getAlarmListInfo().getAlarmBeans().size() == fake.functions.alarms.size());
    }

    // Decodes the saved name: byte 5 is its length and the name bytes start at 6, in GBK.
    private String deviceName(int index) {
        byte[] a = fake.functions.alarms.get(index);
        return new String(a, 6, a[5], Charset.forName("GBK"));
    }

    // Waits for the RecyclerView to lay out exactly rows children, since the list fills after the
    // activity is set up.
    private static RecyclerView list(Activity activity, int rows) {
        RecyclerView list = activity.findViewById(R.id.rc_alarm_list);
        TestSupport.runMainUntil(() -> list.getChildCount() == rows);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheDeviceAlarmsAndTheSwitchTurnsOneOff() {
        putOnDevice(alarm(0, "Work", 7, 30, 62), alarm(1, "Gym", 18, 5, 0));
        Activity activity = Robolectric.buildActivity(AlarmListActivity.class).setup().get();
        RecyclerView list = list(activity, 2);
        assertEquals("Work", text(list.getChildAt(0), R.id.tv_alarm_name));
        assertEquals("07:30", text(list.getChildAt(0), R.id.tv_alarm_time));
        assertEquals("18:05", text(list.getChildAt(1), R.id.tv_alarm_time));

        // Turning the second row's switch off must reach the device: byte 1 of alarm 1 drops to 0
        // while alarm 0 keeps 1.
        list.getChildAt(1).findViewById(R.id.sw_default_alarm).performClick();
        TestSupport.runMainUntil(() -> fake.functions.alarms.get(1)[1] == 0);
        assertEquals(0, fake.functions.alarms.get(1)[1]);
        assertEquals(1, fake.functions.alarms.get(0)[1]);
    }

    @Test
    public void addOpensANewAlarmAndASixthIsRefused() {
        // Indices 0 and 2 are taken, so the new alarm handed to the editor is expected to get the
        // free index 1.
        putOnDevice(alarm(0, "Work", 7, 30, 62), alarm(2, "Gym", 18, 5, 0));
        Activity activity = Robolectric.buildActivity(AlarmListActivity.class).setup().get();
        list(activity, 2);
        activity.findViewById(R.id.iv_alarm_list_right).performClick();
        // The add button starts the editor rather than writing to the device; the create flag and
        // the alarm as JSON travel in the extras.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmEditActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("KEY_ALARM_EDIT_FLAG", false));
        AlarmBean created = new Gson().fromJson(intent.getStringExtra("KEY_ALARM_EDIT"), AlarmBean.class);
        assertEquals(1, created.getIndex());

        // Fills indices 1, 3 and 4 so the device holds five alarms; a further add must only toast
        // and start nothing.
        putOnDevice(alarm(1, "A", 1, 0, 0), alarm(3, "B", 2, 0, 0), alarm(4, "C", 3, 0, 0));
        list(activity, 5);
        activity.findViewById(R.id.iv_alarm_list_right).performClick();
        assertEquals(activity.getString(R.string.alarm_set_num_is_full), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // Opens the editor the way the list does: the alarm as Gson JSON plus a flag that is true for
    // a new alarm.
    private static Activity edit(AlarmBean bean, boolean create) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmEditActivity.class)
                .putExtra("KEY_ALARM_EDIT", new Gson().toJson(bean))
                .putExtra("KEY_ALARM_EDIT_FLAG", create);
        return Robolectric.buildActivity(AlarmEditActivity.class, intent).setup().get();
    }

    // Returns the dialog's view only while the Jl_Dialog says it is showing; tests wait for null
    // to know the dialog has closed.
    private static View dialogView(Activity activity) {
        DialogFragment dialog = (DialogFragment) ((android.support.v4.app.FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentByTag("named_alarm");
        return dialog == null || !((Jl_Dialog) dialog).isShow() ? null : dialog.getView();
    }

    // Treats the wheel as five visible rows and drags the finger up by items rows within 100 ms;
    // e.g. the hour wheel on 7 dragged 2 rows ends on 9, and minutes 30 dragged 5 end on 35, as
    // the save asserts.
    private static void drag(View wheel, int items) {
        float step = wheel.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 300 - items * step, 0));
    }

    @Test
    public void editTimeNameAndRepeatDaysIsSavedOnTheDevice() {
        putOnDevice(alarm(0, "Work", 7, 30, 62));
        Activity activity = edit(alarm(0, "Work", 7, 30, 62), false);
        // Opening an existing alarm, with the flag false, shows the edit title.
        assertEquals(activity.getString(R.string.alarm_edit_title), ((TextView) activity.findViewById(R.id.tv_alarm_edit_title)).getText().toString());
        drag(activity.findViewById(R.id.hour), 2);
        drag(activity.findViewById(R.id.min), 5);

        activity.findViewById(R.id.rl_alarm_name).performClick();
        TestSupport.runMainUntil(() -> dialogView(activity) != null);
        EditText name = dialogView(activity).findViewById(R.id.et_alarm_named);
        // An empty name must be refused with a toast, and the same dialog and field are used for
        // the next try.
        name.setText("");
        TestSupport.clickText(dialogView(activity), activity.getString(R.string.confirm));
        assertEquals(activity.getString(R.string.alarm_name_can_not_be_empty), ShadowToast.getTextOfLatestToast());
        // A 21-letter name is expected to be refused as too long, while the 3-letter Run is
        // accepted and closes the dialog.
        name.setText("abcdefghijklmnopqrstu");
        TestSupport.clickText(dialogView(activity), activity.getString(R.string.confirm));
        assertEquals(activity.getString(R.string.alarm_name_length_too_long), ShadowToast.getTextOfLatestToast());
        name.setText("Run");
        TestSupport.clickText(dialogView(activity), activity.getString(R.string.confirm));
        TestSupport.runMainUntil(() -> dialogView(activity) == null);
        assertEquals("Run", ((TextView) activity.findViewById(R.id.tv_alarm_name)).getText().toString());

        activity.findViewById(R.id.rl_alarm_repeat).performClick();
        TestSupport.runMainUntil(() -> dialogView(activity) != null);
        // Picking custom replaces the dialog content with the day list, so the test waits until a
        // Monday check box can be found.
        TestSupport.findText(dialogView(activity), activity.getString(R.string.repeat_custom)).performClick();
        TestSupport.runMainUntil(() -> dialogView(activity) != null
                && TestSupport.findText(dialogView(activity), activity.getString(R.string.monday)) != null);
        // Sunday is not in the loop and stays unchecked because 62 has no bit 7; only Monday and
        // Saturday end checked, giving bits 1 and 6.
        for (int day : new int[]{R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday}) {
            CheckBox box = (CheckBox) TestSupport.findText(dialogView(activity), activity.getString(day));
            box.setChecked(day == R.string.monday || day == R.string.saturday);
        }
        TestSupport.clickText(dialogView(activity), activity.getString(R.string.confirm));
        TestSupport.runMainUntil(() -> dialogView(activity) == null);

        activity.findViewById(R.id.iv_alarm_edit_right).performClick();
        TestSupport.runMainUntil(activity::isFinishing);
        assertEquals(activity.getString(R.string.save_alarm_success), ShadowToast.getTextOfLatestToast());
        byte[] saved = fake.functions.alarms.get(0);
        assertEquals("Run", deviceName(0));
        // Byte 3 holds the hour and byte 4 the minute after the two drags; byte 2 is the repeat,
        // (1<<1)|(1<<6) = 66.
        assertEquals(9, saved[3]);
        assertEquals(35, saved[4]);
        assertEquals((1 << 1) | (1 << 6), saved[2]);
    }

    @Test
    public void aCancelledNameIsNotSavedWhenTheRepeatIsConfirmed() {
        putOnDevice(alarm(0, "Work", 7, 30, 62));
        Activity activity = edit(alarm(0, "Work", 7, 30, 62), false);
        activity.findViewById(R.id.rl_alarm_name).performClick();
        TestSupport.runMainUntil(() -> dialogView(activity) != null);
        ((EditText) dialogView(activity).findViewById(R.id.et_alarm_named)).setText("Nap");
        // Cancel must drop the typed Nap, so the repeat confirm and the save that follow still
        // write Work to the device.
        TestSupport.clickText(dialogView(activity), activity.getString(R.string.cancel));
        TestSupport.runMainUntil(() -> dialogView(activity) == null);

        activity.findViewById(R.id.rl_alarm_repeat).performClick();
        TestSupport.runMainUntil(() -> dialogView(activity) != null);
        TestSupport.clickText(dialogView(activity), activity.getString(R.string.confirm));
        TestSupport.runMainUntil(() -> dialogView(activity) == null);
        activity.findViewById(R.id.iv_alarm_edit_right).performClick();
        TestSupport.runMainUntil(activity::isFinishing);
        assertEquals("Work", deviceName(0));
    }

    @Test
    public void deleteRemovesTheAlarmFromTheDeviceAndBadExtrasCloseTheEditor() {
        putOnDevice(alarm(0, "Work", 7, 30, 62), alarm(1, "Gym", 18, 5, 0));
        // Deleting alarm 1 must remove only its key from the fake and close the editor.
        Activity activity = edit(alarm(1, "Gym", 18, 5, 0), false);
        activity.findViewById(R.id.btn_del_alarm).performClick();
        TestSupport.runMainUntil(activity::isFinishing);
        assertFalse(fake.functions.alarms.containsKey(1));
        assertTrue(fake.functions.alarms.containsKey(0));
        assertEquals(activity.getString(R.string.alarm_delete_success), ShadowToast.getTextOfLatestToast());

        // Index 3 is not on the device, so delete fails, shows the failure toast and the editor
        // stays open.
        Activity gone = edit(alarm(3, "Gone", 6, 0, 0), false);
        gone.findViewById(R.id.btn_del_alarm).performClick();
        TestSupport.runMainUntil(() -> gone.getString(R.string.alarm_delete_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(gone.getString(R.string.alarm_delete_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(gone.isFinishing());

        // Without the extras the editor has no alarm and finishes during setup.
        Activity noAlarm = Robolectric.buildActivity(AlarmEditActivity.class).setup().get();
        assertTrue(noAlarm.isFinishing());
    }
}
