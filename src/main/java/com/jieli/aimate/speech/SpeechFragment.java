/*
 * Shows stored speech records as a vertical list that opens scrolled to the end, loads earlier
 * records as the user nears the top, and appends records pushed in by RecordUtil. onCreateView
 * finds the RecyclerView, registers the data-change listener and calls setupRecyclerView, which
 * builds the adapter, loads a first page of 15, adds a spacer footer and wires up-fetch. The
 * adapter field is shared by setupRecyclerView, the up-fetch callback and dataChangeListener.
 * onDestroyView unregisters the listener, so each created view holds exactly one registration.
 */
package com.jieli.aimate.speech;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jieli.aimate.R;
import com.jieli.aimate.bean.SpeechRecord;
import com.jieli.aimate.ui.adapter.DefaultSpeechRecordAdapter;
import com.jieli.aimate.ui.base.BaseFragment;
import com.jieli.aimate.utils.RecordUtil;
import com.jieli.component.utils.ValueUtil;
import com.jieli.jlAI.util.IStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.BaseRecyclerAdapter;

public class SpeechFragment extends BaseFragment implements IStatus {
    public RecyclerView recyclerView;
    public DefaultSpeechRecordAdapter adapter;

    public static SpeechFragment newInstance() {
        SpeechFragment fragment = new SpeechFragment();
        return fragment;
    }

    /**
     * Needs recyclerView to be set first, since the adapter is bound to it here; the first page is
     * the 15 records returned for the current time.
     */
    public final void setupRecyclerView(){
        adapter = new DefaultSpeechRecordAdapter(getContext(), new ArrayList<SpeechRecord>());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.view_default_empty_record);
        int pageSize = 15;
        List<SpeechRecord> speechRecordList = RecordUtil.getInstance().getRecordList(Calendar.getInstance().getTimeInMillis(), pageSize);
        adapter.setNewData(speechRecordList);
        // Index is data size minus one plus footer count, e.g. 15 records and 0 footers gives
        // position 14; with no records it is -1.
        recyclerView.scrollToPosition(adapter.getData().size() - 1 + adapter.getFooterLayoutCount());
        // A transparent 24 dp footer leaves blank space below the last record.
        View view = new View(getContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ValueUtil.dp2px(getContext(), 24)));
        view.setBackgroundColor(Color.TRANSPARENT);
        adapter.setFooterView(view);

        adapter.setUpFetchEnable(true);
        adapter.setStartUpFetchPosition(2);
        adapter.setUpFetchListener(new BaseRecyclerAdapter.UpFetchListener() {
            @Override
            public void onUpFetch() {
                // The empty check and null check guard getItem(0), which the next query is keyed
                // on.
                if (adapter.getData().size() > 0) {
                    SpeechRecord record = adapter.getItem(0);
                    if(record != null) {
                        // Asks RecordUtil for 2 more records keyed by the first shown record's id
                        // and puts them at the start of the list.
                        List<SpeechRecord> list = RecordUtil.getInstance().getRecordList(record.getId(), 2);
                        adapter.addDataOnStart(list);
                        // An empty or null result turns up-fetch off, so scrolling to the top
                        // stops querying once nothing more comes back.
                        if(list == null || list.size() < 1) {
                            adapter.setUpFetchEnable(false);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_speech, container, false);
        recyclerView = view.findViewById(R.id.speech_default_record);
        RecordUtil.getInstance().registerOnDataChangeListener(dataChangeListener);
        setupRecyclerView();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in onCreateView so RecordUtil stops calling into this
        // adapter once the view is gone.
        RecordUtil.getInstance().unregisterOnDataChangeListener(dataChangeListener);
        super.onDestroyView();
    }


    /**
     * Each record RecordUtil reports is appended after the existing data.
     */
    public final RecordUtil.OnDataChangeListener dataChangeListener = new RecordUtil.OnDataChangeListener() {
        @Override
        public void addSpeechRecord(SpeechRecord speechRecord) {
            adapter.addDataOnEnd(speechRecord);
        }
    };
}
