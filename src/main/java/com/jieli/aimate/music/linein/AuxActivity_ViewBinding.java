/*
 * Connects an AuxActivity to its layout. It fills the three view fields and sends clicks on the
 * back and play/pause views to the activity's onClick, which tells them apart by id. unbind clears
 * the fields and both listeners, and may run only once.
 */
package com.jieli.aimate.music.linein;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jieli.aimate.R;

public class AuxActivity_ViewBinding implements Unbinder {
    public AuxActivity target;

    public View circleIvBackView;
    public View ivPlayOrPauseView;

    public AuxActivity_ViewBinding(AuxActivity target) {
        // Without an explicit root, the activity's window decor view is searched, so
        // setContentView must have run first.
        this(target, target.getWindow().getDecorView());
    }

    public AuxActivity_ViewBinding(final AuxActivity target, View source) {
        this.target = target;

        View view;
        // Each clickable view is looked up once as a plain View and cast to ImageView for the
        // field. It is also kept in a separate field so that unbind can detach its listener.
        view = Utils.findRequiredView(source, R.id.circle_iv_back, "field 'circleIvBack' and method 'onClick'");
        target.circleIvBack = Utils.castView(view, R.id.circle_iv_back, "field 'circleIvBack'", ImageView.class);
        circleIvBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_music_play_Pause, "field 'ivPlayOrPause' and method 'onClick'");
        target.ivPlayOrPause = Utils.castView(view, R.id.iv_music_play_Pause, "field 'ivPlayOrPause'", ImageView.class);
        ivPlayOrPauseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // The seek bar gets no listener here; AuxActivity sets its own in onCreate.
        target.voiceSeekBar = Utils.findRequiredViewAsType(source, R.id.voice_seek_bar, "field 'voiceSeekBar'", SeekBar.class);
    }

    @Override
    public void unbind() {
        AuxActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.circleIvBack = null;
        target.ivPlayOrPause = null;
        target.voiceSeekBar = null;

        circleIvBackView.setOnClickListener(null);
        circleIvBackView = null;
        ivPlayOrPauseView.setOnClickListener(null);
        ivPlayOrPauseView = null;
    }
}
