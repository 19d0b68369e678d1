/*
 * Builds its views in code and fills them from a Builder that create() attaches before the
 * fragment is shown. onCreateView makes a title, a single-line field and two equal-width buttons,
 * then calls updateDialog and updateEditText, which re-read the builder each time they run and do
 * nothing while no views exist. Each edit in the field goes to the listener's onInputText, and the
 * right button sends onInputFinish before dismissing. Every dismissal ends with onDismiss. If the
 * fragment is recreated without create(), onCreate puts in a default Builder that has no listener.
 */
package com.jieli.aimate.ui.widget;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jieli.jl_dialog.Jl_Dialog;

/**
 * A dialog with a title, one text field and two buttons: the left one closes it, the right one
 * hands the text to the listener and closes it.
 */
public class InputTextDialog extends DialogFragment {
    /**
     * Set by Builder.create() before onCreate runs, and never null after onCreate.
     */
    private Builder builder;
    private TextView tvTitle;
    private EditText etInput;
    private Button btnLeft;
    private Button btnRight;

    /**
     * False before the fragment has made its dialog and after it is gone, not only while the
     * dialog is hidden.
     */
    public boolean isShow() {
        return getDialog() != null && getDialog().isShowing();
    }

    /**
     * Puts the builder's text into the field.
     */
    public void updateEditText() {
        // The field is null before onCreateView and after onDestroyView, so an early call is a
        // no-op. onCreateView calls this again once the field exists.
        if (etInput != null) {
            etInput.setText(builder.inputText);
            // Puts the cursor after the last character, e.g. "abc" gives selection 3. The call is
            // skipped for null text, which has no length.
            if (builder.inputText != null) etInput.setSelection(builder.inputText.length());
        }
    }

    /**
     * Applies the builder's title and buttons to the shown views.
     */
    public void updateDialog() {
        // All four views are made together in onCreateView, so the title alone serves as the check
        // that they exist.
        if (tvTitle == null) return;
        tvTitle.setText(builder.title);
        btnLeft.setText(builder.leftText);
        btnLeft.setTextColor(builder.leftColor);
        btnRight.setText(builder.rightText);
        btnRight.setTextColor(builder.rightColor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the platform title bar; the title is shown in tvTitle instead.
        setStyle(STYLE_NO_TITLE, 0);
        if (builder == null) builder = new Builder();
        // Read only here, so changing the builder's cancelable flag later does not affect a dialog
        // that is already created.
        setCancelable(builder.cancelable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 16 dp in pixels; at density 2.0 this is 32, and the cast drops any fraction.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // No bottom padding, so the button row sits on the lower edge.
        root.setPadding(pad, pad, pad, 0);
        tvTitle = new TextView(getContext());
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(18);
        tvTitle.setGravity(Gravity.CENTER);
        root.addView(tvTitle);
        etInput = new EditText(getContext());
        etInput.setSingleLine(true);
        // The watcher also fires when updateEditText sets the builder's text, so the listener sees
        // onInputText for that text as well as for typing.
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (builder.listener != null) builder.listener.onInputText(s.toString());
            }
        });
        root.addView(etInput);
        LinearLayout buttons = new LinearLayout(getContext());
        btnLeft = new Button(getContext());
        btnLeft.setBackgroundColor(Color.TRANSPARENT);
        // Closes without reporting the text, though onDismiss still follows.
        btnLeft.setOnClickListener(v -> dismiss());
        btnRight = new Button(getContext());
        btnRight.setBackgroundColor(Color.TRANSPARENT);
        btnRight.setOnClickListener(v -> {
            // Reads the live field, because typing never writes back into builder.inputText.
            if (builder.listener != null) builder.listener.onInputFinish(etInput.getText().toString());
            dismiss();
        });
        // Zero width with weight 1 on both buttons splits the row into equal halves.
        buttons.addView(btnLeft, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(btnRight, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        // Runs after every view exists, so the guards in both update methods pass.
        updateDialog();
        updateEditText();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment starts, with the builder's width, 0 unless setWidth was
        // called.
        Jl_Dialog.setWidth(this, builder.width);
    }

    @Override
    public void onDestroyView() {
        // Clearing these makes the update methods no-ops until a new view is created.
        tvTitle = null;
        etInput = null;
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Called on every kind of dismissal, whether by either button or by a cancel when
        // cancelable is true.
        if (builder.listener != null) builder.listener.onDismiss();
    }

    /**
     * Defaults are a cancelable dialog, a gray left button and a blue right button. Each setter
     * returns the builder for chaining.
     */
    public static class Builder {
        private float width;
        private boolean cancelable = true;
        private String title;
        private String inputText;
        private String leftText;
        private String rightText;
        private int leftColor = Color.GRAY;
        private int rightColor = Color.BLUE;
        private OnInputTextListener listener;

        public Builder setWidth(float width) {
            this.width = width;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setInputText(String inputText) {
            this.inputText = inputText;
            return this;
        }

        public Builder setLeftText(String leftText) {
            this.leftText = leftText;
            return this;
        }

        public Builder setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        public Builder setLeftColor(int leftColor) {
            this.leftColor = leftColor;
            return this;
        }

        public Builder setRightColor(int rightColor) {
            this.rightColor = rightColor;
            return this;
        }

        public Builder setOnInputTextListener(OnInputTextListener listener) {
            this.listener = listener;
            return this;
        }

        public InputTextDialog create() {
            InputTextDialog dialog = new InputTextDialog();
            // Attaches this instance, not a copy, so the dialog reads any later change to it when
            // its update methods run.
            dialog.builder = this;
            return dialog;
        }
    }

    /**
     * On the right button, the order is onInputFinish and then onDismiss. onInputText arrives once
     * per change of the field.
     */
    public interface OnInputTextListener {
        void onDismiss();

        void onInputText(String text);

        void onInputFinish(String text);
    }
}
