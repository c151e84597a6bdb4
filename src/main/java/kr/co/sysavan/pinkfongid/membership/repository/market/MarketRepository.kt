/*
 * A market's prices for a request's skus, as a Result of SkuDetails.
 */
package kr.co.sysavan.pinkfongid.membership.repository.market

import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.SkuDetail
import kr.co.sysavan.pinkfongid.membership.data.request.SkuDetailRequest

/** The market the products are sold in. */
interface MarketRepository {
    suspend fun getSkuDetails(request: SkuDetailRequest): Result<List<SkuDetail>>
}
