/*
 * Hosts device browsing. It inflates a layout holding the file_browse_contain container and, on
 * first creation, puts a DeviceListFragment into it. DeviceListFragment and FileListFragment then
 * replace each other in that same container through changeFragment as the user moves between the
 * device list and a device's folders.
 */
package com.jieli.aimate.music.device;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jieli.aimate.R;
import com.jieli.aimate.ui.base.BaseFragment;

public class FileBrowseFragment extends BaseFragment{

    public static FileBrowseFragment newInstance(){
        final FileBrowseFragment fragment = new FileBrowseFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs on every onActivityCreated, including after recreation. A fresh DeviceListFragment
        // is placed only on first creation; a restored child is kept as it was.
        if (savedInstanceState == null) {
            changeFragment(R.id.file_browse_contain, DeviceListFragment.newInstance(), DeviceListFragment.class.getSimpleName());
        }
        // The child is placed before the base class runs its own onActivityCreated.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_browse, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
