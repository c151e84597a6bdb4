/*
 * None means idle; BillingManager.startRequest refuses any request unless this is None.
 */
package kr.co.sysavan.ssiap;

public enum RequestType {
	None,
	Purchase,
	RestoreAllFromMarket,
	Query
}
