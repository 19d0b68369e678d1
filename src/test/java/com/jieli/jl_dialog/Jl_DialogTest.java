package com.jieli.jl_dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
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
    public void shownDialogShowsItsTextsAndRunsRightListenerWithItself() {
        final DialogFragment[] clicked = new DialogFragment[1];
        final boolean[] leftClicked = new boolean[1];
        Jl_Dialog dialog = Jl_Dialog.builder()
                .title("Tips").content("Open the location service").left("Exit").right("Settings")
                .leftClickListener((v, controller) -> leftClicked[0] = true)
                .rightClickListener((v, controller) -> clicked[0] = controller)
                .build();
        dialog.show(activity.getSupportFragmentManager(), "tag");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog.isShow());
        View root = dialog.getDialog().getWindow().getDecorView();
        assertNotNull(find(root, "Tips"));
        assertNotNull(find(root, "Open the location service"));
        assertNotNull(find(root, "Exit"));

        find(root, "Settings").performClick();
        assertSame(dialog, clicked[0]);
        assertTrue(!leftClicked[0]);
        // a click does not close the dialog; the listener decides
        assertTrue(dialog.isShow());

        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShow());
    }

    @Test
    public void contentSetOnTheBuilderOfAShownDialogReachesTheScreen() {
        Jl_Dialog dialog = Jl_Dialog.builder().title("Tips").content("first").right("OK").build();
        dialog.show(activity.getSupportFragmentManager(), "tag");
        shadowOf(Looper.getMainLooper()).idle();

        dialog.getBuilder().content("second");

        View root = dialog.getDialog().getWindow().getDecorView();
        assertNotNull(find(root, "second"));
        assertEquals(null, find(root, "first"));
    }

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
