/*
 * Parses a speech-recognition JSON string into an object that holds the error codes, description,
 * result type and recognized candidate strings. parseJson is the only entry point that fills an
 * instance from JSON. It returns null for empty or malformed input and a populated instance
 * otherwise. The is*Result helpers classify the instance by its result_type string, and hasError
 * compares the error code with ERROR_NONE.
 */
package com.jieli.jlAI.impl.baidu.asr;

import android.text.TextUtils;

import com.jieli.jlAI.util.CodeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音识别结果类
 */
public class RecognizeResult {
    public static final int ERROR_NONE = 0;// 识别处理成功
    public static final String KEY_ERROR = "error";// （必有）识别错误最重要的错误码
    public static final String KEY_SUB_ERROR = "sub_error";// 错误码。
    public static final String KEY_DESC = "desc";// 错误码解释。
    public static final String KEY_ORIGIN_RESULT = "origin_result";//（unicode还原后的结果）
    public static final String KEY_RESULTS_RECOGNITION = "results_recognition";// （结果数组）
    public static final String KEY_RESULT_TYPE = "result_type";// 结果类型
    public static final String PARTIAL_RESULT = "partial_result";// 临时识别结果
    public static final String FINAL_RESULT = "final_result";// 偏完整识别结果
    public static final String NLU_RESULT = "nlu_result";// 语义理解结果
    public String sn;
    /**
     * Both codes start at -1, so an instance that parseJson did not fill reports hasError() as
     * true.
     */
    public int error = -1;
    public int subError = -1;
    public String desc;
    public String originalResult;
    public String[] resultsRecognition;// 可能是多个结果，并非只有一个
    public String resultType;
    public String originalJson;// 原始json


    /**
     * Returns null when json is null or empty, or when any JSONException is thrown; a partly
     * parsed object is never returned. originalJson is stored before parsing, so the raw text is
     * kept even when fields are missing.
     */
    public static RecognizeResult parseJson(String json) {
        RecognizeResult result = null;
        if (!TextUtils.isEmpty(json)) {
            RecognizeResult parsed = new RecognizeResult();
            parsed.setOriginalJson(json);
            try {
                JSONObject jsonObject = new JSONObject(json);
                // optInt returns 0 for a missing key, so JSON without "error" is treated as
                // success (ERROR_NONE); a missing sub_error also reads as 0.
                int error = jsonObject.optInt(KEY_ERROR);
                int subError = jsonObject.optInt(KEY_SUB_ERROR);
                parsed.setError(error);
                parsed.setSubError(subError);
                // Sub-errors 3101 and 3102 replace the stored error with 1007 and take the
                // description from CodeUtil instead of the JSON "desc". The check below still uses
                // the raw error read from the JSON, so results can be filled while hasError()
                // returns true.
                if (subError == 3101 || subError == 3102) {
                    parsed.setError(1007);
                    parsed.setDesc(CodeUtil.translateCode(1007));
                } else {
                    parsed.setDesc(jsonObject.optString(KEY_DESC));
                }
                parsed.setResultType(jsonObject.optString(KEY_RESULT_TYPE));
                if (error == ERROR_NONE) {
                    parsed.setOriginalResult(jsonObject.optString(KEY_ORIGIN_RESULT));
                    // optJSONArray returns null when the key is absent or not an array;
                    // resultsRecognition then stays null rather than becoming an empty array.
                    JSONArray resultsJson = jsonObject.optJSONArray(KEY_RESULTS_RECOGNITION);
                    if (resultsJson != null) {
                        int size = resultsJson.length();
                        String[] strResults = new String[size];
                        for (int i = 0; i < size; i++) {
                            // If reading one element throws a JSONException, the catch below
                            // discards the whole result and parseJson returns null.
                            strResults[i] = resultsJson.getString(i);
                        }
                        parsed.setResultsRecognition(strResults);
                    }
                }
                // 仅在解析成功时返回结果
                result = parsed;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public String getDesc() {
        return desc;
    }

    public int getError() {
        return error;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getOriginalResult() {
        return originalResult;
    }

    public String getResultType() {
        return resultType;
    }

    public String[] getResultsRecognition() {
        return resultsRecognition;
    }

    public String getSn() {
        return sn;
    }

    public int getSubError() {
        return subError;
    }

    /**
     * This is also true for the default -1, so an object that was never parsed counts as failed.
     */
    public boolean hasError() {
        return error != ERROR_NONE;
    }

    public boolean isFinalResult() {
        return FINAL_RESULT.equals(resultType);
    }

    public boolean isNluResult() {
        return NLU_RESULT.equals(resultType);
    }

    public boolean isPartialResult() {
        return PARTIAL_RESULT.equals(resultType);
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public void setOriginalResult(String originalResult) {
        this.originalResult = originalResult;
    }

    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    public void setResultsRecognition(String[] resultsRecognition) {
        this.resultsRecognition = resultsRecognition;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSubError(int subError) {
        this.subError = subError;
    }
}
