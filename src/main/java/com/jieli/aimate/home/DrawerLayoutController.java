/*
 * Handles taps on the side drawer's menu items for the main screen: each item opens another screen
 * from the host activity, switches the skin theme, or flips the protocol used for upgrades and
 * retitles its own menu entry. MainActivity builds it with the drawer and itself, installs it as
 * the NavigationView's item listener, and then hands it the NavigationView through
 * setNavigationView. Whatever item is chosen, the drawer closes afterwards.
 */
package com.jieli.aimate.home;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;

import com.jieli.aimate.ParamSettingActivity;
import com.jieli.aimate.ProductSelectActivity;
import com.jieli.aimate.R;
import com.jieli.aimate.about.AboutActivity;
import com.jieli.aimate.utils.AppUtil;
import com.jieli.bluetooth.tool.DeviceAddrManager;

import unnamed.ThemeManager;

/**
 * 侧滑栏管理
 */
public class DrawerLayoutController implements NavigationView.OnNavigationItemSelectedListener {
    public final DrawerLayout drawerLayout;
    public final MainActivity activity;
    /**
     * Set after construction; while it is null the protocol item only closes the drawer without
     * toggling anything.
     */
    public NavigationView navigationView;

    public DrawerLayoutController(DrawerLayout drawerLayout, MainActivity activity) {
        this.drawerLayout = drawerLayout;
        this.activity = activity;
    }

    public void setNavigationView(NavigationView navigationView) {
        this.navigationView = navigationView;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.connect_device: {
                Class objectClass = AppUtil.getConnectActivityClass();
                activity.startActivity(new Intent(activity, objectClass));
                break;
            }
            case R.id.product_chose: {
                Intent intent = new Intent(activity, ProductSelectActivity.class);
                intent.putExtra("KEY_PRODUCT_SHOW_BACK", true);
                activity.startActivity(intent);
                break;
            }
            case R.id.theme: {
                ThemeManager.getInstance().restoreDefaultTheme();
                break;
            }
            case R.id.theme_blue: {
                ThemeManager.getInstance().loadSkin("blue", 1);
                break;
            }
            case R.id.param: {
                // Request code 546 is the value MainActivity.onActivityResult checks before
                // reinitialising speech AI after parameters change.
                activity.startActivityForResult(new Intent(activity, ParamSettingActivity.class),
                        546);
                break;
            }
            case R.id.about: {
                Intent intent = new Intent(activity, AboutActivity.class);
                activity.startActivity(intent);
                break;
            }
            case R.id.change_protocol: {
                if (null != navigationView) {
                    // Inverts the stored flag and writes it back, so the title then names the
                    // newly selected protocol; for example SPP becomes BLE.
                    boolean ble = !DeviceAddrManager.getInstance().isChangeBleForUpgrade();
                    DeviceAddrManager.getInstance().setChangeBleForUpgrade(ble);
                    String title = String.format(activity.getString(R.string.protocol_settings), ble ? "BLE" : "SPP");
                    navigationView.getMenu().findItem(R.id.change_protocol).setTitle(title);
                }
                break;
            }
        }
        // Runs for every item, including ids not matched above, and returning true marks the item
        // as handled.
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }
}
