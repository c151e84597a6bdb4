/*
 * Implements the membership API for the Amazon market by combining three sources: the market
 * repository for purchases and receipts, the user API for login state and session tokens, and the
 * membership repository, which posts receipts and fetches owned items. Most suspend operations
 * follow one path: get receipts from the market, attach a session token when the user is logged
 * in, and post them to get the owned-item list back. Failures come back as Result.Error values,
 * and a failed token lookup returns early. A receipt error with state AmazonBillingLoggedOut can
 * fall back to fetching owned items from the server with a session token.
 */
package kr.co.sysavan.pinkfongid.membership.domain.amazon

import app.account.UserApi
import app.membership.MembershipApi
import kr.co.sysavan.pinkfongid.membership.data.Headers
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.OwnedItem
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.request.restapi.OwnedItemRequest
import kr.co.sysavan.pinkfongid.membership.data.request.restapi.ReceiptRequest
import kr.co.sysavan.pinkfongid.membership.repository.market.MarketRepository
import kr.co.sysavan.pinkfongid.membership.repository.membership.MembershipRepository

internal class AmazonMembershipUseCaseImpl(
    private val ownedItemRepository: MembershipRepository,
    private val marketRepository: MarketRepository,
    private val userRepository: UserApi,
) : MembershipApi {

    /**
     * Logged-out path. When the membership repository holds a token, owned items are fetched with
     * it and the market is never queried. Otherwise, market receipts are posted with no session
     * token and isLogged set to false.
     */
    private suspend fun fetchOwnedItemWithLoggedOut(): Result<List<OwnedItem>> {
        return ownedItemRepository.getToken()?.let {
            val ownedItemRequest = OwnedItemRequest(Headers(), token = it)
            ownedItemRepository.fetchOwnedItems(ownedItemRequest)
        } ?: run {
            // Reached only when getToken returned null. A receipt result that is not a Success is
            // returned unchanged as the error.
            val receiptResult = marketRepository.fetchReceipts()
            (receiptResult as? Result.Success)?.let { receipt ->
                val receiptRequest = ReceiptRequest(
                    Headers(null),
                    iapReceipts = (receipt.data as IAPReceipts),
                    isLogged = false
                )
                ownedItemRepository.postReceipts(requestModel = receiptRequest)
            } ?: run { receiptResult as Result.Error }
        }
    }

    /**
     * Logged-in path. The session token is resolved first, and if that fails, its error is
     * returned at the end without calling the market.
     */
    private suspend fun fetchOwnedItemsWithLoggedIn(): Result<List<OwnedItem>> {
        val tokenResult = userRepository.getSessionToken(null)
        return (tokenResult as? Result.Success)?.let {
            val sessionToken = (it.data as String)
            val receiptResult = marketRepository.fetchReceipts()
            (receiptResult as? Result.Success)?.let { receipt ->
                val receiptRequest = ReceiptRequest(
                    Headers(sessionToken),
                    iapReceipts = (receipt.data as IAPReceipts),
                    isLogged = true
                )
                ownedItemRepository.postReceipts(requestModel = receiptRequest)
            } ?: run {
                val error = (receiptResult as Result.Error)
                // If billing reports AmazonBillingLoggedOut, owned items are still fetched from
                // the server using only the session token. Any other receipt error is returned as
                // is.
                when (error.state) {
                    State.AmazonBillingLoggedOut -> {
                        val ownedItemRequest = OwnedItemRequest(Headers(sessionToken))
                        ownedItemRepository.fetchOwnedItems(requestModel = ownedItemRequest)
                    }
                    else -> error
                }
            }
        } ?: run { tokenResult as Result.Error }
    }

    /**
     * Delegates straight to the membership repository, without using the market or user API.
     */
    override fun getToken(): String? = ownedItemRepository.getToken()

    override fun signOut() {
        ownedItemRepository.signOut()
    }

    override fun getOwnedItems(): List<OwnedItem> {
        return ownedItemRepository.getOwnedItems()
    }

    /**
     * The market purchase runs first. On success its data is treated as IAPReceipts and posted. On
     * failure the purchase error is returned, and no receipts are posted.
     */
    override suspend fun <T : PurchaseParams> purchase(params: T): Result<List<OwnedItem>> {

        val purchaseResult = marketRepository.purchase(purchaseParams = params)
        return (purchaseResult as? Result.Success)
            ?.let { result ->
                val iapReceipts = (result.data as IAPReceipts)
                val isLoggedIn = userRepository.isLoggedIn()
                // A logged-out purchase is posted with a null session token. A logged-in purchase
                // needs a token.
                val sessionToken = if (isLoggedIn.not()) {
                    null
                } else {
                    val tokenResult = userRepository.getSessionToken(null)
                    (tokenResult as? Result.Success)
                        ?.let { (it.data as String) }
                        ?: run {
                            // This is a non-local return from purchase. A token failure after a
                            // successful market purchase is returned, and the receipts are not
                            // posted.
                            return (tokenResult as Result.Error)
                        }
                }
                val receiptRequest = ReceiptRequest(
                    Headers(sessionToken),
                    iapReceipts = iapReceipts,
                    isLogged = isLoggedIn
                )

                return ownedItemRepository.postReceipts(
                    requestModel = receiptRequest
                )
            } ?: (purchaseResult as Result.Error)
    }

    override suspend fun sync(): Result<List<OwnedItem>> {
        // Login state is read once, before the market call. It decides the token, the isLogged
        // flag and the fallback below.
        val isLoggedIn = userRepository.isLoggedIn()

        val receiptResult = marketRepository.fetchReceipts()
        return (receiptResult as? Result.Success)?.let { receipt ->
            val iapReceipts = (receipt.data as IAPReceipts)
            val sessionToken = if (isLoggedIn) {
                val tokenResult = userRepository.getSessionToken(null)
                (tokenResult as? Result.Success)?.let {
                    (it.data as String)
                } ?: run {
                    // This non-local return exits sync with the token error, so nothing is posted.
                    return tokenResult as Result.Error
                }
            } else {
                null
            }
            val request = ReceiptRequest(
                Headers(sessionToken),
                iapReceipts = iapReceipts,
                isLogged = isLoggedIn
            )
            ownedItemRepository.postReceipts(
                requestModel = request
            )
        } ?: run {
            val error = (receiptResult as Result.Error)
            when (error.state) {
                // Without Amazon billing, a logged-in user still gets the owned items from the server
                State.AmazonBillingLoggedOut -> {
                    // A logged-out user has no session token to fall back on, so the original
                    // billing error is returned.
                    if (isLoggedIn) {
                        val tokenResult = userRepository.getSessionToken(null)
                        (tokenResult as? Result.Success)?.let {
                            val ownedItemRequest = OwnedItemRequest(
                                Headers(it.data as String)
                            )
                            ownedItemRepository.fetchOwnedItems(
                                requestModel = ownedItemRequest
                            )
                        } ?: run {
                            tokenResult as Result.Error
                        }
                    } else {
                        error
                    }
                }
                else -> error
            }
        }
    }

    override suspend fun syncOwnedItems(): Result<List<OwnedItem>> {
        val isLoggedIn = userRepository.isLoggedIn()
        // Chooses the logged-in or logged-out helper. Only the logged-in helper has the
        // AmazonBillingLoggedOut fallback.
        return when (isLoggedIn) {
            true -> fetchOwnedItemsWithLoggedIn()
            false -> fetchOwnedItemWithLoggedOut()
        }
    }

    override suspend fun hasPendingPurchase(): Boolean {
        // The result comes only from the user API's access check with a null feature code. No
        // market data is consulted.
        return userRepository.hasAccess(featureCode = null)
    }

}
