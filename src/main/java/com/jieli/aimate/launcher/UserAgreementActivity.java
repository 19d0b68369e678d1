/*
 * Shows the user agreement page: it loads the agreement address from a string resource into a
 * WebView and sets up the shared top bar with a title and a back button that closes the screen.
 * The top bar fields are filled by ButterKnife.bind, so they can only be used after that call.
 */
package com.jieli.aimate.launcher;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jieli.aimate.R;
import com.jieli.aimate.ui.base.BaseActivity;

/**
 * 用户协议
 */

public class UserAgreementActivity extends BaseActivity {

    @BindView(R.id.top_left_view)
    public ImageView topLeftView;
    @BindView(R.id.top_right_view)
    public ImageView topRightView;
    @BindView(R.id.top_center_tv)
    public TextView topCenterTv;
    @BindView(R.id.top_center_view)
    public LinearLayout topCenterView;
    @BindView(R.id.top_center_layout)
    public RelativeLayout topCenterLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        // Must run after setContentView so the bound ids exist in the layout; the top bar fields
        // used below are still null before this call.
        ButterKnife.bind(this);
        WebView wv_user_agreement = (WebView) findViewById(R.id.webview_user_agreement);
        wv_user_agreement.loadUrl(getString(R.string.user_agreement_url));
        // Switches the top bar to text-title mode: the center custom view is hidden in favour of
        // the title text, and only the left back icon stays visible.
        topCenterView.setVisibility(View.GONE);
        topCenterTv.setVisibility(View.VISIBLE);
        topCenterTv.setText(getString(R.string.user_agreement_title));
        topRightView.setVisibility(View.GONE);
        topLeftView.setVisibility(View.VISIBLE);
        topLeftView.setImageResource(R.mipmap.ic_back);
    }

    /**
     * Bound to the left top-bar view, so the back icon simply closes this screen.
     */
    @OnClick({R.id.top_left_view, })

    public void leftViewClick(View v) {
        finish();
    }

}
