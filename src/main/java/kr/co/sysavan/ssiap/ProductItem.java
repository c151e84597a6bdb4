package kr.co.sysavan.ssiap;

/**
 * A product to buy: uid identifies the buyer's item, tid is the transaction id a store assigns.
 */
public class ProductItem extends ProductInfo {
	public final String uid;
	public final String name;
	public String tid;

	public ProductItem(String productId, String uid, String name, ProductType type) {
		super(productId, type);
		this.uid = uid;
		this.name = name;
	}
}
