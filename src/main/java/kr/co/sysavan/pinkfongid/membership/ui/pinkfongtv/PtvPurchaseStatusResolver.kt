/*
 * Decides how a Pink Fong TV product item is offered for purchase, using the full product list for
 * context. resolve first lets flags on the product itself settle the result. If none apply and the
 * product has an in-app entry, it hands off to one of three helpers. The choice depends on whether
 * the list holds total subscriptions, PTV subscriptions, or neither. Each helper branches on
 * whether the item is a PTV or total subscription, then on login state and on who owns existing
 * subscriptions.
 */
package kr.co.sysavan.pinkfongid.membership.ui.pinkfongtv

import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.data.hasOtherPtvSubs
import kr.co.sysavan.pinkfongid.membership.data.hasOtherTotalSubs
import kr.co.sysavan.pinkfongid.membership.data.hasPtvSubs
import kr.co.sysavan.pinkfongid.membership.data.hasPurchasedTotalSubs
import kr.co.sysavan.pinkfongid.membership.data.hasTotalSubs
import kr.co.sysavan.pinkfongid.membership.data.hasTotalSubsOwned
import kr.co.sysavan.pinkfongid.membership.ui.CaseHandler
import kr.co.sysavan.pinkfongid.membership.ui.ProductItem

/**
 * PTV 전용 구매 상태 결정 핸들러
 */
class PtvPurchaseStatusResolver : CaseHandler {

    /**
     * The three helpers have no fields, so one instance of each is built with the resolver and
     * reused for every call.
     */
    private val totalSubsMapper = TotalSubsStatusMapper()
    private val ptvSubsMapper = PtvSubsStatusMapper()
    private val purchaseChecker = PurchaseChecker()

    /**
     * Returns a final result when the product's own flags decide it, or null to let resolve go on
     * to the subscription checks. The different-market and duplicate checks come first, so they
     * win over the blocking flags and yield Purchasable. Kotlin's infix `or` does not
     * short-circuit, so every predicate in a group is evaluated.
     */
    private fun resolvePtvStatus(ptv: Product.Ptv): CaseHandler.Result? {
        return if (ptv.isDifferentMarket() or ptv.isDuplicateSubscribe()) {
            // Once a flag matches, a missing purchaseStatus gives NotApplicable rather than null,
            // so resolve still stops here.
            ptv.purchaseStatus?.let { CaseHandler.Result.Purchasable(it) }
                ?: CaseHandler.Result.NotApplicable
        } else if (
            ptv.isScheduledSale()  or
            ptv.isReadyForDownUpGrade()  or
            ptv.isReadyForDownUpGradeFromOtherStore()  or
            ptv.isSubscribedFromOtherStores()  or
            ptv.isNotSupportedCountry()
        ) {
            // Same as above but wraps the status as UnPurchasable, e.g. a scheduled sale with a
            // status becomes UnPurchasable(status).
            ptv.purchaseStatus?.let { CaseHandler.Result.UnPurchasable(it) }
                ?: CaseHandler.Result.NotApplicable
        } else {
            // Only this branch lets resolve continue to the mappers.
            null
        }
    }

    /**
     * Order is product flags, then the inApp check, then list-based mapping.
     */
    override fun resolve(
        bundle: ProductItem<*>,
        products: List<Product>
    ): CaseHandler.Result {
        // Callers must pass an item whose product is a Product.Ptv; the cast relies on that.
        bundle as ProductItem<Product.Ptv>

        val result = resolvePtvStatus(bundle.product)
        if (result != null) return result

        // A product with no in-app entry cannot be mapped by subscription state.
        return if (bundle.product.inApp  == null) {
            CaseHandler.Result.NotApplicable
        } else when {
            // Total subscriptions are checked before PTV subscriptions, so a list holding both is
            // always handled by totalSubsMapper.
            hasTotalSubs(products) -> totalSubsMapper.resolve(bundle, products)
            hasPtvSubs(products) -> ptvSubsMapper.resolve(bundle, products)
            else -> purchaseChecker.resolveSingle(bundle)
        }
    }

    /**
     * 전체 구독 상태 매핑
     */
    private class TotalSubsStatusMapper {
        /**
         * Handles lists that contain a total subscription: a PTV-subscription item goes down the
         * subs path, a total-subscription item down the total path, and anything else is
         * NotApplicable.
         */
        fun resolve(
            bundle: ProductItem<Product.Ptv>,
            products: List<Product>): CaseHandler.Result {
            return when {
                bundle.product.isPtvSubs() -> resolveSubsByLogin(bundle, products)
                bundle.product.isTotalSubs()-> resolveTotalSubsByLogin(bundle, products)
                else -> CaseHandler.Result.NotApplicable
            }
        }

