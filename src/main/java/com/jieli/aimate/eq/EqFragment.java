/*
 * Shows a screen for setting the device's equalizer and sends the user's changes to it over
 * BluetoothClient. onCreateView binds the views, builds a four-column grid of modes and collects
 * ten vertical seek bars, then registers eventCallback; onActivityCreated fills the grid and asks
 * the device for its current EQ. A device EQ report selects the matching grid item and moves the
 * bars. Each bar keeps its integer value in its view tag, and those tags are what getSeekBarValues
 * sends when the user lets go of a bar. Tapping a mode sends that mode with all bands at 127, and
 * reset sends mode 6 with all bands at zero.
 */
package com.jieli.aimate.eq;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jaygoo.widget.VerticalRangeSeekBar;
import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.bluetooth.bean.EqInfo;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.component.Logcat;
import com.jieli.component.ui.CommonDecoration;
import com.jieli.component.utils.ValueUtil;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import com.jieli.aimate.ui.base.BaseFragment;
import unnamed.BaseRecyclerAdapter;
import unnamed.RangeChangedListener;
import unnamed.SeekRangeView;

/**
 * <pre>
 *     desc   : eq页面
 * </pre>
 */
public class EqFragment extends BaseFragment {

    @BindView(R.id.rc_eq)
    public RecyclerView rcEq;
    @BindView(R.id.sw_eq)
    public SwitchButton swEq;
    @BindView(R.id.ll_bottom_btn)
    public LinearLayout llBottomBtn;
    @BindView(R.id.rl_eq_value)
    public RelativeLayout rlEqValue;
    @BindView(R.id.rl_eq_top)
    public RelativeLayout rlEqTop;

    /**
     * Created in setupRecyclerView, so loadEqModes and onEqChange depend on onCreateView having
     * run first.
     */
    public EqModedapter adapter;

    /**
     * Filled in layout order by initSeekBars; every slot must end up non-null, because later loops
     * walk all ten with no null check.
     */
    public final VerticalRangeSeekBar[] seekBars = new VerticalRangeSeekBar[10];

    public Unbinder binder;

    /**
     * Read only in onCreateView, so it must be set before the view is created, as newInstance
     * does.
     */
    public boolean topVisible = true;

    public static EqFragment newInstance(boolean topVisible) {
        EqFragment fragment = new EqFragment();
        fragment.topVisible = topVisible;
        return fragment;
    }

