package kr.co.sysavan.bodlebookiap;

/**
 * A product of the store and whether the user owns it.
 */
public class Product {
	public final String productId;
	public boolean purchased;

	public Product(String productId, boolean purchased) {
		this.productId = productId;
		this.purchased = purchased;
	}
}
