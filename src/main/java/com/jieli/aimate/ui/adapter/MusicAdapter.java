/*
 * Lists music tracks with a collect toggle, row number, title and artist. The track whose id
 * matches selectedMusicId is highlighted while the play controller is in mode 0. On devices whose
 * info reports isStSdk, the highlighted row also shows an animated play-state icon and a
 * remaining-time label. That label is remembered in playingTimeView; playControlCallback rewrites
 * it on each time change and refreshes the list on play-state changes. The callback is registered
 * in the constructor and removed only by release.
 */
package com.jieli.aimate.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.playcontroller.PlayControlCallback;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.audio.media_player.Music;

import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.RecyclerViewHolder;

/**
 *音乐列表适配器
 */
public class MusicAdapter extends BaseRecyclerAdapter<Music, RecyclerViewHolder> {

    public long selectedMusicId = -1L;
    private OnLoveSelectListener loveSelectListener;
    // 显示剩余时间view
    private TextView playingTimeView;

    public MusicAdapter(Context context, List<Music> data) {
        super(R.layout.item_default_music, data);
        mContext = context;
        setNewData(data);
        PlayControlImpl.getInstance().registerPlayControlListener(playControlCallback);
    }

    /**
     * Pairs with the registration in the constructor; without this call the controller keeps its
     * callback into this adapter.
     */
    public void release() {
        PlayControlImpl.getInstance().unregisterPlayControlListener(playControlCallback);
    }

    public long getSelectMusicId() {
        return selectedMusicId;
    }

    public void setSelectedMusic(long musicId) {
        selectedMusicId = musicId;
        notifyDataSetChanged();
    }

    public void setSelectedMusic(Music music) {
        selectedMusicId = music.getId();
        notifyDataSetChanged();
    }

    @Override
    public void convert(final RecyclerViewHolder holder, final Music music) {
        if (holder == null || music == null) return;
        int position = holder.getItemPosition();
        final ImageView loveView = (ImageView) holder.getView(R.id.music_state_iv);
        ImageView iv_play_status = (ImageView) holder.getView(R.id.iv_play_status);
        TextView title = (TextView) holder.getView(R.id.tv_music_name);
        TextView artist = (TextView) holder.getView(R.id.tv_music_artist);
        TextView randomTv = (TextView) holder.getView(R.id.tv_music_num);
        TextView timeTv = (TextView) holder.getView(R.id.tv_music_time);

        // Both conditions are needed: a matching id does not highlight the row while the
        // controller is in another mode.
        boolean isMusicMode = music.getId() == selectedMusicId && PlayControlImpl.getInstance().getMode() == 0;

        boolean isStSdk = BluetoothClient.getInstance().getDeviceInfo() != null && BluetoothClient.getInstance().getDeviceInfo().isStSdk();

        if (isStSdk) {
            randomTv.setVisibility(isMusicMode ? View.INVISIBLE : View.VISIBLE);
            iv_play_status.setVisibility(isMusicMode ? View.VISIBLE : View.GONE);
            timeTv.setVisibility(isMusicMode ? View.VISIBLE : View.GONE);
            startOrStopAnimation(iv_play_status, isMusicMode && PlayControlImpl.getInstance().isPlay());
            if (isMusicMode) {
                playingTimeView = timeTv;
                // The remaining time is the player's duration minus its position: 200000 and 65000
                // ms show 02:15.
                timeTv.setText(formatDuration(JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().getDuration() - JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().getCurrentPosition()));
            }
        }

        // The position goes into the tag, so the click handler reads the row index when the click
        // happens.
        loveView.setTag(position);
        title.setSelected(isMusicMode);
        loveView.setImageResource(music.isCollect() ? R.mipmap.ic_collected : R.mipmap.ic_uncollected);
        loveView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int index = (int) v.getTag();
                Music music = getItem(index);
                if (music != null) {
                    music.setCollect(!music.isCollect());
                    notifyItemChanged(index);
                    // The flag and the row are updated even when no listener is set.
                    if (loveSelectListener == null) return;
                    if (music.isCollect()) {
                        loveSelectListener.onSelected(music);
                    } else {
                        loveSelectListener.onUnelected(music);
                    }
                }
            }
        });
        title.setText(music.getTitle());
        artist.setText(music.getArtist());
        randomTv.setText(String.valueOf(position + 1));
    }

    /**
     * Casts the ImageView's drawable to AnimationDrawable; with no drawable it returns without
     * doing anything.
     */
    public final void startOrStopAnimation(ImageView imageView, boolean isPlay) {
        if (imageView.getDrawable() == null) return;
        android.graphics.drawable.AnimationDrawable animationDrawable = (android.graphics.drawable.AnimationDrawable) imageView.getDrawable();
        if (isPlay) {
            animationDrawable.start();
        } else {
            animationDrawable.stop();
        }
    }

    public void setOnLoveSelectListener(OnLoveSelectListener loveSelectListener) {
        this.loveSelectListener = loveSelectListener;
    }

    public final PlayControlCallback playControlCallback = new PlayControlCallback(){
        @Override
        public void onPlayStateChange(boolean isPlay){
            super.onPlayStateChange(isPlay);
            // The list is redrawn only after a highlighted row has been bound at least once.
            if(playingTimeView != null){
                notifyDataSetChanged();
            }
        }

        @Override
        public void onTimeChange(int bf, int af) {
            super.onTimeChange(bf, af);
            // The label shows af minus bf, so af 90000 and bf 30000 give 01:00. Outside mode 0 the
            // remembered label is hidden instead of updated.
            if(playingTimeView != null && PlayControlImpl.getInstance().getMode() == 0){
                playingTimeView.setText(formatDuration(af - bf));
            } else if (playingTimeView != null){
                playingTimeView.setVisibility(View.GONE);//隐藏计时view
            }
        }
    };

    public interface OnLoveSelectListener {
        void onSelected(Music music);

        void onUnelected(Music music);
    }

    /**
     * 格式化时长
     * @param duration 播放时长
     * @return String 返回格式化的时长
     */
    public static String formatDuration(int duration) {
        // Zero or negative durations show 00:00.
        if (duration <= 0){
            return "00:00";
        }
        // Milliseconds become whole seconds, and the hours field appears only from one hour up.
        // For example, 3725000 gives 01:02:05 and 59000 gives 00:59.
        StringBuilder fs = new StringBuilder();
        int time = duration / 1000;
        if (time / 3600 > 0) {
            fs.append(String.format("%02d", time / 3600));
            fs.append(":");
        }
        fs.append((time / 60 > 0) ? (String.format("%02d", time % 3600 / 60)) : ("00"));
        fs.append(":");
        fs.append((time % 60 > 0) ? (String.format("%02d", time % 60)) : "00");
        return fs.toString();
    }
}
