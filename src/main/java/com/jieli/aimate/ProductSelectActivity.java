/*
 * Lets the user choose a product type and opens the matching main screen. Type 1 opens
 * MainActivity and type 2 opens BtMateMainActivity. onCreate reads the previously stored type (-1
 * if there is none). Confirming saves the new type to preferences and then calls switchToProduct.
 */
package com.jieli.aimate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jieli.component.utils.PreferencesHelper;
import com.jieli.aimate.ai.AiManager;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.home.MainActivity;
import com.jieli.btmate.BtMateMainActivity;
import com.jieli.component.ActivityManager;
import com.jieli.component.Logcat;
import com.jieli.component.utils.ToastUtil;

import com.jieli.aimate.ui.base.BaseActivity;

public class ProductSelectActivity extends BaseActivity {
    @BindView(R.id.iv_product_back)
    public ImageView ivProductBack;
    @BindView(R.id.rg_product)
    public RadioGroup rgProduct;
    public boolean showBackButton;
    public int productType;

    @OnClick(R.id.iv_product_back)
    public void onBackClicked() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_select);
        ButterKnife.bind(this);
        Intent it = getIntent();
        // The KEY_PRODUCT_SHOW_BACK extra controls whether the back button is visible. It also
        // controls whether switchToProduct finishes the previous product's main activity.
        if (getIntent() != null) {
            showBackButton = it.getBooleanExtra("KEY_PRODUCT_SHOW_BACK", false);
            ivProductBack.setVisibility(showBackButton ? View.VISIBLE : View.GONE);
        }
        productType = PreferencesHelper.getSharedPreferences(this)
                .getInt("KEY_PRODUCT_TYPE", -1);
        // Only type 2 is preselected here; for any other stored type the layout's default
        // selection stays.
        if(productType == 2){
            rgProduct.check(R.id.rbtn_bt_box);
        }
    }

    @OnClick(R.id.btn_product_confirm)
    public void onViewClicked() {
        int id = rgProduct.getCheckedRadioButtonId();
        // Stays -1 when no known button is checked, which shows the prompt toast instead of
        // switching.
        int type = -1;
        if (id == R.id.rbtn_ai_box) {
            type = 1;
        } else if (id == R.id.rbtn_bt_box) {
            type = 2;
        }
        if(type != -1) {
            // The new type is saved before switching, but the productType field still holds the
            // old value, so switchToProduct compares against the previous choice.
            PreferencesHelper.putIntValue(getApplicationContext(), "KEY_PRODUCT_TYPE", type);
            switchToProduct(type);
        } else {
            ToastUtil.showToastShort("请选择版本类型");
        }
    }

    /**
     * Choosing the same type only closes this screen. For example, with a stored type of 1, a
     * chosen type of 2 and the back button shown, the AI engine is released, MainActivity is
     * finished, history is cleared, the device is disconnected and BtMateMainActivity is started.
     */
    public final void switchToProduct(int type) {
        Logcat.e("SpeechAiManager", "toMainActivity");
        if(type != productType) {
            if (productType == 1) {
                if (showBackButton) {
                    AiManager.getInstance().release();
                    if (ActivityManager.getInstance().findActivtyByName(MainActivity.class.getName()) != null) {
                        ActivityManager.getInstance().findActivtyByName(MainActivity.class.getName()).finish();
                    }
                }
            } else if(productType == 2) {
                if (showBackButton) {
                    if (ActivityManager.getInstance().findActivtyByName(BtMateMainActivity.class.getName()) != null) {
                        ActivityManager.getInstance().findActivtyByName(BtMateMainActivity.class.getName()).finish();
                    }
                }
            }
            BluetoothClient.getInstance().clearHistoryDeviceRecord();
            BluetoothClient.getInstance().disconnectDevice();

            startActivity(new Intent(this, (type == 2 ? BtMateMainActivity.class : MainActivity.class)));
            finish();
        } else {
            finish();
        }
    }
}