        private fun resolveSubsByLogin(
            bundle: ProductItem<Product.Ptv>,
            products: List<Product>
        ): CaseHandler.Result {
            // When logged out, the item is blocked with a login-required status, even before
            // ownership is checked.
            return when (bundle.isLoggedIn) {
                true -> resolveSubsWhenLoggedIn(bundle, products)
                else -> CaseHandler.Result.UnPurchasable(Product.Ptv.UnPurchasableStatus.SubscribedTotalSubsByOtherPidAndRequireLogin.value)
            }
        }

        private fun resolveSubsWhenLoggedIn(
            bundle: ProductItem<Product.Ptv>,
            products: List<Product>
        ): CaseHandler.Result {
            return when {
                // A total subscription bought on this account is checked before one owned by
                // another ID. Within it, the two purchasability flags are tried in order, and only
                // when both are false does the item stay purchasable.
                hasPurchasedTotalSubs(products) -> {
                    when {
                        bundle.product.isSubscribedTotalSubsPurchasable() -> CaseHandler.Result.UnPurchasable(Product.Ptv.UnPurchasableStatus.AlreadySubsSubscribed.value)
                        bundle.product.isUnboundSubsPurchasable() -> CaseHandler.Result.UnPurchasable(Product.Ptv.UnPurchasableStatus.SubscribedPtvSubsByOtherPidAndRequireLogin.value)
                        else -> CaseHandler.Result.Purchasable(Product.Ptv.PurchasableStatus.SubscribedTotalSubsByCurrentPidButCanPurchase.value)
                    }
                }
                // Only reached when no purchased total subscription was found.
                hasOtherTotalSubs(products) -> {
                    CaseHandler.Result.UnPurchasable(Product.Ptv.UnPurchasableStatus.SubscribedTotalSubsByOtherPid.value)
                }
                else -> CaseHandler.Result.NotApplicable
            }
        }

        private fun resolveTotalSubsByLogin(
            bundle: ProductItem<Product.Ptv>,
            products: List<Product>
        ): CaseHandler.Result {
            return when (bundle.isLoggedIn) {
                true -> resolveTotalSubsWhenLoggedIn(bundle, products)
                else -> CaseHandler.Result.UnPurchasable(Product.Ptv.UnPurchasableStatus.SubscribedTotalSubsByOtherPidAndRequireLogin.value)
            }
        }

        /**
         * A subscribed item is blocked either way; binding to the current ID only selects which
         * status is reported.
         */
        private fun resolveTotalSubsWhenLoggedIn(
            bundle: ProductItem<Product.Ptv>,
            products: List<Product>
        ): CaseHandler.Result {
            return when {
                bundle.product.isSubscribed -> {
                    if (bundle.product.isBindingCurrentId) {
                        CaseHandler.Result.UnPurchasable(Product.Ptv.UnPurchasableStatus.AlreadySubsSubscribed.value)
                    } else {
                        CaseHandler.Result.UnPurchasable(Product.Ptv.UnPurchasableStatus.SubscribedTotalSubsByOtherPid.value)
                    }
                }
                // An unsubscribed item with a purchased total subscription in the list is left
                // Pending; every other case is blocked as owned by another ID.
                hasPurchasedTotalSubs(products) -> CaseHandler.Result.Pending
                else -> CaseHandler.Result.UnPurchasable(Product.Ptv.UnPurchasableStatus.SubscribedTotalSubsByOtherPid.value)
            }
        }
    }

