package com.kddi.market.alml.lib;

import java.util.Map;

/**
 * Stand-in for the au Market receipt client: no market is reached, so every receipt call
 * answers with an error code and no callback follows.
 */
public class ALMLClient {
	public static final int RESULT_NOT_CONNECTED = -99;

	public interface IItemReceiptCallback {
		void onIssueReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> resultInfo);
		void onUpdateReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> resultInfo);
		void onConfirmReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> resultInfo);
		void onInvalidateItemResult(int resultCode, Map<String, Object> resultInfo);
	}

	/**
	 * Returns RESULT_NOT_CONNECTED at once and never calls back; the au Market client answers
	 * through the callback.
	 */
	public int issueReceipt(String packageName, IItemReceiptCallback callback, String itemId, String commodityId, String summary) {
		return RESULT_NOT_CONNECTED;
	}
	public int invalidateItem(String packageName, IItemReceiptCallback callback, String itemId, String commodityId, String summary) {
		return RESULT_NOT_CONNECTED;
	}
}
