/*
 * Shows a speech conversation as a list of SpeechRecord rows of several types: type 1 is text with
 * an optional logo, type 2 is a collapsible track list with a now-playing panel, and any other
 * type is plain text. It shares the media player obtained from JL_MediaPlayerServiceManager.
 * Tapping a track hands the record's whole music list to that player and plays the tapped index.
 * The registered player callback redraws every row on play and pause, so the highlights and the
 * spinning cover follow the player. Rows are appended with an auto-scroll, or prepended as a
 * posted batch while up-fetch is paused.
 */
package com.jieli.aimate.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.jieli.aimate.R;
import com.jieli.aimate.bean.SpeechRecord;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.JL_MediaPlayerCallback;
import com.jieli.audio.media_player.Music;
import com.jieli.component.Logcat;
import com.jieli.component.utils.HandlerManager;
import com.jieli.component.utils.ValueUtil;

import java.util.List;

import unnamed.MultiItemRecyclerAdapter;
import android.support.v4.content.ContextCompat;
import unnamed.RecyclerViewHolder;
import unnamed.SkinResources;

public class DefaultSpeechRecordAdapter extends MultiItemRecyclerAdapter<SpeechRecord, RecyclerViewHolder> {

    private final String tag = DefaultSpeechRecordAdapter.class.getSimpleName();
    /**
     * Drawn under type 1 text when the record asks for a logo. Its bounds are set in the
     * constructor because setCompoundDrawables needs drawables whose bounds are already set.
     */
    public final Drawable defaultCover;
    /**
     * Shared Glide options for the now-playing cover: the placeholder and the error image are both
     * the default cover, and the image is center-cropped.
     */
    public final RequestOptions coverRequestOptions = new RequestOptions();

    private final JL_MediaPlayer mediaPlayer;
    /**
     * Any play or pause refreshes all rows, because a type 2 row reads the player's current track
     * and playing state only while it is being bound.
     */
    public final JL_MediaPlayerCallback playerCallback = new JL_MediaPlayerCallback() {
        @Override
        public void onMusicPlay() {
            super.onMusicPlay();
            notifyDataSetChanged();
            Logcat.e(tag, "------------onMusicPlay--------------" + Thread.currentThread().getName());
        }

        @Override
        public void onMusicPause() {
            super.onMusicPause();
            notifyDataSetChanged();
            Logcat.e(tag, "------------onMusicPause--------------" + Thread.currentThread().getName());
        }
    };

    @SuppressLint("CheckResult")
    public DefaultSpeechRecordAdapter(Context context, List<SpeechRecord> data) {
        super(data);
        mContext = context;
        // Type ids 0, 1 and 2 each pick a layout, and convert switches on the same ids.
        addItemType(0, R.layout.item_default_record_one);
        addItemType(1, R.layout.item_default_record_two);
        addItemType(2, R.layout.item_default_record_three);
        mediaPlayer = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer();
        defaultCover = ContextCompat.getDrawable(context, R.mipmap.ic_baike_logo);
        if (defaultCover != null) {
            defaultCover.setBounds(0, 0, defaultCover.getIntrinsicWidth(), defaultCover.getIntrinsicHeight());
        }
        // Registered in the constructor, so each new adapter adds one more callback to the shared
        // player.
        JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().registerMusicPlayerCallback(playerCallback);
        coverRequestOptions.placeholder(R.mipmap.ic_default_speech_default_play_cover);
        coverRequestOptions.error(R.mipmap.ic_default_speech_default_play_cover);
        coverRequestOptions.centerCrop();
    }