    /**
     * The adapter starts empty; loadEqModes later swaps in the seven modes.
     */
    public final void setupRecyclerView() {

        adapter = new EqModedapter(new ArrayList<EqBean>());
        rcEq.setAdapter(adapter);

        rcEq.setLayoutManager(new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false));
        rcEq.addItemDecoration(new CommonDecoration(getContext(), LinearLayoutManager.VERTICAL, 0, ValueUtil.dp2px(getContext(), 16)));

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {

            @Override
            public void onItemClick(BaseRecyclerAdapter baseQuickAdapter, View view, int position) {
                // Ten bands, each set to 127, are sent together with the tapped item's mode
                // number, for example mode 2 with all bands at 127.
                byte[] newValue = new byte[10];
                for (int i = 0; i < newValue.length; i++)
                    newValue[i] = 127;
                sendEqValue((byte) adapter.getData().get(position).getMode(), newValue);
            }
        });
    }

    /**
     * The array stays all zero, so this sends mode 6 with ten zero band values; the reply is only
     * logged.
     */
    public final void resetEq() {
        byte[] newValue = new byte[10];
        BluetoothClient.getInstance().sendCommandAsync(CommandBuilder.buildSetEqValueCmd((byte) 6, newValue), new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase commandBase) {
                Logcat.d("sen", "reset  eq--- =" + commandBase.getName());
            }

            @Override
            public void onErrCode(BaseError baseError) {
                Logcat.d("sen", "reset eq--- =" + baseError.toString());
            }
        });
    }

    /**
     * Builds modes 0 to 6 in order, so grid position equals mode number; getModeName needs
     * eq_mode_list to hold at least seven entries.
     */
    public final void loadEqModes() {
        List<EqBean> eqBeans = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            EqBean action = new EqBean();
            action.setName(getModeName(i));
            action.setMode(i);
            eqBeans.add(action);
        }
        adapter.setNewData(eqBeans);
    }

    /**
     * Takes only VerticalRangeSeekBar children, in child order, so bar i is band i; more than ten
     * such children would overflow seekBars, and fewer would leave null slots for the loop below.
     */
    public final void initSeekBars(View root) {
        ViewGroup llEqFreq = (ViewGroup) root.findViewById(R.id.ll_eq_freq);
        int index = 0;
        for (int i = 0; i < llEqFreq.getChildCount(); i++) {
            if (llEqFreq.getChildAt(i) instanceof VerticalRangeSeekBar) {
                seekBars[index] = (VerticalRangeSeekBar) llEqFreq.getChildAt(i);
                ((VerticalRangeSeekBar) llEqFreq.getChildAt(i)).setProgressColor(Color.parseColor("#E8E8E8"), 0xFF00A3E2);
                index++;
            }
        }
        // Every bar starts at 0 with tag 0, so getSeekBarValues never meets an empty tag.
        for (VerticalRangeSeekBar sk : seekBars) {
            sk.setValue(0);
            sk.setTag(0);
            sk.setOnRangeChangedListener(new RangeChangedListener() {
                @Override
                public void onRangeChanged(SeekRangeView view, float leftValue, float rightValue, boolean isFromUser) {
                    // The float is cut to an int, so 3.7 is stored as 3; this tag, not the bar's
                    // own value, is what gets sent.
                    view.setTag((int) leftValue);
                    Logcat.d("sen", "onRangeChanged---leftValue=" + leftValue + "\trightValue=" + rightValue);
                }

                @Override
                public void onStartTrackingTouch(SeekRangeView view, boolean isLeft) {

                }

                @Override
                public void onStopTrackingTouch(SeekRangeView view, boolean isLeft) {
                    Logcat.d("sen", "onStopTrackingTouch ---isLeft=" + isLeft + "\ttag" + view.getTag());
                    // Sends all ten current tags under mode 6 once the drag ends, not on every
                    // change.
                    sendEqMode((byte) 6);
                }
            });
        }
    }

    public final String getModeName(int mode) {
        // Looks up the name by mode number; a mode outside the array's range throws.
        return getResources().getStringArray(R.array.eq_mode_list)[mode];
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter exists by now because onCreateView runs before this callback.
        loadEqModes();
        // Both callbacks are empty, so the direct reply to this request is dropped here.
        BluetoothClient.getInstance().getEqInfo(new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase commandBase) {

            }

            @Override
            public void onErrCode(BaseError baseError) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_eq, container, false);
        // Binding must come before the next line, which uses rlEqTop.
        binder = ButterKnife.bind(this, root);
        rlEqTop.setVisibility(topVisible ? View.VISIBLE : View.GONE);
        setupRecyclerView();
        initSeekBars(root);
        // Registered after the adapter and seek bars exist, because onEqChange uses both.
        BluetoothClient.getInstance().registerEventListener(eventCallback);
        return root;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the bindings are cleared, so no device event reaches this fragment
        // during teardown.
        BluetoothClient.getInstance().unregisterEventListener(eventCallback);
        super.onDestroyView();
        binder.unbind();
    }

    /**
     * UI控件的点击事件
     *
     * @param view view
     */
    @OnClick({R.id.ibtn_eq_back, R.id.btn_eq_save, R.id.btn_eq_del, R.id.btn_eq_rename, R.id.btn_eq_reset})
    public void onViewClicked(View view) {
        // Back closes the host activity if attached; reset sends the all-zero mode 6 command.
        switch (view.getId()) {
            case R.id.ibtn_eq_back:
                if (getActivity() != null)
                    getActivity().finish();
                break;
            case R.id.btn_eq_reset:
                resetEq();
                break;
        }
    }

    /**
     * Device events delivered through BluetoothClient for as long as the view exists.
     */
    public final BluetoothEventCallbackImpl eventCallback = new BluetoothEventCallbackImpl() {
        @Override
        public void onDeviceFunChange(byte funCode) {
            super.onDeviceFunChange(funCode);
            // Any function code other than 4 is ignored; for 4 the screen closes only when hosted
            // by EqActivity.
            if (funCode != 4) return;
            if (getActivity() instanceof EqActivity) {
                getActivity().finish();
            }
        }

        @Override
        public void onEqChange(EqInfo eqInfo) {
            super.onEqChange(eqInfo);
            Logcat.e("eq", "onEqChange-->" + eqInfo.getMode());
            int select_mode = eqInfo.getMode();
            // Highlights the reported mode; every row is redrawn.
            adapter.setSelectMode(select_mode);
            // Copies at most ten bands; with an 8-byte report, bars 0 to 7 take the new values and
            // bars 8 and 9 keep their old ones.
            for (int i = 0; i < seekBars.length && i < eqInfo.getValue().length; i++) {
                seekBars[i].setValue(eqInfo.getValue()[i]);
                // Keeps the tag in step with the bar so a later send repeats the device's own
                // values.
                seekBars[i].setTag((int) eqInfo.getValue()[i]);
            }
        }
    };

    // reads the values stored in the seek bars' tags
    public final byte[] getSeekBarValues() {
        // One byte per bar in seekBars order; an int tag above 127 wraps when cast, so 200 becomes
        // -56.
        byte[] newValue = new byte[10];
        int i = 0;
        for (VerticalRangeSeekBar sk : seekBars) {
            int value = (int) sk.getTag();
            Logcat.d("sen", "sendEqValueToDevice --- =" + i + "\tvalue=" + value);
            newValue[i++] = (byte) value;
        }
        return newValue;
    }

    /**
     * Sends the given mode with the ten current band values.
     */
    public final void sendEqMode(byte mode) {
        sendEqValue(mode, getSeekBarValues());
    }

    public final void sendEqValue(byte mode, byte[] value) {
        // Asynchronous; success and error are only logged, so the UI is not rolled back on
        // failure.
        BluetoothClient.getInstance().sendCommandAsync(CommandBuilder.buildSetEqValueCmd(mode, value), new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase commandBase) {
                Logcat.d("sen", "sendEqValueToDevice --- =" + commandBase.getName());
            }

            @Override
            public void onErrCode(BaseError baseError) {
                Logcat.d("sen", "sendEqValueToDevice --- =" + baseError.toString());
            }
        });
    }
}
