package kr.co.sysavan.pinkfongid.membership.data.request

/** A request to a membership server or market. */
interface Request

/** Asks the market for the details of skus. */
sealed class SkuDetailRequest : Request {
    data class Amazon(val skus: List<String>) : SkuDetailRequest()
}

/** Asks the membership server to delete the user's owned items. */
sealed class DeleteOwnedItemsRequest : Request {
    data class Amazon(val amazonUserId: String, val pidId: Long) : DeleteOwnedItemsRequest()
}
