/*
 * Works with the configured membership server and the Amazon purchasing service. It reports the
 * market's user id and asks the server to delete a user's owned items.
 */
package kr.co.sysavan.pinkfongid.membership.repository.membership

import com.amazon.purchasing.PurchasingService

import kr.co.sysavan.pinkfongid.membership.PinkfongConfig
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.request.DeleteOwnedItemsRequest
import kr.co.sysavan.pinkfongid.membership.data.response.DeleteOwnedItemsResponse
import kr.co.sysavan.pinkfongid.membership.repository.Http

/**
 * The membership server's records of the user's owned items.
 */
class MembershipRepository(private val server: PinkfongConfig.Server.Membership) {
    /** The market's id of this user. */
    fun amazonUserId(): String = PurchasingService.getUserId()

    /**
     * The request object itself is the JSON body, so its fields, such as amazonUserId and pidId,
     * are what the server receives; retries follow Http.call.
     */
    suspend fun deleteOwnedItems(request: DeleteOwnedItemsRequest): Result<DeleteOwnedItemsResponse> =
        Http.call(server.url + "/owned-items/delete", DeleteOwnedItemsResponse::class.java, body = request)
}
