/*
 * Plain stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask: the payment service is not
 * rebuilt here, and no payment is made. payV2 answers unpaid (resultStatus "6001") unless a test's
 * own call to setAnswer says otherwise.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile String sResultStatus = "6001";
    private static volatile String sMemo = "未支付";

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus and memo that payV2 answers from now on. */
    public static void setAnswer(String resultStatus, String memo) {
        sResultStatus = resultStatus;
        sMemo = memo;
    }

    /** Answers at once with resultStatus, result and memo, as the SDK does when a payment ends. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", sResultStatus);
        result.put("result", "");
        result.put("memo", sMemo);
        return result;
    }
}
