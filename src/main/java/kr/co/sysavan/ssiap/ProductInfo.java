/*
 * A product id with its type; both are fixed at construction.
 */
package kr.co.sysavan.ssiap;

public class ProductInfo {
	public final String productId;
	public final ProductType type;

	public ProductInfo(String productId, ProductType type) {
		this.productId = productId;
		this.type = type;
	}
}
