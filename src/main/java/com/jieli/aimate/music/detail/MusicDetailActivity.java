/*
 * Shows the now-playing screen (title, artist, cover, lyrics, progress, volume, play mode and a
 * favourite toggle) and forwards touches to a MusicDetailController. The controller is created in
 * onCreate after ButterKnife has bound the views. From then on it calls the public setters here
 * whenever PlayControlImpl reports a change, while clicks and seek-bar releases here call back
 * into the controller. Lifecycle calls are passed on: onResume to resume, onPause to pause, and
 * onDestroy to release, which drops the controller's listeners. The mode read from PlayControlImpl
 * decides which controls are visible, whether dragging seeks at once and whether the favourite
 * toggle acts.
 */
package com.jieli.aimate.music.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.jieli.aimate.R;
import com.jieli.aimate.eq.EqActivity;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.ui.base.BaseActivity;
import com.jieli.aimate.ui.widget.DefaultMusicSeekBar;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.Music;
import com.jieli.jlAI.util.Debug;

import java.io.File;

import jp.wasabeef.glide.transformations.BlurTransformation;

import me.wcy.lrcview.LrcView;


/**
 * 音乐播放详情页面
 */
public class MusicDetailActivity extends BaseActivity {
    @BindView(R.id.iv_ablum_cover)
    public ImageView ivAblumCover;
    @BindView(R.id.circle_iv_back)
    public ImageView circleIvBack;
    @BindView(R.id.music_seek_bar)
    public DefaultMusicSeekBar musicSeekBar;
    @BindView(R.id.tv_music_start_position)
    public TextView tvMusicStartPosition;
    @BindView(R.id.tv_music_end_position)
    public TextView tvMusicEndPosition;
    @BindView(R.id.tv_music_title)
    public TextView tvMusicTitle;
    @BindView(R.id.tv_music_artist)
    public TextView tvMusicArtist;
    @BindView(R.id.btn_to_eq)
    public TextView btnEq;
    @BindView(R.id.iv_music_play_Pause)
    public ImageView ivPlayOrPause;
    @BindView(R.id.iv_play_mode)
    public ImageView ivPlayMode;
    @BindView(R.id.voice_seek_bar)
    public SeekBar voiceSeekBar;
    @BindView(R.id.ll_play_time_text)
    public LinearLayout llPlayTimeText;
    @BindView(R.id.iv_music_play_prev)
    public ImageView ivMusicPlayPrev;
    @BindView(R.id.iv_music_play_next)
    public ImageView ivMusicPlayNext;
    @BindView(R.id.lrc_view)
    public LrcView lrcView;
    @BindView(R.id.iv_music_collect)
    public ImageView ivMusicCollect;
    @BindView(R.id.play_control)
    public RelativeLayout playControl;
    @BindView(R.id.voice_dec)
    public ImageView voiceDec;
    @BindView(R.id.voice_inc)
    public ImageView voiceInc;
    @BindView(R.id.voice_control)
    public RelativeLayout voiceControl;
    @BindView(R.id.iv_to_eq)
    public ImageView iv_Eq;