    /**
     * PTV 구독 상태 매핑
     */
    private inner class PtvSubsStatusMapper {
        /**
         * Handles lists that contain a PTV subscription but no total subscription, since resolve
         * routes total subscriptions elsewhere first.
         */
        fun resolve(
            bundle: ProductItem<Product.Ptv>,
            products: List<Product>
        ): CaseHandler.Result {
            return when {
                bundle.product.isPtvSubs() -> resolveLoggedInSubs(bundle, products)
                bundle.product.isTotalSubs()-> resolveTotalSubsByLoginFlow(bundle, products)
                else -> CaseHandler.Result.NotApplicable
            }
        }

        /**
         * Splits on login state; both branches are implemented below.
         */
        private fun resolveLoggedInSubs(
            bundle: ProductItem<Product.Ptv>,
            products: List<Product>
        ): CaseHandler.Result {
            return when (bundle.isLoggedIn) {
                true -> resolvePtvSubsWhenLoggedIn(bundle, products)
                else -> resolvePtvSubsByLogin(bundle, products)
            }
        }

        private fun resolvePtvSubsWhenLoggedIn(
            bundle: ProductItem<Product.Ptv>,
            products: List<Product>
        ): CaseHandler.Result {
            return when {
                // A PTV subscription held by another ID blocks the item before total-subscription
                // ownership is considered.
                hasOtherPtvSubs(products) -> {
                    CaseHandler.Result.UnPurchasable(Product.Ptv.UnPurchasableStatus.SubscribedPtvSubsByOtherPid.value)
                }
                // An owned total subscription blocks an already-subscribed item and leaves others
                // Pending; without either condition the result is NotApplicable.
                hasTotalSubsOwned(products) -> {
                    when {
                        bundle.product.isSubscribed -> CaseHandler.Result.UnPurchasable(Product.Ptv.UnPurchasableStatus.AlreadySubsSubscribed.value)
                        else -> CaseHandler.Result.Pending
                    }
                }
                else -> CaseHandler.Result.NotApplicable
            }
        }

        /**
         * Logged-out path. A subscribed item is always blocked, with the status chosen by
         * isSubscribedTotalSubsPurchasable. An unsubscribed item is blocked only if another PTV
         * subscription exists, otherwise Pending.
         */
        private fun resolvePtvSubsByLogin(
            bundle: ProductItem<Product.Ptv>,
            products: List<Product>
        ): CaseHandler.Result {
            return when {
                bundle.product.isSubscribed -> {
                    if (bundle.product.isSubscribedTotalSubsPurchasable()) {
                        CaseHandler.Result.UnPurchasable(Product.Ptv.UnPurchasableStatus.AlreadySubsSubscribed.value)
                    } else {
                        CaseHandler.Result.UnPurchasable(Product.Ptv.UnPurchasableStatus.SubscribedPtvSubsByOtherPidAndRequireLogin.value)
                    }
                }
                hasOtherPtvSubs(products) -> CaseHandler.Result.UnPurchasable(Product.Ptv.UnPurchasableStatus.SubscribedPtvSubsByOtherPidAndRequireLogin.value)
                else -> CaseHandler.Result.Pending
            }
        }

        /**
         * For a total-subscription item: when logged out, a subscribed item is blocked pending
         * login, and an unsubscribed one stays purchasable but requires login.
         */
        private fun resolveTotalSubsByLoginFlow(
            bundle: ProductItem<Product.Ptv>,
            products: List<Product>
        ): CaseHandler.Result {
            return when (bundle.isLoggedIn) {
                true -> resolveOtherPtvSubs(bundle, products)
                else -> {
                    if (bundle.product.isSubscribed) {
                        CaseHandler.Result.UnPurchasable(Product.Ptv.UnPurchasableStatus.SubscribedTotalSubsByOtherPidAndRequireLogin.value)
                    } else {
                        CaseHandler.Result.Purchasable(Product.Ptv.PurchasableStatus.RequireLoginWhenPurchaseTotalSubs.value)
                    }
                }
            }
        }

        /**
         * Logged-in total-subscription path. Checks are ordered: the item's own subscription, then
         * another ID's PTV subscription, then an owned total subscription. The first match wins.
         */
        private fun resolveOtherPtvSubs(
            bundle: ProductItem<Product.Ptv>,
            products: List<Product>
        ): CaseHandler.Result {
            return when {
                bundle.product.isSubscribed -> {
                    if (bundle.product.isBindingCurrentId) {
                        CaseHandler.Result.UnPurchasable(Product.Ptv.UnPurchasableStatus.AlreadySubsSubscribed.value)
                    } else {
                        CaseHandler.Result.UnPurchasable(Product.Ptv.UnPurchasableStatus.SubscribedTotalSubsByOtherPid.value)
                    }
                }
                hasOtherPtvSubs(products) -> CaseHandler.Result.UnPurchasable(Product.Ptv.UnPurchasableStatus.SubscribedPtvSubsByOtherPid.value)
                hasTotalSubsOwned(products) -> CaseHandler.Result.Pending
                else -> CaseHandler.Result.NotApplicable
            }
        }
    }

    /**
     * 구매 여부 단순 확인
     */
    private inner class PurchaseChecker {
        /**
         * Used when the list holds no subscription of either kind. A PTV subscription is always
         * Pending. A total subscription asks for login when logged out and is Pending otherwise.
         */
        fun resolveSingle(
            bundle: ProductItem<Product.Ptv>
        ): CaseHandler.Result {
            return when {
                bundle.product.isPtvSubs() -> CaseHandler.Result.Pending
                bundle.product.isTotalSubs() -> {
                    when {
                        !bundle.isLoggedIn -> CaseHandler.Result.Purchasable(Product.Ptv.PurchasableStatus.RequireLoginWhenPurchaseTotalSubs.value)
                        else -> CaseHandler.Result.Pending
                    }
                }
                else -> CaseHandler.Result.NotApplicable
            }
        }
    }
}
