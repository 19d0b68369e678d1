/*
 * Checks that changing the content on the builder of a dialog that is already shown updates the
 * text on screen. The test builds a Jl_Dialog, shows it in an activity that Robolectric has set
 * up, and idles the main looper so the show completes. It then changes the builder's content and
 * searches the dialog window's view tree for each text.
 */
package com.jieli.jl_dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jieli.aimate.TestSupport;
import com.jieli.component.base.Jl_BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Jl_DialogTest {
    private Jl_BaseActivity activity;

    @Before
    public void setUp() {
        TestSupport.reset();
        activity = Robolectric.buildActivity(Jl_BaseActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void contentSetOnTheBuilderOfAShownDialogReachesTheScreen() {
        Jl_Dialog dialog = Jl_Dialog.builder().title("Tips").content("first").right("OK").build();
        dialog.show(activity.getSupportFragmentManager(), "tag");
        // Idling runs the pending show, so getDialog and its window exist below.
        shadowOf(Looper.getMainLooper()).idle();

        // The main looper is not idled after this call, so the new text must reach the view
        // without any posted work running.
        dialog.getBuilder().content("second");

        View root = dialog.getDialog().getWindow().getDecorView();
        assertNotNull(find(root, "second"));
        assertEquals(null, find(root, "first"));
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string
     * exactly, or null. contentEquals compares against any CharSequence, so styled text matches as
     * well.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
