package kr.co.sysavan.ssiap;

/**
 * Told when purchases were bought or restored, so the screen can show them.
 */
public interface PurchaseListener {
	void restorePurchasedItems();
}
