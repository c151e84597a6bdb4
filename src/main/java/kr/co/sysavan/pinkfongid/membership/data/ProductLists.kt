package kr.co.sysavan.pinkfongid.membership.data

/** The skus of the products' in-app items (sale and original); null for no products. */
fun toSkuList(products: List<Product>?): List<String>? =
    products?.flatMap { listOfNotNull(it.inApp?.sku, it.originalPriceInApp?.sku) }?.distinct()

/** Gives each product the market's details of its sale and original skus. */
fun List<Product>.updatePrices(details: List<SkuDetail>) {
    val bySku = details.associateBy { it.sku }
    forEach { product ->
        product.inApp?.sku?.let { bySku[it] }?.let { product.saleDetail = it }
        product.originalPriceInApp?.sku?.let { bySku[it] }?.let { product.originalDetail = it }
    }
}

/** A total subscription is held, on any ID. */
fun hasTotalSubs(products: List<Product>) = products.any { it.isTotalSubsSubscribed() }

/** A PTV (partial) subscription is held, on any ID. */
fun hasPtvSubs(products: List<Product>) = products.any { it is Product.Ptv && it.isPtvSubsSubscribed() }

/** A total subscription is held on the current ID. */
fun hasPurchasedTotalSubs(products: List<Product>) = products.any { it.isBoundTotalSubs() }

/** A total subscription is held on another ID. */
fun hasOtherTotalSubs(products: List<Product>) = products.any { it.isUnboundTotalSubs() }

/** A PTV subscription is held on another ID. */
fun hasOtherPtvSubs(products: List<Product>) = products.any { it is Product.Ptv && it.isUnboundSubsPurchasable() }

/** A total subscription product is owned as an item. */
fun hasTotalSubsOwned(products: List<Product>) =
    products.any { it.type == Product.Ptv.Type.TotalSubs.value && it.ownedItem != null }
