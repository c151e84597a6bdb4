/*
 * Checks how PtvPurchaseStatusResolver turns one Pinkfong TV product, the full product list and
 * the login flag into a Purchasable, UnPurchasable or NotApplicable result. The helper ptv builds
 * products with defaults, and resolve wraps the product in a ProductItem with the login flag
 * before calling the resolver. The cases cover explicit purchase statuses, a missing in-app entry,
 * total subscriptions bound or not bound to the current id, and plain subscriptions. A final test
 * reads the product predicates and the Result accessors directly.
 */
package kr.co.sysavan.pinkfongid.membership.ui

import kr.co.sysavan.pinkfongid.membership.data.InApp
import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.ui.pinkfongtv.PtvPurchaseStatusResolver

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PtvPurchaseStatusResolverTest {
    private val resolver = PtvPurchaseStatusResolver()
    /**
     * Maps each UnPurchasableStatus constant name to its value, so expected results can be looked
     * up by name. getValue throws if a name is missing, so renaming a constant breaks the lookup
     * rather than the comparison.
     */
    private val unPurchasable = Product.Ptv.UnPurchasableStatus.values().associate { it.name to it.value }

    /**
     * By default a product has no purchase status, is neither subscribed nor bound to the current
     * id, and carries an InApp built from its own id. inApp = false leaves it null.
     */
    private fun ptv(id: String, type: String, status: String? = null, subscribed: Boolean = false, bound: Boolean = false, inApp: Boolean = true) =
        Product.Ptv(productId = id, type = type, purchaseStatus = status, isSubscribed = subscribed,
            isBindingCurrentId = bound, inApp = if (inApp) InApp(id) else null)

    /**
     * Tests resolve as a logged-in user unless they pass loggedIn = false.
     */
    private fun resolve(product: Product.Ptv, products: List<Product>, loggedIn: Boolean = true) =
        resolver.resolve(ProductItem(product, loggedIn), products)

    @Test
    fun earlyStatusesDecideBeforeSubscriptions() {
        val other = ptv("a", "subs", "duplicated_purchase_different_market")
        assertEquals(CaseHandler.Result.Purchasable("duplicated_purchase_different_market"), resolve(other, listOf(other)))
        val scheduled = ptv("b", "subs", "scheduled_for_sale")
        assertEquals(CaseHandler.Result.UnPurchasable("scheduled_for_sale"), resolve(scheduled, listOf(scheduled)))
        val noInApp = ptv("c", "subs", inApp = false)
        assertEquals(CaseHandler.Result.NotApplicable, resolve(noInApp, listOf(noInApp)))
    }

    @Test
    fun aTotalSubscriptionRulesOverPtvSubscriptions() {
        // A subscribed total-subs product that is not bound to the current id blocks the plain
        // subs product. The status differs only by login: not logged in gives the RequireLogin
        // variant.
        val total = ptv("total", "total-subs", subscribed = true, bound = false)
        val basic = ptv("basic", "subs")
        val products = listOf(total, basic)
        assertEquals(CaseHandler.Result.UnPurchasable(unPurchasable.getValue("SubscribedTotalSubsByOtherPidAndRequireLogin")),
            resolve(basic, products, loggedIn = false))
        assertEquals(CaseHandler.Result.UnPurchasable(unPurchasable.getValue("SubscribedTotalSubsByOtherPid")),
            resolve(basic, products))
        // Once the total subscription is bound to the current id, the plain product becomes
        // purchasable with its own status. The bound total product itself is unpurchasable as
        // already subscribed.
        val boundTotal = ptv("total", "total-subs", subscribed = true, bound = true)
        assertEquals(CaseHandler.Result.Purchasable(Product.Ptv.PurchasableStatus.SubscribedTotalSubsByCurrentPidButCanPurchase.value),
            resolve(basic, listOf(boundTotal, basic)))
        assertEquals(CaseHandler.Result.UnPurchasable(unPurchasable.getValue("AlreadySubsSubscribed")),
            resolve(boundTotal, listOf(boundTotal, basic)))
    }

    @Test
    fun ptvSubscriptionsBlockByIdAndLogin() {
        val mine = ptv("mine", "subs", subscribed = true, bound = true)
        val others = ptv("others", "subs", subscribed = true, bound = false)
        val free = ptv("free", "subs")
        // A subscribed subs product bound to the current id is NotApplicable when it is resolved
        // itself.
        assertEquals(CaseHandler.Result.NotApplicable, resolve(mine, listOf(mine, free)))
        assertEquals(CaseHandler.Result.UnPurchasable(unPurchasable.getValue("SubscribedPtvSubsByOtherPid")), resolve(free, listOf(others, free)))
        assertEquals(CaseHandler.Result.UnPurchasable(unPurchasable.getValue("SubscribedPtvSubsByOtherPidAndRequireLogin")),
            resolve(free, listOf(others, free), loggedIn = false))
        val total = ptv("total", "total-subs")
        // While logged out, a total-subs product stays purchasable next to a bound subs
        // subscription, with a status that asks for login.
        assertEquals(CaseHandler.Result.Purchasable(Product.Ptv.PurchasableStatus.RequireLoginWhenPurchaseTotalSubs.value),
            resolve(total, listOf(mine, total), loggedIn = false))
    }

    @Test
    fun productChecksAndResultReads() {
        // Subscribed but unbound, so the total-subs checks report subscribed and unbound, and not
        // bound.
        val unbound = ptv("x", "total-subs", subscribed = true, bound = false)
        assertTrue(unbound.isTotalSubsSubscribed())
        assertTrue(unbound.isUnboundTotalSubs())
        assertFalse(unbound.isBoundTotalSubs())
        // A type other than "subs" or "total-subs" matches neither type check.
        assertFalse(ptv("y", "other").isPtvSubs() || ptv("y", "other").isTotalSubs())
        val success = Result.success("token") as Result.Success
        // A success result exposes its payload both as value and as data.
        assertEquals(success.value, success.data)
        assertEquals(State.UnknownError, (Result.error(State.UnknownError) as Result.Error).state)
    }
}
