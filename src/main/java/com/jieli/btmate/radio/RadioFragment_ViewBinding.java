/*
 * Connects RadioFragment to its layout using ButterKnife's conventions. The constructor looks up
 * each required view by id, stores the six fields on the fragment, and attaches a debouncing click
 * listener to each of nine views that calls the matching fragment method. The clicked views are
 * kept in this object's own fields so that unbind can detach their listeners and null every
 * reference. unbind may be called only once.
 */
package com.jieli.btmate.radio;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jieli.aimate.R;

public class RadioFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  public RadioFragment target;

  /**
   * Each clicked view is kept here, separate from the fragment's fields, because some clickable
   * buttons have no field on the fragment at all.
   */
  public View viewRadioPlayOrPause;

  public View viewRadioRigth;

  public View viewDownFreq;

  public View viewLastChannle;

  public View viewNextChannle;

  public View viewAddFreq;

  public View viewRadioScanForward;

  public View viewRadioScan;

  public View viewRadioScanBack;

  public RadioFragment_ViewBinding(final RadioFragment target, View source) {
    this.target = target;

    View view;
    // A missing view or one of the wrong type makes the lookup throw, and the quoted text names
    // the field in that error.
    target.tvCurFreq = Utils.findRequiredViewAsType(source, R.id.tv_cur_freq, "field 'tvCurFreq'", TextView.class);
    target.rcRadioChannle = Utils.findRequiredViewAsType(source, R.id.rc_radio_channle, "field 'rcRadioChannle'", RecyclerView.class);
    target.freqView = Utils.findRequiredViewAsType(source, R.id.freq_view, "field 'freqView'", JL_ScrollRadioView.class);
    // The description names both the field and the method, since this one view serves as both.
    view = Utils.findRequiredView(source, R.id.ibtn_radio_play_or_pause, "field 'ibtnRadioPlayOrPause' and method 'onIbtnRadioPlayOrPauseClicked'");
    target.ibtnRadioPlayOrPause = Utils.castView(view, R.id.ibtn_radio_play_or_pause, "field 'ibtnRadioPlayOrPause'", ImageButton.class);
    viewRadioPlayOrPause = view;
    // DebouncingOnClickListener ignores a click that follows too closely after another, so fast
    // double taps do not send duplicate commands.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIbtnRadioPlayOrPauseClicked();
      }
    });
    // The right image is both a field, used for the animation, and a click target that opens the
    // detail screen.
    view = Utils.findRequiredView(source, R.id.iv_radio_rigth, "field 'ivRadioRigth' and method 'onBtnRadioToMusicDetail'");
    target.ivRadioRigth = Utils.castView(view, R.id.iv_radio_rigth, "field 'ivRadioRigth'", ImageView.class);
    viewRadioRigth = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnRadioToMusicDetail();
      }
    });
    target.voiceSeekBar = Utils.findRequiredViewAsType(source, R.id.voice_seek_bar, "field 'voiceSeekBar'", SeekBar.class);
    // The step, channel and scan buttons are looked up only for their clicks and are not stored on
    // the fragment.
    view = Utils.findRequiredView(source, R.id.ibtn_down_freq, "method 'onIbtnDownFreqClicked'");
    viewDownFreq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIbtnDownFreqClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ibtn_last_channle, "method 'onIbtnLastChannleClicked'");
    viewLastChannle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIbtnLastChannleClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ibtn_next_channle, "method 'onIbtnNextChannleClicked'");
    viewNextChannle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIbtnNextChannleClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ibtn_add_freq, "method 'onIbtnAddFreqClicked'");
    viewAddFreq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIbtnAddFreqClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_radio_scan_forward, "method 'onBtnRadioScanForwardClicked'");
    viewRadioScanForward = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnRadioScanForwardClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ibtn_radio_scan, "method 'onIbtnRadioScanClicked'");
    viewRadioScan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIbtnRadioScanClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_radio_scan_back, "method 'onBtnRadioScanBackClicked'");
    viewRadioScanBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnRadioScanBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    RadioFragment target = this.target;
    // A second call throws instead of passing silently, because the target has already been
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a later call sees null and fails at the check above.
    this.target = null;

    // After this, every bound field on the fragment is null, and any code still touching them
    // would hit a null reference.
    target.tvCurFreq = null;
    target.rcRadioChannle = null;
    target.freqView = null;
    target.ibtnRadioPlayOrPause = null;
    target.ivRadioRigth = null;
    target.voiceSeekBar = null;

    // Each listener is removed before its reference is dropped, so the view no longer holds a
    // callback into the fragment.
    viewRadioPlayOrPause.setOnClickListener(null);
    viewRadioPlayOrPause = null;
    viewRadioRigth.setOnClickListener(null);
    viewRadioRigth = null;
    viewDownFreq.setOnClickListener(null);
    viewDownFreq = null;
    viewLastChannle.setOnClickListener(null);
    viewLastChannle = null;
    viewNextChannle.setOnClickListener(null);
    viewNextChannle = null;
    viewAddFreq.setOnClickListener(null);
    viewAddFreq = null;
    viewRadioScanForward.setOnClickListener(null);
    viewRadioScanForward = null;
    viewRadioScan.setOnClickListener(null);
    viewRadioScan = null;
    viewRadioScanBack.setOnClickListener(null);
    viewRadioScanBack = null;
  }
}
