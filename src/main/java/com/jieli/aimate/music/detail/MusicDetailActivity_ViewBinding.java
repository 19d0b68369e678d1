/*
 * Binds the views of MusicDetailActivity's layout to its public fields and routes six buttons to
 * its onClick, in the form that ButterKnife.bind(activity) finds by class name. Every lookup is
 * required: Utils.findRequiredView throws when an id is missing, and the error quotes the field
 * description string, so the layout must already be set. The button views are also kept in fields
 * here so that unbind can detach their listeners. unbind is one-shot: it clears the target, nulls
 * every bound field and removes the click listeners, and a second call throws.
 */
package com.jieli.aimate.music.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jieli.aimate.R;
import com.jieli.aimate.ui.widget.DefaultMusicSeekBar;

import me.wcy.lrcview.LrcView;

public class MusicDetailActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the bindings as already released.
   */
  public MusicDetailActivity target;

  /**
   * One field per clickable view, held only so unbind can remove its listener after the target's
   * own fields have been nulled.
   */
  public View circleIvBackView;

  public View playPauseView;

  public View playModeView;

  public View prevView;

  public View nextView;

  public View collectView;

  public MusicDetailActivity_ViewBinding(MusicDetailActivity target) {
    // Uses the window's decor view as the search root, so the whole activity hierarchy is
    // searched.
    this(target, target.getWindow().getDecorView());
  }

  public MusicDetailActivity_ViewBinding(final MusicDetailActivity target, View source) {
    this.target = target;

    View view;
    target.ivAblumCover = Utils.findRequiredViewAsType(source, R.id.iv_ablum_cover, "field 'ivAblumCover'", ImageView.class);
    // Clickable views are fetched untyped first, so the same view can be kept for listener removal
    // and then cast to the field type; castView throws if the view is not an ImageView.
    view = Utils.findRequiredView(source, R.id.circle_iv_back, "field 'circleIvBack' and method 'onClick'");
    target.circleIvBack = Utils.castView(view, R.id.circle_iv_back, "field 'circleIvBack'", ImageView.class);
    circleIvBackView = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous one has been handled
    // on the main thread, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Passes the clicked view so onClick can dispatch on its id.
        target.onClick(clicked);
      }
    });
    target.musicSeekBar = Utils.findRequiredViewAsType(source, R.id.music_seek_bar, "field 'musicSeekBar'", DefaultMusicSeekBar.class);
    target.tvMusicStartPosition = Utils.findRequiredViewAsType(source, R.id.tv_music_start_position, "field 'tvMusicStartPosition'", TextView.class);
    target.tvMusicEndPosition = Utils.findRequiredViewAsType(source, R.id.tv_music_end_position, "field 'tvMusicEndPosition'", TextView.class);
    target.tvMusicTitle = Utils.findRequiredViewAsType(source, R.id.tv_music_title, "field 'tvMusicTitle'", TextView.class);
    target.tvMusicArtist = Utils.findRequiredViewAsType(source, R.id.tv_music_artist, "field 'tvMusicArtist'", TextView.class);
    // btnEq, and later iv_Eq, are bound as fields only; neither gets a click listener here.
    target.btnEq = Utils.findRequiredViewAsType(source, R.id.btn_to_eq, "field 'btnEq'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_music_play_Pause, "field 'ivPlayOrPause' and method 'onClick'");
    target.ivPlayOrPause = Utils.castView(view, R.id.iv_music_play_Pause, "field 'ivPlayOrPause'", ImageView.class);
    playPauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_play_mode, "field 'ivPlayMode' and method 'onClick'");
    target.ivPlayMode = Utils.castView(view, R.id.iv_play_mode, "field 'ivPlayMode'", ImageView.class);
    playModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.voiceSeekBar = Utils.findRequiredViewAsType(source, R.id.voice_seek_bar, "field 'voiceSeekBar'", SeekBar.class);
    target.llPlayTimeText = Utils.findRequiredViewAsType(source, R.id.ll_play_time_text, "field 'llPlayTimeText'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_music_play_prev, "field 'ivMusicPlayPrev' and method 'onClick'");
    target.ivMusicPlayPrev = Utils.castView(view, R.id.iv_music_play_prev, "field 'ivMusicPlayPrev'", ImageView.class);
    prevView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_music_play_next, "field 'ivMusicPlayNext' and method 'onClick'");
    target.ivMusicPlayNext = Utils.castView(view, R.id.iv_music_play_next, "field 'ivMusicPlayNext'", ImageView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.lrcView = Utils.findRequiredViewAsType(source, R.id.lrc_view, "field 'lrcView'", LrcView.class);
    view = Utils.findRequiredView(source, R.id.iv_music_collect, "field 'ivMusicCollect' and method 'onClick'");
    target.ivMusicCollect = Utils.castView(view, R.id.iv_music_collect, "field 'ivMusicCollect'", ImageView.class);
    collectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.playControl = Utils.findRequiredViewAsType(source, R.id.play_control, "field 'playControl'", RelativeLayout.class);
    target.voiceDec = Utils.findRequiredViewAsType(source, R.id.voice_dec, "field 'voiceDec'", ImageView.class);
    target.voiceInc = Utils.findRequiredViewAsType(source, R.id.voice_inc, "field 'voiceInc'", ImageView.class);
    target.voiceControl = Utils.findRequiredViewAsType(source, R.id.voice_control, "field 'voiceControl'", RelativeLayout.class);
    target.iv_Eq = Utils.findRequiredViewAsType(source, R.id.iv_to_eq, "field 'iv_Eq'", ImageView.class);
  }

  @Override
  public void unbind() {
    MusicDetailActivity target = this.target;
    // A second unbind, or one after the target was cleared, fails at once instead of touching null
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding no longer holds the activity even if a later step
    // throws.
    this.target = null;

    target.ivAblumCover = null;
    target.circleIvBack = null;
    target.musicSeekBar = null;
    target.tvMusicStartPosition = null;
    target.tvMusicEndPosition = null;
    target.tvMusicTitle = null;
    target.tvMusicArtist = null;
    target.btnEq = null;
    target.ivPlayOrPause = null;
    target.ivPlayMode = null;
    target.voiceSeekBar = null;
    target.llPlayTimeText = null;
    target.ivMusicPlayPrev = null;
    target.ivMusicPlayNext = null;
    target.lrcView = null;
    target.ivMusicCollect = null;
    target.playControl = null;
    target.voiceDec = null;
    target.voiceInc = null;
    target.voiceControl = null;
    target.iv_Eq = null;

    // Listeners are detached through the kept view references, because the target's fields above
    // are already null.
    circleIvBackView.setOnClickListener(null);
    circleIvBackView = null;
    playPauseView.setOnClickListener(null);
    playPauseView = null;
    playModeView.setOnClickListener(null);
    playModeView = null;
    prevView.setOnClickListener(null);
    prevView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    collectView.setOnClickListener(null);
    collectView = null;
  }
}
