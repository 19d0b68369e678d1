/*
 * Binds a LineinFragment's play/pause view to its ivPlayOrPause field and sends debounced clicks
 * on that view to the fragment's onClick. unbind undoes both. A second unbind call throws.
 */
package com.jieli.btmate;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jieli.aimate.R;

public class LineinFragment_ViewBinding implements Unbinder {
  public LineinFragment fragment;

  public View playPauseView;

  public LineinFragment_ViewBinding(final LineinFragment fragment, View source) {
    this.fragment = fragment;
    View view;
    view = Utils.findRequiredView(source, R.id.iv_music_play_Pause, "field 'ivPlayOrPause' and method 'onClick'");
    fragment.ivPlayOrPause = Utils.castView(view, R.id.iv_music_play_Pause, "field 'ivPlayOrPause'", ImageView.class);
    // Keeps the view so that unbind can detach the click listener after the fragment's field has
    // been cleared.
    playPauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        fragment.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    LineinFragment fragment = this.fragment;
    // A null fragment shows that the bindings were already cleared, so calling unbind twice fails
    // here.
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;
    fragment.ivPlayOrPause = null;
    playPauseView.setOnClickListener(null);
    playPauseView = null;
  }
}
