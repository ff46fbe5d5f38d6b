/*
 * Keeps the resultStatus, result and memo entries of a raw result map and renders them back as one
 * JSON-shaped string.
 */
package pay.result;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付同步返回结果
 */
public class PayResult {
    public String resultStatus = "";
    public String result = "{}";
    public String memo = "";

    /**
     * A null map keeps all defaults; other keys are ignored, and a null or empty result becomes {}
     * so toString still embeds an object.
     */
    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }

        for (String key : rawResult.keySet()) {
            switch (key) {
                case "resultStatus":
                    resultStatus = rawResult.get(key);
                    break;
                case "result":
                    result = rawResult.get(key);
                    if (TextUtils.isEmpty(result)) {
                        result = "{}";
                    }
                    break;
                case "memo":
                    memo = rawResult.get(key);
                    break;
            }
        }
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        // result is inserted unquoted and the others quoted: memo done, result {} and status 1
        // give {"memo":"done","result":{},"resultStatus":"1"}.
        return String.format("{\"memo\":\"%s\",\"result\":%s,\"resultStatus\":\"%s\"}",
                memo, result, resultStatus);
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
