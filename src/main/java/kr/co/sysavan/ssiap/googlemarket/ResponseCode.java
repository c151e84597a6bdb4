package kr.co.sysavan.ssiap.googlemarket;

/**
 * The market's answer to a billing request, sent as its ordinal.
 */
public enum ResponseCode {
	RESULT_OK,
	RESULT_USER_CANCELED,
	RESULT_SERVICE_UNAVAILABLE,
	RESULT_BILLING_UNAVAILABLE,
	RESULT_ITEM_UNAVAILABLE,
	RESULT_DEVELOPER_ERROR,
	RESULT_ERROR;

	public static ResponseCode fromInt(int index) {
		ResponseCode[] values = values();
		return index < 0 || index >= values.length ? RESULT_ERROR : values[index];
	}
}
