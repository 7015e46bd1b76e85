/*
 * Wraps the result map of an Alipay payment call in three fields read by key.
 */
package com.evtator.smartcampus.pay;

import java.util.Map;

/**
 * 支付宝支付的结果：resultStatus为"9000"时成功
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(Map<String, String> rawResult) {
		// A null map leaves every getter returning null.
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
		memo = rawResult.get("memo");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}
}
