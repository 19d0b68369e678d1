/*
 * Edits the stored AI parameters in ParamSettings through a settings screen. Each checkbox or
 * radio group first shows the stored value and only then gets its listener, so setting the initial
 * state never writes back. Every later change is saved right away; there is no separate save step.
 */
package com.jieli.aimate;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jieli.aimate.utils.ParamSettings;
import com.jieli.component.base.Jl_BaseActivity;

public class ParamSettingActivity extends Jl_BaseActivity {

    public CheckBox appEnableCheckBox;
    public RadioGroup asrTtsGroup, nlpPlatformGroup, ttsTypeGroup;
    public CheckBox playStreamCheckBox, playFileCheckBox;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_param_setting);
        appEnableCheckBox = findViewById(R.id.app_enable);
        appEnableCheckBox.setChecked(ParamSettings.getInstance().isEnableAppParam());
        appEnableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ParamSettings.getInstance().setEnableAppParam(isChecked);
            }
        });
        asrTtsGroup = findViewById(R.id.rg_asr_tts);
        // Stored 0 selects the Baidu button and any other value selects iFlytek. The listener
        // writes back only 0 or 1, so a stored 2 would be shown as iFlytek and saved as 1 on the
        // next change.
        asrTtsGroup.check(0 == ParamSettings.getInstance().getAsrAnaTtsPlatform() ?
                R.id.rb_platform_baidu : R.id.rb_platform_ifly);
        asrTtsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int platform = (R.id.rb_platform_baidu == checkedId) ? 0 : 1;
                ParamSettings.getInstance().setAsrAnaTtsPlatform(platform);
            }
        });
        nlpPlatformGroup = findViewById(R.id.rg_platform);
        // Uses the same 0-or-other mapping as the ASR/TTS group: 0 selects the oldtree button and
        // any other value selects deepbrain.
        nlpPlatformGroup.check(0 == ParamSettings.getInstance().getNlpPlatform() ? R.id.rb_platform_oldtree
                : R.id.rb_platform_deepbrain);
        nlpPlatformGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int platform = R.id.rb_platform_oldtree == checkedId ? 0 : 1;
                ParamSettings.getInstance().setNlpPlatform(platform);
            }
        });
        ttsTypeGroup = findViewById(R.id.rg_tts_type);
        // The stored TTS type is a position counted among RadioButton children only; other child
        // views are skipped. For example, with the children [RadioButton, divider, RadioButton], a
        // type of 1 checks the third child. If the value is out of range, no button is checked.
        int ttsType = ParamSettings.getInstance().getTtsType();
        int index = 0;
        for(int i = 0; i < ttsTypeGroup.getChildCount(); i++){
            View tmpV = ttsTypeGroup.getChildAt(i);
            if(!(tmpV instanceof RadioButton)){
                continue;
            }
            if(index == ttsType){
                ttsTypeGroup.check(ttsTypeGroup.getChildAt(i).getId());
            }
            index++;
        }
        ttsTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reverses the mapping by counting the RadioButtons that come before the checked
                // id. If the id is not found, the loop ends with index equal to the number of
                // RadioButtons, and that value is stored.
                int index = 0;
                for(int i = 0; i < ttsTypeGroup.getChildCount(); i++){
                    View tmpV = ttsTypeGroup.getChildAt(i);
                    if(!(tmpV instanceof RadioButton)){
                        continue;
                    }
                    if(ttsTypeGroup.getChildAt(i).getId() == checkedId){
                        break;
                    }
                    index++;
                }
                ParamSettings.getInstance().setTtsType(index);
            }
        });
        playStreamCheckBox = findViewById(R.id.play_streamm_speex);
        playStreamCheckBox.setChecked(ParamSettings.getInstance().isPlayStream());
        playStreamCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ParamSettings.getInstance().setPlayStream(isChecked);
            }
        });
        playFileCheckBox = findViewById(R.id.play_file_speex);
        playFileCheckBox.setChecked(ParamSettings.getInstance().isPlayFile());
        playFileCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ParamSettings.getInstance().setPlayFile(isChecked);
            }
        });
    }

    /**
     * Only calls the superclass; there are no listeners or resources to release here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
