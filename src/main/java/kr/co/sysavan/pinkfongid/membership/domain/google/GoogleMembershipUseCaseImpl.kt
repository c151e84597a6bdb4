/*
 * Implements the membership operations by combining three collaborators: the market repository
 * supplies purchases and in-app receipts, the membership repository registers receipts and fetches
 * owned items, and the user API reports login state and session tokens. Purchase and sync share
 * one path: get receipts from the market, fetch a session token only when logged in, then register
 * the receipts and return the resulting owned items. A failed session-token lookup ends the call
 * early and returns that error. When billing reports GoogleBillingUnavailable for a logged-in
 * user, owned items are fetched with the session token instead. Token, sign-out and cached owned
 * items delegate straight to the membership repository.
 */
package kr.co.sysavan.pinkfongid.membership.domain.google

import app.account.UserApi
import app.membership.MembershipApi
import kr.co.sysavan.pinkfongid.membership.data.Headers
import kr.co.sysavan.pinkfongid.membership.data.OwnedItem
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.request.restapi.OwnedItemRequest
import kr.co.sysavan.pinkfongid.membership.data.request.restapi.ReceiptRequest
import kr.co.sysavan.pinkfongid.membership.repository.market.MarketRepository
import kr.co.sysavan.pinkfongid.membership.repository.membership.MembershipRepository

/**
 * ownedItemRepository serves as both the token store and the receipt/owned-item backend, so
 * getToken and the logged-out path depend on it.
 */
internal class GoogleMembershipUseCaseImpl(
    private val ownedItemRepository: MembershipRepository,
    private val marketRepository: MarketRepository,
    private val userRepository: UserApi,
) : MembershipApi {

    override fun getToken(): String? = ownedItemRepository.getToken()

    override fun signOut() {
        ownedItemRepository.signOut()
    }

    override fun getOwnedItems(): List<OwnedItem> = ownedItemRepository.getOwnedItems()

    /**
     * A market error is returned unchanged, so user state is never consulted for a failed
     * purchase.
     */
    override suspend fun <T : PurchaseParams> purchase(purchaseParams: T): Result<List<OwnedItem>> {
        return when (val result = marketRepository.purchaseProduct(purchaseParams)) {
            is Result.Success -> {
                // Login state is read only after the purchase succeeds, so the registration uses
                // the state as it is at that moment.
                val isLoggedIn = userRepository.isLoggedIn
                // The Error branch is a return from purchase itself, so a missing session token
                // leaves the purchased receipts unregistered.
                val token = if (isLoggedIn) {
                    // 로그인되어 있으면, 영수증 등록 시 사용자가 누구인지 같이 보내기 위해 토큰값을 빼낸다.
                    when (val sessionToken = userRepository.getSessionToken(null)) {
                        is Result.Success -> sessionToken.data
                        is Result.Error -> return sessionToken
                    }
                } else {
                    // Logged out, the header carries a null token and isSignedIn is false.
                    null
                }
                ownedItemRepository.registerReceipts(
                    ReceiptRequest(
                        headers = Headers(sessionToken = token),
                        iapReceipts = result.data,
                        isSignedIn = isLoggedIn
                    )
                )
            }
            is Result.Error -> result
        }
    }

    override suspend fun sync(): Result<List<OwnedItem>> {
        // Read once before the market call, so the success and error branches both use the same
        // login state.
        val isLoggedIn = userRepository.isLoggedIn
        return when (val result = marketRepository.fetchIapReceipts()) {
            is Result.Success -> {
                val token = if (isLoggedIn) {
                    // 로그인되어 있으면 영수증 등록 시 사용자가 누구인지 같이 보내기 위해 토큰값을 빼낸다.
                    when (val sessionToken = userRepository.getSessionToken(null)) {
                        is Result.Success -> sessionToken.data
                        is Result.Error -> return sessionToken
                    }
                } else {
                    null
                }
                ownedItemRepository.registerReceipts(
                    ReceiptRequest(
                        headers = Headers(sessionToken = token),
                        iapReceipts = result.data,
                        isSignedIn = isLoggedIn
                    )
                )
            }
            is Result.Error -> {
                // Only a logged-in user with unavailable billing gets the server-side fallback;
                // every other error, or a logged-out user, gets the market error back.
                if (isLoggedIn && result.state == State.GoogleBillingUnavailable) {
                    val sessionToken = userRepository.getSessionToken(null)
                    when (sessionToken) {
                        is Result.Success -> ownedItemRepository.fetchOwnedItems(
                            OwnedItemRequest(Headers(sessionToken = sessionToken.data))
                        )
                        is Result.Error -> sessionToken
                    }
                } else {
                    result
                }
            }
        }
    }

    override suspend fun syncOwnedItems(): Result<List<OwnedItem>> {
        // Login state alone selects which of the two private paths runs.
        return if (userRepository.isLoggedIn) {
            fetchOwnedItemsWithLoggedIn()
        } else {
            fetchOwnedItemWithLoggedOut()
        }
    }

    /**
     * The answer comes entirely from the user API's access check; the market is not queried.
     */
    override suspend fun hasPendingPurchase(): Boolean {
        return userRepository.hasAccess(null)
    }

    private suspend fun fetchOwnedItemWithLoggedOut(): Result<List<OwnedItem>> {
        // A stored token skips the market entirely and fetches owned items with it; only without a
        // token are receipts fetched and registered anonymously.
        ownedItemRepository.getToken()?.let { token ->
            return ownedItemRepository.fetchOwnedItems(OwnedItemRequest(Headers(), token = token))
        }

        return when (val result = marketRepository.fetchIapReceipts()) {
            is Result.Success -> ownedItemRepository.registerReceipts(
                ReceiptRequest(
                    iapReceipts = result.data,
                    headers = Headers(null),
                    isSignedIn = false
                )
            )
            is Result.Error -> result
        }
    }

    private suspend fun fetchOwnedItemsWithLoggedIn(): Result<List<OwnedItem>> {
        // The token is resolved before the market call, so a token error returns without touching
        // the market.
        val accessToken = when (val result = userRepository.getSessionToken(null)) {
            is Result.Success -> result.data
            is Result.Error -> return result
        }

        return when (val result = marketRepository.fetchIapReceipts()) {
            is Result.Success -> if (ownedItemRepository.hasReceipts(result.data)) {
                ownedItemRepository.fetchOwnedItems(OwnedItemRequest(Headers(accessToken)))
            } else {
                ownedItemRepository.registerReceipts(
                    ReceiptRequest(
                        iapReceipts = result.data,
                        headers = Headers(accessToken),
                        isSignedIn = true
                    )
                )
            }
            is Result.Error -> when (result.state) {
                // Same fallback as in sync: with billing unavailable, the session token alone is
                // used to fetch owned items.
                State.GoogleBillingUnavailable -> ownedItemRepository.fetchOwnedItems(
                    OwnedItemRequest(Headers(accessToken))
                )
                else -> result
            }
        }
    }
}
