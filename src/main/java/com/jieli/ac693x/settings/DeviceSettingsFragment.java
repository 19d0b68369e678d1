/*
 * Shows the options for one device setting as a selectable list and writes the chosen option to
 * the connected Bluetooth device. onActivityCreated reads the setting item from the fragment
 * Bundle, and bindSettingsItem sets the titles and builds rows from option lists cached per vid,
 * uid and pid. If the device's ADV info is not known yet, it asks the device and rebinds once the
 * reply has status 0. A row tap packs an LTV packet and sends SetADVInfoCmd, and selectedIndex
 * moves only after the device confirms. When the top-bar back button is pressed,
 * returnSettingsResult copies that confirmed choice into the item and returns it to the host
 * activity as its result.
 */
package com.jieli.ac693x.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jieli.ac693x.settings.model.DeviceSettingsItem;
import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.ui.base.BaseFragment;
import com.jieli.aimate.utils.ProductUtil;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.GetADVInfoCmd;
import com.jieli.bluetooth.bean.command.SetADVInfoCmd;
import com.jieli.bluetooth.bean.parameter.GetADVInfoParam;
import com.jieli.bluetooth.bean.parameter.SetADVInfoParam;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.bean.response.SetADVResponse;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.bluetooth.utils.ParseDataUtil;
import com.jieli.component.utils.ToastUtil;
import com.jieli.jl_http.bean.KeySettingsBean;
import com.jieli.jl_http.bean.LedSettingsBean;
import com.jieli.jl_http.bean.ValueBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseRecyclerAdapter;

public class DeviceSettingsFragment extends BaseFragment {
    /**
     * Host activity, taken in onAttach or else in onCreate; while it is null no titles are set and
     * no result is returned.
     */
    private SettingsSubActivity settingsActivity;
    private RecyclerView contentView;
    private TextView subTitleView;
    private DeviceSettingsAdapter adapter;
    /**
     * The setting being edited; returnSettingsResult updates it in place before returning it to
     * the host.
     */
    private DeviceSettingsItem settingsItem;
    private BluetoothClient bluetoothClient;
    /**
     * Row index of the option currently shown as selected, or -1 for none; buildItemList sets it
     * only when an entry matches the current code, and the click callback moves it after the
     * device confirms.
     */
    private int selectedIndex = -1;

    public static DeviceSettingsFragment newInstance() {
        return new DeviceSettingsFragment();
    }

    /**
     * Stores the item, sets the titles by code, then rebuilds the rows; for any other code the
     * titles are left as they are and the list comes out empty.
     */
    private void bindSettingsItem(DeviceSettingsItem stItem) {
        if (stItem == null) return;
        settingsItem = stItem;
        switch (stItem.getCode()) {
            case 2:
                setTopBarTitle(stItem.getAction().getKeyName());
                setSubTitle(stItem.getName());
                break;
            case 3:
            case 4:
            case 5:
                setTopBarTitle(stItem.getName());
                setSubTitle(null);
                break;
        }
        // buildItemList may return null, and showItems turns that into an empty list, so every
        // unresolved case clears the screen.
        showItems(buildItemList(stItem));
    }