    /**
     * Appends the record and refreshes everything, then posts the scroll so it runs after the new
     * item has been laid out. The target position adds the footer count: with 5 records and one
     * footer it scrolls to 5 - 1 + 1 = 5.
     */
    public void addDataOnEnd(final SpeechRecord newInfo) {
        if (newInfo == null) return;
        getData().add(getData().size(), newInfo);
        notifyDataSetChanged();
        HandlerManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                getRecyclerView().scrollToPosition(getData().size() - 1 + getFooterLayoutCount());
            }
        });
    }

    /**
     * A null or empty list is ignored. The data change and the range-inserted notice for
     * positions 0 to size-1 are posted together and take effect later; up-fetch is off until
     * then, so rows bound meanwhile do not fetch the same page again.
     */
    public void addDataOnStart(final List<SpeechRecord> newList) {
        if (newList == null || newList.size() < 1) return;
        setUpFetchEnable(false);
        HandlerManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                getData().addAll(0, newList);
                notifyItemRangeInserted(0, newList.size());
                setUpFetchEnable(true);
            }
        });
    }

    @Override
    public void setNewData(List<SpeechRecord> data) {
        // Null or empty input goes straight to the base class without any collapsing.
        if (data == null || data.size() < 1) {
            super.setNewData(data);
            return;
        }
        // When the newest record is a track list, every record, that one included, is collapsed
        // before display.
        if (data.get(data.size() - 1).getType() == 2) {
            for (int i = 0; i < data.size(); i++) {
                data.get(i).setExpand(false);
            }
        }
        super.setNewData(data);
    }

    @Override
    public void convert(final RecyclerViewHolder holder, final SpeechRecord record) {
        // Rows are bound by view type, not by record.getType(); case 2 reads the music list and
        // the expand flag.
        switch (holder.getViewType()) {
            case 1: {
                if (record == null) break;
                holder.setText(R.id.item_default_record_tv, record.getText());
                TextView textView = (TextView) holder.getView(R.id.item_default_record_tv);
                ImageView logoView = (ImageView) holder.getView(R.id.item_default_record_logo);
                if (record.isShowLogo()) {
                    textView.setCompoundDrawables(null, null, null, defaultCover);
                    logoView.setVisibility(View.VISIBLE);
                } else {
                    textView.setCompoundDrawables(null, null, null, null);
                    logoView.setVisibility(View.GONE);
                }
                break;
            }
            case 2: {
                // Returns without binding anything when the record has no music list.
                if (record.getMusicList() == null) return;
                final LinearLayout mContainer = (LinearLayout) holder.getView(R.id.rc_msg_track_info);
                final Button expanBtn = (Button) holder.getView(R.id.btn_expan_track);
                expanBtn.setText(record.isExpand() ? "收起" : "展开");
                holder.setVisible(R.id.view_default_speech_line_1, record.isExpand());
                // The expand button appears only when there is at least one track.
                expanBtn.setVisibility(record.getMusicList().size() > 0 ? View.VISIBLE : View.GONE);
                // Toggling updates the record and the current views directly, without a rebind.
                // The next bind restores the same state from record.isExpand().
                expanBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        record.setExpand(!record.isExpand());
                        expanBtn.setText(record.isExpand() ? "收起" : "展开");
                        holder.setVisible(R.id.view_default_speech_line_1, record.isExpand());
                        mContainer.setVisibility(record.isExpand() ? View.VISIBLE : View.GONE);
                    }
                });
                // The track views are rebuilt on every bind, because a reused holder may still
                // hold another record's tracks.
                mContainer.removeAllViews();
                mContainer.setVisibility(record.isExpand() ? View.VISIBLE : View.GONE);
                //是否有播放中的音乐节点
                boolean hasCurrentNode = false;
                // The player's current track is read once per bind and compared against every
                // track below.
                final Music currentMusic = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().getCurrentPlayMusic();
                for (int i = 0; i < record.getMusicList().size(); i++) {
                    final Music music = record.getMusicList().get(i);
                    final TextView musicView = createMusicItemView(music, i);
                    final int finalI = i;
                    // A tap hands the whole list to the player and resets every track colour in
                    // the container. It then highlights the tapped track, plays it by index,
                    // stores that index as the record's selection and redraws the now-playing
                    // panel.
                    musicView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //播放当前选中节点
                            mediaPlayer.setData(record.getMusicList());
                            tintTextViews(mContainer);
                            musicView.setTextColor(SkinResources.getColor(mContext, R.color.item_selected_color));
                            mediaPlayer.play(finalI);
                            record.setSelectMusicIndex(finalI);
                            bindCurrentPlayInfo(holder, music, mediaPlayer.isPlaying());
                        }
                    });
                    // A track counts as playing only when the player has a current track whose
                    // getLocal() is non-zero and whose id equals this track's id.
                    if (null != currentMusic && currentMusic.getLocal() != 0 && currentMusic.getId() == music.getId()) { //是当前正在播放的节点
                        musicView.setTextColor(SkinResources.getColor(mContext, R.color.item_selected_color));
                        hasCurrentNode = true;
                        record.setSelectMusicIndex(i);
                        bindCurrentPlayInfo(holder, music, mediaPlayer.isPlaying());
                    }
                    mContainer.addView(musicView);
                }
                // With no playing match, the panel shows the record's last selected track as
                // paused.
                if (!hasCurrentNode && !record.getMusicList().isEmpty()) {
                    bindCurrentPlayInfo(holder, record.getMusicList().get(record.getSelectMusicIndex()), false);
                }
                break;
            }
            default: {
                if (record == null) break;
                holder.setText(R.id.item_default_record_tv, record.getText());
                break;
            }
        }
    }

    //播放信息
    private void bindCurrentPlayInfo(RecyclerViewHolder holder, Music music, boolean isPlaying) {
        // An empty title or artist falls back to fixed Chinese labels meaning unknown title and
        // unknown artist.
        String title = TextUtils.isEmpty(music.getTitle()) ? "未知" : music.getTitle();
        holder.setText(R.id.tv_default_current_play_artist, TextUtils.isEmpty(music.getArtist()) ? "未知艺术家" : music.getArtist());
        holder.setText(R.id.tv_default_current_play_name, title);
        holder.getView(R.id.tv_default_current_play_name).setSelected(isPlaying);
        ImageView coverView = (ImageView) holder.getView(R.id.iv_default_current_play_cover);
        // An empty cover URL loads the bundled default cover, and the shared options also cover
        // failed loads.
        RequestBuilder<Drawable> imageRequest = Glide.with(mContext)
                .load(TextUtils.isEmpty(music.getCoverUrl()) ? R.mipmap.ic_default_speech_default_play_cover : music.getCoverUrl());
        imageRequest.apply(coverRequestOptions);
        imageRequest.into(coverView);
        // While playing, the cover gets an endless linear rotation of one full turn every 8
        // seconds about its centre. A new animation is created only if none is attached; an
        // attached one that has not started is started instead. When not playing, any attached
        // animation is removed.
        if (isPlaying) {
            if (coverView.getAnimation() == null) {
                final RotateAnimation rotateAnimation = new RotateAnimation(0.0F, 360.0F, 1, 0.5f, 1, 0.5f);
                rotateAnimation.setRepeatCount(-1);
                rotateAnimation.setDuration(8000L);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                coverView.startAnimation(rotateAnimation);
            } else if (!coverView.getAnimation().hasStarted()) {
                coverView.getAnimation().start();
            }
        } else if (coverView.getAnimation() != null) {
            coverView.clearAnimation();
        }
    }

    /**
     * Builds a single-line track row numbered from 1, so position 0 with title Song reads "1.
     * Song". Overflow is ellipsized at the end, and the 6dp padding is applied to every side
     * except the left.
     */
    public final TextView createMusicItemView(Music music, int positon) {
        TextView musicView = new TextView(mContext);
        musicView.setText(((positon + 1) + ". " + music.getTitle()));
        musicView.setSingleLine(true);
        musicView.setEllipsize(TextUtils.TruncateAt.END);
        int pad = ValueUtil.dp2px(mContext, 6);
        musicView.setPadding(0, pad, pad, pad);
        musicView.setTextColor(mContext.getResources().getColor(R.color.text_default_speech_robot));
        return musicView;
    }

    /**
     * Resets every TextView child to the default text colour, which clears the previous highlight
     * before a new track is marked.
     */
    private void tintTextViews(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i) instanceof TextView) {
                ((TextView) viewGroup.getChildAt(i)).setTextColor(mContext.getResources()
                        .getColor(R.color.text_default_speech_robot));
            }
        }
    }
}