    /**
     * Created at the end of onCreate; its constructor registers the listeners with the player,
     * Bluetooth and lyric managers, so it must be released in onDestroy.
     */
    public MusicDetailController controller;
    /**
     * Set to true when the progress bar is dragged while the mode is not 0; nothing in this class
     * resets it.
     */
    public boolean progressLocked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_music_detail);
        // Fills every @BindView field through MusicDetailActivity_ViewBinding; the fields are null
        // before this call, so it must come before the listener setup below.
        ButterKnife.bind(this);
        musicSeekBar.setOnProgressChange(new DefaultMusicSeekBar.OnProgressChange() {
            @Override
            public void onStartMove(int progress) {

            }

            @Override
            public void onChange(int progress) {
                // In mode 0 each move seeks immediately, so the track follows the finger; in other
                // modes the move only sets progressLocked and the seek waits for onStopMove.
                if (PlayControlImpl.getInstance().getMode() == 0) {
                    controller.seekTo(progress);
                } else {
                    progressLocked = true;
                }
            }

            @Override
            public void onStopMove(int progress) {
                // Runs in every mode when the finger lifts, so in mode 0 the final position is
                // sent once more after the live seeks.
                controller.seekTo(progress);
            }
        });
        voiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Volume is sent once, when the finger lifts, rather than for every step of the
                // drag.
                controller.setVolume(seekBar.getProgress());
            }
        });
        // The controller's constructor registers its listeners, so player callbacks can reach the
        // setters below from here on.
        controller = new MusicDetailController(this);
        // Applies the current mode at once; later changes arrive through the controller's
        // onModeChange.
        updateViewMode(PlayControlImpl.getInstance().getMode());
    }

    @Override
    public void onDestroy() {
        // Unregisters the controller's listeners and clears its activity reference before the
        // activity itself is torn down.
        controller.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        controller.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        controller.resume();
        super.onResume();
    }

    /**
     * The view binding wires all six ids to this method, each through a debouncing listener.
     */
    @OnClick({R.id.circle_iv_back, R.id.iv_music_play_Pause, R.id.iv_play_mode, R.id.iv_music_play_prev, R.id.iv_music_play_next, R.id.iv_music_collect})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circle_iv_back:
                finish();
                break;
            case R.id.iv_music_play_Pause:
                controller.playOrPause();
                break;
            case R.id.iv_play_mode:
                controller.switchPlayMode();
                break;
            case R.id.iv_music_play_prev:
                controller.playPrevious();
                break;
            case R.id.iv_music_play_next:
                controller.playNext();
                break;
            case R.id.iv_music_collect:
                // Marks the phone track now playing as a favourite, or unmarks it.
                JL_MediaPlayer player = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer();
                Music music = player == null ? null : player.getCurrentPlayMusic();
                // Acts only in mode 0 with a current track; otherwise the click changes neither
                // the stored mark nor the icon.
                if (PlayControlImpl.getInstance().getMode() == 0 && music != null) {
                    // The flag is flipped first, so the branch below stores the new state: an
                    // unmarked track is inserted into the favourites, a marked one is deleted.
                    music.setCollect(!music.isCollect());
                    if (music.isCollect()) {
                        player.insertCollectMusic(music);
                    } else {
                        player.deleteCollectedMusic(music);
                    }
                    ivMusicCollect.setSelected(music.isCollect());
                }
                break;
            default:
        }
    }

    public void showABDialog(View view) {
    }

    public void toEqActivity(View view){
        startActivity(new Intent(this, EqActivity.class));
    }

    /**
     * Mode 3 hides the seek bar, times, title, artist, play mode and previous/next buttons.
     * INVISIBLE rather than GONE keeps their space, so the layout does not shift. Any other mode
     * shows them all again, and play/pause, volume and favourite stay visible in every mode.
     */
    public void updateViewMode(byte mode) {
        if (mode == 3) {
            musicSeekBar.setVisibility(View.INVISIBLE);
            ivPlayMode.setVisibility(View.INVISIBLE);
            tvMusicArtist.setVisibility(View.INVISIBLE);
            tvMusicTitle.setVisibility(View.INVISIBLE);
            llPlayTimeText.setVisibility(View.INVISIBLE);
            ivMusicPlayNext.setVisibility(View.INVISIBLE);
            ivMusicPlayPrev.setVisibility(View.INVISIBLE);
        } else {
            musicSeekBar.setVisibility(View.VISIBLE);
            ivPlayMode.setVisibility(View.VISIBLE);
            tvMusicArtist.setVisibility(View.VISIBLE);
            tvMusicTitle.setVisibility(View.VISIBLE);
            llPlayTimeText.setVisibility(View.VISIBLE);
            ivMusicPlayNext.setVisibility(View.VISIBLE);
            ivMusicPlayPrev.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(String title) {
        tvMusicTitle.setText(title);
        // A new track, or the refresh on opening: the heart shows the phone track's stored mark.
        JL_MediaPlayer player = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer();
        Music music = player == null ? null : player.getCurrentPlayMusic();
        // Selected only when the mode is 0, a track is current and that track is marked; in every
        // other case the heart is cleared.
        ivMusicCollect.setSelected(PlayControlImpl.getInstance().getMode() == 0 && music != null && music.isCollect());
    }

    public void setPlaying(boolean playing) {
        ivPlayOrPause.setSelected(playing);
    }

    /**
     * A resId of 0 comes from resolvePlayModeIcon for a mode it has no icon for; the current icon
     * is then kept.
     */
    public void setPlayModeIcon(int resId) {
        if (resId != 0) {
            ivPlayMode.setImageDrawable(ContextCompat.getDrawable(this, resId));
        }
    }

    /**
     * A null bitmap falls back to the default background image.
     */
    public void setCover(Bitmap bitmap) {
        if (bitmap != null) {
            ivAblumCover.setImageBitmap(bitmap);
        } else {
            ivAblumCover.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_music_detail));
        }
    }

    /**
     * Positions are in milliseconds, as formatTime expects; each call resets the bar's maximum to
     * the duration before placing the progress.
     */
    public void setPosition(int currentPosition, int duration) {
        tvMusicStartPosition.setText(formatTime(currentPosition));
        tvMusicEndPosition.setText(formatTime(duration));
        musicSeekBar.setMax(duration);
        musicSeekBar.setProgress(currentPosition);
    }

    public void setVolumeProgress(int progress, int max) {
        // The maximum is set first because SeekBar clamps progress to its current maximum. For
        // example, volume 20 with max 30 on a bar whose max is still 15 would otherwise show 15.
        voiceSeekBar.setMax(max);
        voiceSeekBar.setProgress(progress);
        Debug.i(tag, " onVolumeChange  --------max" + max + "\tvolume=" + progress);
    }

    public void setArtist(String artist) {
        tvMusicArtist.setText(artist);
    }

    /**
     * The second argument is passed to lrcView.loadLrc unchanged; the controller passes "utf-8".
     */
    public void showLrc(File file, String title) {
        lrcView.loadLrc(file, title);
        // Blurred default background behind the lyrics
        RequestBuilder<Drawable> builder = Glide.with(this).load(ContextCompat.getDrawable(this, R.mipmap.bg_music_detail));
        // BlurTransformation(24, 8) blurs with radius 24 after scaling the image down by 8. The
        // result replaces whatever cover setCover had shown.
        builder.apply(RequestOptions.bitmapTransform(new BlurTransformation(24, 8)));
        builder.into(ivAblumCover);
    }

    /**
     * Turns milliseconds into mm:ss, or hh:mm:ss from one hour up; zero or a negative value gives
     * 00:00. For 65000 ms: 65 s, no hours, m = 1 gives "01:", then 65 % 60 = 5 gives "01:05". For
     * 3725000 ms: 3725 s, 1 hour gives "01:", 3725 % 3600 / 60 = 2 gives "02:", and 5 s gives
     * "01:02:05".
     */
    public static String formatTime(int time) {
        if (time <= 0) {
            return "00:00";
        } else {
            StringBuilder sb = new StringBuilder();
            time = time / 1000;
            int i = time / 3600;
            if (i > 0) {
                sb.append(String.format("%02d", i));
                sb.append(":");
            }

            // m counts total minutes only to decide whether minutes are printed; the printed value
            // drops whole hours. Under a minute, e.g. 45 s, the else branch writes "00:" and the
            // result is "00:45".
            int m = time / 60;
            if (m > 0) {
                sb.append(String.format("%02d", time % 3600 / 60));
                sb.append(":");
            } else {
                sb.append("00:");
            }
            sb.append(String.format("%02d", time % 60));
            return sb.toString();
        }
    }
}