    /**
     * Returns null when ADV info is missing, when a code 2 item has no action, or when the cached
     * list is missing; otherwise it returns one row per ValueBean.
     */
    private List<DeviceSettingsItem> buildItemList(DeviceSettingsItem stItem) {
        if (stItem == null) return null;
        // The vid, uid and pid of the connected device's ADV info select which cached option lists
        // are read.
        ADVInfoResponse advInfo = DeviceStatusManager.getInstance().getAdvInfo(getBluetoothClient().getConnectedDevice());
        if (advInfo == null) {
            // The request runs asynchronously; its callback calls bindSettingsItem, which runs
            // this method again.
            requestAdvInfo();
            return null;
        }
        List<DeviceSettingsItem> itemList = new ArrayList<>();
        List<ValueBean> list;
        switch (stItem.getCode()) {
            case 2:
                DeviceSettingsItem.ActionItem action = stItem.getAction();
                if (action == null) return null;
                // Each key function's value is compared with this code to mark the current option.
                int keyNum = action.getActionCode();
                KeySettingsBean keySettings = ProductUtil.getCacheKeySettings(getContext(), advInfo.getVid(), advInfo.getUid(), advInfo.getPid());
                list = keySettings == null ? null : keySettings.getKeyFunctions();
                if (list == null) return null;
                for (int i = 0; i < list.size(); i++) {
                    ValueBean bean = list.get(i);
                    DeviceSettingsItem item = new DeviceSettingsItem();
                    item.setItemType(2);
                    // Each row copies the parent's name and nameCode, and the option itself goes
                    // into the row's ActionItem, which the click handler and returnSettingsResult
                    // later read as keyNum and keyName.
                    item.setName(stItem.getName());
                    item.setNameCode(stItem.getNameCode());
                    DeviceSettingsItem.ActionItem stAction = new DeviceSettingsItem.ActionItem();
                    stAction.setKeyName(ProductUtil.getValue(bean));
                    stAction.setKeyNum(bean.getValue());
                    item.setAction(stAction);
                    // For example, with actionCode 3 and key function values 1, 3, 5, only row 1
                    // is marked and selectedIndex becomes 1; if several values match, each is
                    // marked but the index keeps the last one.
                    boolean selected = keyNum == bean.getValue();
                    item.setSelected(selected);
                    item.setShowIcon(selected);
                    if (selected) {
                        selectedIndex = i;
                    }
                    // The last row hides its divider line.
                    if (i == list.size() - 1) {
                        item.setHideLine(true);
                    }
                    itemList.add(item);
                }
                break;
            case 3:
                // For code 3 and for codes 4 and 5, each row keeps the option's value in nameCode
                // and its display text in name.
                int effectCode = stItem.getValueCode();
                LedSettingsBean ledSettings = ProductUtil.getCacheLedSettings(getContext(), advInfo.getVid(), advInfo.getUid(), advInfo.getPid());
                list = ledSettings == null ? null : ledSettings.getEffects();
                if (list == null) return null;
                for (int i = 0; i < list.size(); i++) {
                    ValueBean bean = list.get(i);
                    DeviceSettingsItem attr = new DeviceSettingsItem();
                    attr.setItemType(2);
                    attr.setName(ProductUtil.getValue(bean));
                    attr.setNameCode(bean.getValue());
                    boolean selected = effectCode == bean.getValue();
                    attr.setSelected(selected);
                    attr.setShowIcon(selected);
                    if (selected) {
                        selectedIndex = i;
                    }
                    if (i == list.size() - 1) {
                        attr.setHideLine(true);
                    }
                    itemList.add(attr);
                }
                break;
            case 4:
            case 5:
                int ketToneCode = stItem.getValueCode();
                // Codes 4 and 5 share this path; the cached list is chosen by passing the code
                // itself.
                list = ProductUtil.getCacheList(getContext(), advInfo.getVid(), advInfo.getUid(), advInfo.getPid(), stItem.getCode());
                if (list == null) return null;
                for (int i = 0; i < list.size(); i++) {
                    ValueBean bean = list.get(i);
                    DeviceSettingsItem attr = new DeviceSettingsItem();
                    attr.setItemType(2);
                    attr.setName(ProductUtil.getValue(bean));
                    attr.setNameCode(bean.getValue());
                    boolean selected = ketToneCode == bean.getValue();
                    attr.setSelected(selected);
                    attr.setShowIcon(selected);
                    if (selected) {
                        selectedIndex = i;
                    }
                    if (i == list.size() - 1) {
                        attr.setHideLine(true);
                    }
                    itemList.add(attr);
                }
                break;
        }
        return itemList;
    }

