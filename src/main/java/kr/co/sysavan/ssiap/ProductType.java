/*
 * IapConfig.productType starts as SINGLE_PERMANENCY_ITEM and types every product getProductInfo
 * builds.
 */
package kr.co.sysavan.ssiap;

public enum ProductType {
	SINGLE_PERMANENCY_ITEM,
	SINGLE_CONSUMABLE_ITEM,
	PERIOD_ITEM
}
