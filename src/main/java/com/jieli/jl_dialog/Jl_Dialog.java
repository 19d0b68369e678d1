/*
 * Builds a DialogFragment's whole view in code from the settings held in its Builder, with no
 * layout file. A caller chains Builder setters, calls build to get the dialog and shows it. The
 * dialog and its Builder then point at each other, which lets Builder.content change the text
 * already on screen. Sizes are written in dp and converted with the display density. The window
 * width is applied in onStart, once the window exists.
 */
package com.jieli.jl_dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jieli.jl_dialog.interfaces.OnViewClickListener;

/**
 * The app's dialog: a title, a text or a custom view, an optional progress bar and up to two
 * buttons. A button click goes to its listener with this dialog; the dialog stays until dismissed.
 */
public class Jl_Dialog extends DialogFragment {
    /**
     * Set by Builder.build; onCreate falls back to an empty Builder when the dialog was created
     * another way, such as by the system recreating the fragment.
     */
    private Builder builder;
    /**
     * Set only when the content is plain text, and cleared in onDestroyView, so a later
     * Builder.content call never touches a view that is gone.
     */
    private TextView tvContent;

    public static Builder builder() {
        return new Builder();
    }

    public Builder getBuilder() {
        return builder;
    }

    /**
     * Shows at once, so that isShow is true as soon as this returns.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // executePendingTransactions has to be called on the main thread.
        manager.executePendingTransactions();
    }

    public boolean isShow() {
        // False before the dialog is created, and after it is dismissed or hidden.
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the window's own title bar, since the title is a TextView added
        // in onCreateView; theme 0 keeps the default theme.
        setStyle(STYLE_NO_TITLE, 0);
        if (builder == null) builder = new Builder();
        // Covers the back key and outside touches; with cancel(false), only a button listener or
        // code can close the dialog.
        setCancelable(builder.cancel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 16 dp of padding, which is 32 px at density 2.0.
        int pad = dp(16);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // Only the top of the root is padded: each view pads its own sides, and the button row
        // sits flush at the bottom.
        root.setPadding(0, pad, 0, 0);
        if (builder.title != null) {
            TextView tvTitle = new TextView(getContext());
            tvTitle.setText(builder.title);
            tvTitle.setTextColor(Color.BLACK);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tvTitle.setGravity(Gravity.CENTER);
            // Half padding, 8 dp, below the title.
            tvTitle.setPadding(pad, 0, pad, pad / 2);
            root.addView(tvTitle);
        }
        if (builder.contentLayoutView != null) {
            // A view kept in the Builder may still be attached to the layout of an earlier
            // showing. It is detached first because addView throws for a view that already has a
            // parent.
            if (builder.contentLayoutView.getParent() instanceof ViewGroup) {
                ((ViewGroup) builder.contentLayoutView.getParent()).removeView(builder.contentLayoutView);
            }
            root.addView(builder.contentLayoutView);
        } else if (builder.content != null) {
            tvContent = new TextView(getContext());
            tvContent.setText(builder.content);
            tvContent.setTextColor(Color.DKGRAY);
            tvContent.setGravity(Gravity.CENTER);
            tvContent.setPadding(pad, 0, pad, pad);
            root.addView(tvContent);
        }
        if (builder.showProgressBar) {
            ProgressBar progressBar = new ProgressBar(getContext());
            progressBar.setIndeterminate(true);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(40), dp(40));
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            lp.bottomMargin = pad;
            root.addView(progressBar, lp);
        }
        // The button row appears only if at least one label is set. Each button present gets
        // weight 1 and 48 dp of height, so a single button fills the row.
        if (builder.left != null || builder.right != null) {
            LinearLayout buttons = new LinearLayout(getContext());
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            if (builder.left != null) {
                buttons.addView(button(builder.left, builder.leftColor, builder.leftClickListener),
                        new LinearLayout.LayoutParams(0, dp(48), 1));
            }
            if (builder.right != null) {
                buttons.addView(button(builder.right, builder.rightColor, builder.rightClickListener),
                        new LinearLayout.LayoutParams(0, dp(48), 1));
            }
            root.addView(buttons);
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied here because the dialog's window only exists by onStart; the default width of 0
        // keeps the window's own size.
        setWidth(this, builder.width);
    }

    /** A width above 0 sizes the dialog's window to that share of the screen's width. */
    public static void setWidth(DialogFragment dialog, float width) {
        Window window = dialog.getDialog() == null ? null : dialog.getDialog().getWindow();
        if (window != null && width > 0) {
            DisplayMetrics metrics = dialog.getResources().getDisplayMetrics();
            // For width 0.8 on a screen 1080 pixels wide, the window becomes 864 pixels wide, and
            // its height follows the content.
            window.setLayout((int) (metrics.widthPixels * width), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDestroyView() {
        tvContent = null;
        super.onDestroyView();
    }

    private Button button(String text, int color, final OnViewClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(color);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(v -> {
            // The listener gets the clicked view and this dialog, so it can dismiss it; with a
            // null listener the click does nothing.
            if (listener != null) listener.onClick(v, Jl_Dialog.this);
        });
        return button;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 15 dp at density 1.5 is 22.5, which becomes 23.
        // getResources needs the fragment to be attached.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public static class Builder {
        /**
         * The dialog this Builder built last; content uses it to reach the on-screen text.
         */
        private Jl_Dialog dialog;
        private String title;
        private String content;
        private String left;
        private String right;
        private int leftColor = Color.GRAY;
        private int rightColor = Color.BLUE;
        private OnViewClickListener leftClickListener;
        private OnViewClickListener rightClickListener;
        /**
         * Default true, so the back key and outside touches close the dialog unless cancel(false)
         * is called.
         */
        private boolean cancel = true;
        /**
         * The default 0 leaves the window at its natural width.
         */
        private float width;
        private boolean showProgressBar;
        /**
         * Takes priority over content when both are set.
         */
        private View contentLayoutView;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * Also replaces the text of a dialog already on screen.
         */
        public Builder content(String content) {
            this.content = content;
            // Updates the screen only for a built dialog that is showing plain text; otherwise the
            // new text is used when the view is next created.
            if (dialog != null && dialog.tvContent != null) {
                dialog.tvContent.setText(content);
            }
            return this;
        }

        public Builder left(String left) {
            this.left = left;
            return this;
        }

        public Builder right(String right) {
            this.right = right;
            return this;
        }

        public Builder leftColor(int leftColor) {
            this.leftColor = leftColor;
            return this;
        }

        public Builder rightColor(int rightColor) {
            this.rightColor = rightColor;
            return this;
        }

        public Builder leftClickListener(OnViewClickListener listener) {
            this.leftClickListener = listener;
            return this;
        }

        public Builder rightClickListener(OnViewClickListener listener) {
            this.rightClickListener = listener;
            return this;
        }

        public Builder cancel(boolean cancel) {
            this.cancel = cancel;
            return this;
        }

        /**
         * Width as a fraction of the screen's.
         */
        public Builder width(float width) {
            this.width = width;
            return this;
        }

        public Builder showProgressBar(boolean showProgressBar) {
            this.showProgressBar = showProgressBar;
            return this;
        }

        public Builder contentLayoutView(View view) {
            this.contentLayoutView = view;
            return this;
        }

        public Jl_Dialog build() {
            // Each build makes a new dialog and points this Builder at it, so content reaches only
            // the newest dialog. The Builder is shared, not copied, so later setter calls change
            // what that dialog shows the next time it builds its view.
            dialog = new Jl_Dialog();
            dialog.builder = this;
            return dialog;
        }
    }
}
