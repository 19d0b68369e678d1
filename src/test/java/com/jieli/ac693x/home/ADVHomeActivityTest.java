/*
 * Builds ADVHomeActivity with the test device connected and its product design prepared, then
 * waits for the settings menu to show three rows. It then checks the device name, the three
 * battery percentages and the texts of each menu row.
 */
package com.jieli.ac693x.home;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jieli.aimate.R;
import com.jieli.aimate.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.FakeDevices;
import standin.ShadowFakeBluetoothDevice;
import standin.ShadowFakeGatt;
import standin.ShadowJlBluetoothNatives;

/**
 * The earphone home screen against the earphone stand-in and its cached product design.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJlBluetoothNatives.class, ShadowFakeGatt.class, ShadowFakeBluetoothDevice.class})
public class ADVHomeActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.connectFake(2);
        TestSupport.earphoneDesign();
    }

    @After
    public void tearDown() {
        TestSupport.reset();
        FakeDevices.reset();
    }

    @Test
    public void showsNameBatteriesAndKeySettingsOfTheEarphones() {
        ADVHomeActivity activity = Robolectric.buildActivity(ADVHomeActivity.class).setup().get();
        RecyclerView menu = activity.findViewById(R.id.adv_home_settings_menu);
        // Rows are bound asynchronously; three rows means both key settings and the More entry are
        // present.
        TestSupport.runMainUntilSlow(() -> rows(menu).size() == 3);

        assertEquals("Earphones", text(activity, R.id.adv_top_bar_center_tv));
        assertEquals("90%", text(activity, R.id.left_battery_quantity_tv));
        assertEquals("85%", text(activity, R.id.right_battery_quantity_tv));
        assertEquals("60%", text(activity, R.id.charging_bin_battery_quantity_tv));
        // keys [key, action, function]: (1, 1, 2) and (2, 1, 3), then the "More" entry
        assertEquals(Arrays.asList(
                Arrays.asList("Tap twice", "Left key", "Play or pause"),
                Arrays.asList("Right key", "Next song"),
                Arrays.asList(activity.getString(R.string.more))), rows(menu));
    }

    private static String text(ADVHomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<List<String>> rows(RecyclerView rc) {
        // Forces measure and layout so the RecyclerView creates its child rows before they are
        // read.
        rc.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rc.layout(0, 0, 1080, 1920);
        List<List<String>> rows = new ArrayList<>();
        // Indexed by view type: a type 0 row shows only a title, type 1 a title, action and value,
        // and type 2 a title and value. A type outside 0 to 2 would throw an index exception.
        int[][] ids = {
                {R.id.item_settings_one_title_tv},
                {R.id.item_settings_two_title_tv, R.id.item_settings_two_action_tv, R.id.item_settings_two_value_tv},
                {R.id.item_settings_three_title_tv, R.id.item_settings_three_value_tv}};
        for (int i = 0; i < rc.getChildCount(); i++) {
            View row = rc.getChildAt(i);
            // The holder's view type picks the ids to read; for example, the first expected row,
            // with three texts, is type 1.
            int type = rc.getChildViewHolder(row).getItemViewType();
            List<String> texts = new ArrayList<>();
            // Every listed id must exist in the row, otherwise findViewById returns null and
            // getText throws.
            for (int id : ids[type]) texts.add(((TextView) row.findViewById(id)).getText().toString());
            rows.add(texts);
        }
        return rows;
    }
}
