package com.jieli.bluetooth.bean;

import java.util.Arrays;

/**
 * 语音输入的方式
 */
public class InputWay {
    /**
     * 语音输入类型
     */
    public static final int WAY_SC0_INPUT = 0x00;
    /**
     * 语音输入类型
     */
    public static final int WAY_SPEEX_INPUT = 0x01;

    /**
     * 通话
     */
    public static final int FUN_VOICE_CHAT = 0x00;

    /**
     * 语音流
     */
    public static final int FUN_VOICE_STREAM = 0x01;
    /**
     * 语音输入类型 有 WAY_SC0_INPUT和WAY_SPEEX_INPUT
     */
    public int inputWay;
    /**
     * 表示语音数据用途，有 FUN_VOICE_CHAT和FUN_VOICE_STREAM
     */
    public int funCode;
    /**
     * 拓展字段
     */
    public byte[] extendData;
    /**
     * 语音数据输入的文件路径
     */
    public String filePath;

    /**
     * Fields start empty: inputWay 0 equals WAY_SC0_INPUT, funCode 0 equals FUN_VOICE_CHAT, and
     * extendData and filePath are null.
     */
    public InputWay() {
    }

    /**
     * 获取拓展数据
     *
     * @return 拓展数据
     */
    public byte[] getExtendData() {
        // Returns the held array itself, so changes to it alter this object.
        return extendData;
    }

    /**
     * 获取文件路径
     *
     * @return 文件路径
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * 获取FunCode
     *
     * @return FunCode
     */
    public int getFunCode() {
        return funCode;
    }

    /**
     * 获取语音输入
     *
     * @return 语音输入
     */
    public int getInputWay() {
        return inputWay;
    }

    /**
     * 设置拓展字段
     *
     * @param extendData 拓展字段
     */
    public void setExtendData(byte[] extendData) {
        // Keeps the caller's array reference, so later changes by the caller show here.
        this.extendData = extendData;
    }

    /**
     * 设置文件路径
     *
     * @param filePath 文件路径
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * 设置funcCode
     *
     * @param funCode funcCode
     */
    public void setFunCode(int funCode) {
        this.funCode = funCode;
    }

    /**
     * 设置语音输入
     *
     * @param inputWay 语音输入
     */
    public void setInputWay(int inputWay) {
        // Any int is kept; it is not checked against WAY_SC0_INPUT or WAY_SPEEX_INPUT.
        this.inputWay = inputWay;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the bytes as signed decimals, and a null array as "null".
        return "InputWay{" +
                "inputWay=" + inputWay +
                ", funCode=" + funCode +
                ", extendData=" + Arrays.toString(extendData) +
                ", filePath='" + filePath + '\'' +
                '}';
    }
}