    /**
     * The callback rebinds the settingsItem field, not a captured argument; errors are only
     * logged, so the list stays empty.
     */
    private void requestAdvInfo() {
        getBluetoothClient().sendCommandAsync(new GetADVInfoCmd(new GetADVInfoParam(-1)), new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase command) {
                if (command.getStatus() == 0) {
                    bindSettingsItem(settingsItem);
                }
            }

            @Override
            public void onErrCode(BaseError error) {
                JL_Log.e(TAG, "getAdvInfoFromDevice :: " + error);
            }
        });
    }

    /**
     * Singleton fetched on first use; onDestroy drops the reference.
     */
    private BluetoothClient getBluetoothClient() {
        if (bluetoothClient == null) {
            bluetoothClient = BluetoothClient.getInstance();
        }
        return bluetoothClient;
    }

    /**
     * Runs after onCreateView, so the views are already bound, and after onAttach and onCreate, so
     * the host is known when the titles are set; without a Bundle the screen stays empty.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getBundle();
        if (bundle != null) {
            settingsItem = bundle.getParcelable("device_settings");
            bindSettingsItem(settingsItem);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the first host seen; onCreate tries again through getActivity if this cast did not
        // apply.
        if (settingsActivity == null && context instanceof SettingsSubActivity) {
            settingsActivity = (SettingsSubActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (settingsActivity == null) {
            Activity activity = getActivity();
            if (activity instanceof SettingsSubActivity) {
                settingsActivity = (SettingsSubActivity) getActivity();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_device_settings, container, false);
        bindViews(v);
        return v;
    }

    /**
     * Destroying this fragment also finishes the host activity unless the host is already
     * finishing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (settingsActivity != null && !settingsActivity.isFinishing()) {
            settingsActivity.finish();
        }
        if (bluetoothClient != null) {
            bluetoothClient = null;
        }

    }

    /**
     * The back button stores the result before finishing, because a result set after finish would
     * not reach the caller.
     */
    private void setTopBarTitle(String title) {
        if (settingsActivity != null) {
            settingsActivity.updateTopBar(title, R.mipmap.ic_back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnSettingsResult();
                    settingsActivity.finish();
                }
            }, -1, null);
        }
    }

    /**
     * Skips everything when there is no host, no item, no selection, or the index falls outside
     * the adapter data. Because selectedIndex moves only on device confirmation, the returned
     * value is the initial one or one the device accepted.
     */
    private void returnSettingsResult() {
        if (settingsActivity == null || settingsItem == null || selectedIndex == -1)
            return;
        if (adapter == null || selectedIndex >= adapter.getData().size()) return;
        int code = settingsItem.getCode();
        DeviceSettingsItem selectedItem = adapter.getItem(selectedIndex);
        if (selectedItem == null) return;
        switch (code) {
            case 2:
                DeviceSettingsItem.ActionItem action = settingsItem.getAction();
                if (action != null && selectedItem.getAction() != null) {
                    // For code 2 the chosen row's keyNum and keyName are written into the parent's
                    // ActionItem.
                    action.setActionCode(selectedItem.getAction().getKeyNum());
                    action.setAction(selectedItem.getAction().getKeyName());
                }
                break;
            case 3:
            case 4:
            case 5:
                // For codes 3 to 5 the chosen row's name and nameCode become the item's value and
                // valueCode.
                settingsItem.setValue(selectedItem.getName());
                settingsItem.setValueCode(selectedItem.getNameCode());
                break;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("device_settings", settingsItem);
        // The item goes back under "device_settings", the same key onActivityCreated reads,
        // wrapped in a Bundle under "fragment_bundle".
        Intent data = new Intent(settingsActivity, DeviceSettingsActivity.class);
        data.putExtra("fragment_bundle", bundle);
        settingsActivity.setResult(Activity.RESULT_OK, data);
        JL_Log.e("xyz", "startActivityForResult :: resultCode =>>>> ");
    }

    private void bindViews(View v) {
        subTitleView = v.findViewById(R.id.device_settings_sub_title_tv);
        contentView = v.findViewById(R.id.device_settings_sub_content_view);
        // Lays the rows out as a vertical list.
        contentView.setLayoutManager(new LinearLayoutManager(v.getContext()));
    }

    /**
     * A null subtitle hides the view with GONE so it takes no space; before the views exist this
     * does nothing.
     */
    private void setSubTitle(String subTitle) {
        if (subTitleView == null) return;
        if (subTitle != null) {
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(subTitle);
        } else {
            subTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * The first call creates the adapter and its click listener, and later calls replace its data.
     */
    private void showItems(List<DeviceSettingsItem> list) {
        if (list == null) list = new ArrayList<>();
        if (adapter == null) {
            adapter = new DeviceSettingsAdapter(list);
            adapter.setOnItemClickListener(itemClickListener);
        } else {
            adapter.setNewData(list);
        }
        contentView.setAdapter(adapter);
    }

    private BaseRecyclerAdapter.ItemClickListener itemClickListener = new BaseRecyclerAdapter.ItemClickListener() {
        @Override
        public void onItemClick(BaseRecyclerAdapter baseAdapter, View view, int position) {
            // Tapping the row that is already selected sends nothing.
            if (adapter == null || settingsItem == null || selectedIndex == position)
                return;
            if (position >= adapter.getData().size()) return;
            DeviceSettingsItem selectedItem = adapter.getItem(position);
            if (selectedItem == null) return;
            byte[] data = null;
            switch (settingsItem.getCode()) {
                case 2:
                    // The code 2 payload is three bytes: the parent action's keyNum, the parent's
                    // nameCode and the chosen keyNum. Each cast keeps only the low 8 bits, so 258
                    // would be sent as 2; keyNum 1, nameCode 4 and choice 3 give {1, 4, 3} under
                    // tag 2.
                    data = ParseDataUtil.packLTVPacket(
                            settingsItem.getCode(),
                            new byte[]{
                                    (byte) settingsItem.getAction().getKeyNum(),
                                    (byte) settingsItem.getNameCode(),
                                    (byte) selectedItem.getAction().getKeyNum()
                            }
                    );
                    break;
                case 3:
                    // The code 3 payload is two bytes: the parent's nameCode, then the chosen
                    // row's nameCode.
                    data = ParseDataUtil.packLTVPacket(
                            settingsItem.getCode(),
                            new byte[]{
                                    (byte) settingsItem.getNameCode(),
                                    (byte) selectedItem.getNameCode()
                            }
                    );
                    break;
                case 4:
                case 5:
                    // The code 4 and 5 payload is a single byte, the chosen row's nameCode.
                    data = ParseDataUtil.packLTVPacket(
                            settingsItem.getCode(),
                            new byte[]{
                                    (byte) selectedItem.getNameCode()
                            }
                    );
                    break;
            }
            // Any other code leaves data null, so no command is sent.
            if (data != null) {
                // Each callback keeps its own clicked row, because the callback runs later and
                // other set commands may still be awaiting their replies.
                final int clickedIndex = position;
                // The on-screen selection moves only after the device confirms, with status 0 and
                // result 0. On any failure the old row stays checked and a toast is shown.
                BluetoothClient.getInstance().sendCommandAsync(new SetADVInfoCmd(new SetADVInfoParam(data)), new CommandCallback() {
                    @Override
                    public void onCommandResponse(CommandBase command) {
                        if (command.getStatus() == 0) {
                            SetADVResponse response = ((SetADVInfoCmd) command).getResponse();
                            if (response != null && response.getResult() == 0) {
                                // The list may have been rebuilt while the command was pending, so
                                // both indexes are checked against the current data.
                                if (adapter != null && clickedIndex >= 0 && clickedIndex < adapter.getData().size()) {
                                    DeviceSettingsItem item = adapter.getItem(clickedIndex);
                                    if (item != null) {
                                        if (selectedIndex >= 0 && selectedIndex < adapter.getData().size()) {
                                            DeviceSettingsItem oldItem = adapter.getItem(selectedIndex);
                                            if (oldItem != null) {
                                                oldItem.setShowIcon(false);
                                                oldItem.setSelected(false);
                                            }
                                        }
                                        item.setShowIcon(true);
                                        item.setSelected(true);
                                        selectedIndex = clickedIndex;
                                        // A full refresh redraws both the old and the new row.
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                return;
                            }
                        }
                        // This point is reached for a non-zero status, a missing response or a
                        // non-zero result.
                        JL_Log.w(TAG, "SetADVInfoCmd :: " + command);
                        ToastUtil.showToastShort(R.string.settings_failed);
                    }

                    @Override
                    public void onErrCode(BaseError error) {
                        JL_Log.e(TAG, "SetADVInfoCmd :: " + error);
                        ToastUtil.showToastShort(R.string.settings_failed);
                    }
                });
            }
        }
    };
}
