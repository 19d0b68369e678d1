/*
 * Lists the phone's music from the shared JL_MediaPlayer, highlights the track now playing and
 * starts playback on a tapped row. onCreateView builds the adapter and the list, and registers
 * musicObserver and playControlCallback. onActivityCreated runs after it and so finds the adapter
 * set; it highlights the current track and registers mediaPlayerCallback. The highlight is
 * refreshed from the player's current track on a mode change or a track change. The rows are
 * replaced whenever the observer reports a list, and onDestroyView releases the adapter and
 * unregisters all three listeners.
 */
package com.jieli.aimate.music.local;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jieli.aimate.R;
import com.jieli.aimate.ai.AiManager;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.playcontroller.PlayControlCallback;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.ui.adapter.MusicAdapter;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.JL_MediaPlayerCallback;
import com.jieli.audio.media_player.Music;
import com.jieli.audio.media_player.MusicObserver;
import com.jieli.component.base.Jl_BaseFragment;
import com.jieli.component.ui.CommonDecoration;

import java.util.List;

import unnamed.BaseRecyclerAdapter;

/**
 * 界面：本地音乐界面
 */

public class LocalMusicFragment extends Jl_BaseFragment {

    public MusicAdapter musicAdapter;
    public RecyclerView rcLocalMusic;

    /**
     * No arguments are passed; all state comes from the player singleton.
     */
    public static LocalMusicFragment newInstance() {
        LocalMusicFragment localMusicFragment = new LocalMusicFragment();
        return localMusicFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refleshSelectedMusic();
        JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().registerMusicPlayerCallback(mediaPlayerCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_music, container, false);
        musicAdapter = new MusicAdapter(getContext(), JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().getPhoneMusicList());
        rcLocalMusic = (RecyclerView) view.findViewById(R.id.local_music_rc);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        int decorationColor = getResources().getColor(R.color.rc_decoration);
        rcLocalMusic.addItemDecoration(new CommonDecoration(getContext(), 0, decorationColor, 1));
        rcLocalMusic.setLayoutManager(linearLayoutManager);
        rcLocalMusic.setAdapter(musicAdapter);
        // The heart of a row stores or removes the mark through the player, as the music detail screen does.
        musicAdapter.setOnLoveSelectListener(new MusicAdapter.OnLoveSelectListener() {
            @Override
            public void onSelected(Music music) {
                JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().insertCollectMusic(music);
            }

            @Override
            public void onUnelected(Music music) {
                JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().deleteCollectedMusic(music);
            }
        });

        musicAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                if (null != musicAdapter) {
                    JL_MediaPlayer jl_mediaPlayer = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer();
                    // The player's list is compared by reference with the phone list and switched
                    // only when it is a different object. Afterwards, position below indexes the
                    // same list this screen was built from.
                    if (jl_mediaPlayer.getData() != jl_mediaPlayer.getPhoneMusicList()) {
                        jl_mediaPlayer.setData(jl_mediaPlayer.getPhoneMusicList());
                    }
                    // When a connected device reports AI SDK support and a speech handler exists,
                    // any speech output or recognition in progress is stopped before playback
                    // starts.
                    if (BluetoothClient.getInstance().isConnected() && BluetoothClient.getInstance().getDeviceInfo().isAiSdk() && AiManager.getInstance().getSpeechAiHandler() != null) {
                        AiManager.getInstance().getSpeechAiHandler().stopTts();
                        AiManager.getInstance().getSpeechAiHandler().cancelAsr();
                    }
                    // The row is highlighted at once from the adapter's own data. Position serves
                    // both as the index into that data and as the player's index, which holds only
                    // while both show the phone list in the same order.
                    musicAdapter.setSelectedMusic(musicAdapter.getData().get(position).getId());
                    jl_mediaPlayer.play(position);
                }
            }
        });
        JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().registerMusicObserver(musicObserver);
        PlayControlImpl.getInstance().registerPlayControlListener(playControlCallback);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (null != musicAdapter) {
            musicAdapter.release();
        }
        PlayControlImpl.getInstance().unregisterPlayControlListener(playControlCallback);
        JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().unregisterMusicObserver(musicObserver);
        JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().unregisterMusicPlayerCallback(mediaPlayerCallback);
        super.onDestroyView();
    }

    public final PlayControlCallback playControlCallback = new PlayControlCallback() {
        @Override
        public void onModeChange(int mode) {
            refleshSelectedMusic();
        }
    };

    /**
     * Does nothing when no track is current, so an earlier highlight stays. It expects
     * musicAdapter to exist, which holds from onCreateView onward.
     */
    public void refleshSelectedMusic() {
        Music music = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().getCurrentPlayMusic();
        if (music != null) {
            musicAdapter.setSelectedMusic(music.getId());
        }
    }

    public final JL_MediaPlayerCallback mediaPlayerCallback = new JL_MediaPlayerCallback() {
        @Override
        public void onMusicChanged(Music music) {
            super.onMusicChanged(music);
            refleshSelectedMusic();
        }
    };

    public final MusicObserver musicObserver = new MusicObserver() {
        @Override
        public void onChange(List<Music> musicList) {
            if (null != musicAdapter) {
                // The adapter takes the reported list as its new data, so the rows follow each
                // list the observer delivers without a manual reload.
                musicAdapter.setNewData(musicList);
            }
        }
    };
}
