/*
 * Line-in page. A single play/pause button sends the aux play/pause request through
 * BluetoothClient. The button's selected state mirrors playback as reported by PlayControlImpl: it
 * is read once when the view is created and then follows play-state callbacks until the view is
 * destroyed. Each resume asks PlayControlImpl to refresh.
 */
package com.jieli.btmate;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.playcontroller.PlayControlCallback;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.ui.base.BaseFragment;

public class LineinFragment extends BaseFragment {

    @BindView(R.id.iv_music_play_Pause)
    ImageView ivPlayOrPause;

    private Unbinder unbinder;

    @OnClick({R.id.iv_music_play_Pause})
    public void onClick(View v) {
        if (v.getId() == R.id.iv_music_play_Pause) {
            // No callback is supplied, so nothing here reacts to the request's outcome.
            BluetoothClient.getInstance().auxPlayOrPause(null);
        }
    }


    private final PlayControlCallback playControlCallback = new PlayControlCallback() {
        @Override
        public void onPlayStateChange(boolean isPlay) {
            super.onPlayStateChange(isPlay);
            Log.e("sen", "line onPlayStateChange:" + isPlay);
            // Null-checked because a callback can still arrive after unbind has cleared the field.
            if (ivPlayOrPause != null) {
                ivPlayOrPause.setSelected(isPlay);
            }
        }
    };

    public static LineinFragment newInstance() {
        return new LineinFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_btmate_aux, container, false);
        unbinder = ButterKnife.bind(this, view);
        Log.e("sen", "line layControlImpl.getInstance().isPlay():" + PlayControlImpl.getInstance().isPlay());
        // Set before the listener is registered, so later callbacks overwrite this initial value.
        ivPlayOrPause.setSelected(PlayControlImpl.getInstance().isPlay());
        PlayControlImpl.getInstance().registerPlayControlListener(playControlCallback);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removed before unbinding. The unbinder is then nulled, so a repeat call skips unbind.
        PlayControlImpl.getInstance().unregisterPlayControlListener(playControlCallback);
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        PlayControlImpl.getInstance().refresh();
    }
}
