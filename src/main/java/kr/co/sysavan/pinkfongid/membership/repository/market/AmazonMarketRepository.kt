/*
 * Looks up skus through PurchasingService and turns each sku-and-price pair it returns into a
 * SkuDetail, always as a success.
 */
package kr.co.sysavan.pinkfongid.membership.repository.market

import com.amazon.purchasing.PurchasingService

import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.SkuDetail
import kr.co.sysavan.pinkfongid.membership.data.request.SkuDetailRequest

/** The Amazon app store: the prices of the skus it lists. */
class AmazonMarketRepository : MarketRepository {
    /**
     * The when has a single branch because SkuDetailRequest has only the Amazon case.
     */
    override suspend fun getSkuDetails(request: SkuDetailRequest): Result<List<SkuDetail>> = when (request) {
        is SkuDetailRequest.Amazon -> Result.success(
            PurchasingService.getProductData(request.skus).map { (sku, price) -> SkuDetail(sku, price) })
    }
}
