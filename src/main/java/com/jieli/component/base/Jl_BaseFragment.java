/*
 * Gives fragments a TAG, a bundle that can be set at any time, and fragment switching through
 * either the child manager or the parent manager. It also provides a no-op network callback that
 * subclasses can override. The fragment registers with the shared WifiHelper in onAttach and
 * unregisters in onDetach, so it hears connectivity changes only while attached.
 */
package com.jieli.component.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.jieli.component.network.WifiHelper;
import com.jieli.component.utils.ToastUtil;

/**
 * Base page: a TAG, a bundle handed in before it is shown, fragment switching and network changes.
 */
public class Jl_BaseFragment extends Fragment implements WifiHelper.OnNetworkChangeListener {
    public final String TAG = getClass().getSimpleName();
    private Bundle bundle;

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
        // setArguments is allowed only before the fragment is added and while its state is not
        // saved; later bundles are only kept in the field.
        if (!isAdded() && !isStateSaved()) {
            setArguments(bundle);
        }
    }

    public Bundle getBundle() {
        // The field wins when set. After recreation the field is null, and the arguments set
        // earlier are returned instead.
        return bundle != null ? bundle : getArguments();
    }

    public void changeFragment(int containerId, Fragment fragment, String tag) {
        // Uses the child manager when this fragment's own view holds the container; otherwise it
        // uses the manager this fragment belongs to.
        FragmentManager manager = getView() != null && getView().findViewById(containerId) != null
                ? getChildFragmentManager() : getFragmentManager();
        // With no manager, as when the fragment is not attached, nothing happens.
        if (manager == null) return;
        manager.beginTransaction().replace(containerId, fragment, tag).commitAllowingStateLoss();
    }

    public void showToastShort(int resId) {
        ToastUtil.showToastShort(resId);
    }

    public void onNetworkAvailableChange(boolean isNetworkAvailable, int state) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        WifiHelper.getInstance(context).addOnNetworkChangeListener(this);
    }

    @Override
    public void onDetach() {
        WifiHelper.getInstance(getContext()).removeOnNetworkChangeListener(this);
        super.onDetach();
    }
}
