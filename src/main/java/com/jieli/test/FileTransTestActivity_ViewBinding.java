/*
 * Connects the file transfer activity to its layout. The constructor looks up the RecyclerView and
 * three buttons and gives each button a debounced click listener that calls unzip, startReadCmd or
 * onCrcCheck on the activity. unbind reverses all of this by dropping the listeners and
 * references.
 */
package com.jieli.test;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jieli.aimate.R;

public class FileTransTestActivity_ViewBinding implements Unbinder {
  public FileTransTestActivity target;

  public View viewUnzip;

  public View viewStartReadFile;

  public View viewSrcCheck;

  public FileTransTestActivity_ViewBinding(FileTransTestActivity target) {
    // Without an explicit source view, the lookups search the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public FileTransTestActivity_ViewBinding(final FileTransTestActivity target, View source) {
    this.target = target;

    View view;
    target.rcFileTransTest = Utils.findRequiredViewAsType(source, R.id.rc_file_trans_test, "field 'rcFileTransTest'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_unzip, "method 'unzip'");
    viewUnzip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.unzip();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_start_read_file, "method 'startReadCmd'");
    viewStartReadFile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startReadCmd();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_src_check, "method 'onCrcCheck'");
    viewSrcCheck = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCrcCheck();
      }
    });
  }

  @Override
  public void unbind() {
    FileTransTestActivity target = this.target;
    // A second call throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rcFileTransTest = null;

    viewUnzip.setOnClickListener(null);
    viewUnzip = null;
    viewStartReadFile.setOnClickListener(null);
    viewStartReadFile = null;
    viewSrcCheck.setOnClickListener(null);
    viewSrcCheck = null;
  }
}
