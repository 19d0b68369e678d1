/*
 * Gives activities a TAG taken from the simple class name, and a field where a page can register
 * its own back handling. It also gives two ways to put a fragment in a container. One replaces
 * whatever is there. The other hides one fragment and shows or adds another, so both fragments
 * keep their state.
 */
package com.jieli.component.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

/**
 * Base screen: a TAG, a back press that a page can take over, and fragment switching.
 */
public class Jl_BaseActivity extends AppCompatActivity {
    public final String TAG = getClass().getSimpleName();
    /**
     * Only stored here; onBack is read and called by subclasses, not by this class.
     */
    protected CustomBackPress mCustomBackPress;

    public void setCustomBackPress(CustomBackPress customBackPress) {
        mCustomBackPress = customBackPress;
    }

    public void changeFragment(int containerId, Fragment fragment, String tag) {
        // commitAllowingStateLoss lets the switch go through even after state is saved; the change
        // can then be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment, tag).commitAllowingStateLoss();
    }

    public void changeFragment(int containerId, Fragment from, Fragment to, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hiding is skipped for a null or identical fragment, so a fragment is never hidden and
        // shown in the same transaction.
        if (from != null && from != to) {
            transaction.hide(from);
        }
        if (to.isAdded()) {
            transaction.show(to);
        } else {
            // The tag applies only when the fragment is first added.
            transaction.add(containerId, to, tag);
        }
        transaction.commitAllowingStateLoss();
    }

    public interface CustomBackPress {
        boolean onBack();
    }
}
