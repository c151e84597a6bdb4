/*
 * Tests the product list screen and its view models against the replacement server on a 411x891
 * screen. setUp starts the server, clears the sign-in manager's static instance and installs a
 * non-test interactive server config. Tests that need another server call configure again before
 * building anything. Rows are read from the RecyclerView, and only those with a title view count
 * as product rows. productRequests counts hits to the products path, and the reload checks compare
 * that count before and after an action.
 */
package kr.co.sysavan.pinkfongid.membership.ui

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.amazon.purchasing.PurchasingService

import java.nio.file.Paths
import java.time.Duration

import kotlinx.coroutines.runBlocking

import kr.co.sysavan.common.ServerHosts
import kr.co.sysavan.pinkfongid.AuthManager
import kr.co.sysavan.pinkfongid.membership.MembershipConfig
import kr.co.sysavan.pinkfongid.membership.PinkfongConfig
import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.domain.amazon.interactive.InteractiveAmazonProductUseCaseImpl
import kr.co.sysavan.pinkfongid.membership.injection.MembershipInjection
import kr.co.sysavan.pinkfongid.membership.ui.interactive.InteractiveViewModel
import kr.co.sysavan.pinkfongid.membership.ui.interactive.ProductActivity
import kr.co.sysavan.pinkfongid.membership.ui.interactive.ProductDependencies
import kr.co.sysavan.pinkfongid.membership.ui.interactive.ProductFragment
import kr.co.sysavan.pinkfongid.membership.ui.interactive.ProductInfo
import kr.co.sysavan.pinkfongid.membership.ui.pinkfongtv.PinkfongTvViewModel

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

import replacement.ReplacementServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-mdpi")
class ProductActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: ReplacementServer

    @Before
    fun setUp() {
        server = ReplacementServer(0, Paths.get("stubs/server/data")).start()
        System.setProperty(ServerHosts.SETTING, server.url())
        // Clearing the static instance makes the next getInstance build a new manager, so nothing
        // carries over from an earlier test.
        AuthManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        configure(PinkfongConfig.Server.Interactive(false))
    }

    @After
    fun tearDown() {
        // Prices are set on the purchasing class statically, so they are cleared to keep one
        // test's prices out of the next.
        PurchasingService.clearPrices()
        System.clearProperty(ServerHosts.SETTING)
        server.stop()
    }

    private fun configure(server: PinkfongConfig.Server) = MembershipConfig.setConfig(
        PinkfongConfig.newBuilder().server(server).market(PinkfongConfig.Market.Amazon(true)).build())

    /**
     * Up to 300 rounds of 50 ms looper time plus a 10 ms real sleep, about 15 s of looper time. A
     * final assert makes a missed condition fail with "timed out".
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(300) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        assertTrue("timed out", done())
    }

    private fun rows(activity: Activity): RecyclerView = activity.findViewById(R.id.product_list)

    /**
     * Loading and failed placeholder rows have no title view, so this keeps only bound product
     * rows. childCount covers laid-out children, not all adapter items.
     */
    private fun productRows(activity: Activity) = rows(activity).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.title) != null }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    private fun productRequests() = server.requests("interactive.service.example/products")

    /**
     * Three product rows is the loaded state for the server's data.
     */
    private fun openLoaded(): ProductActivity {
        val activity = Robolectric.buildActivity(ProductActivity::class.java).setup().get()
        waitFor { productRows(activity).size == 3 }
        return activity
    }

    @Test
    fun loadingRowsComeFirstThenTheProductsWithTitleImageBadgeStampAndPrices() {
        PurchasingService.setPrice("story_pack_1_sale", "$2.99")
        PurchasingService.setPrice("story_pack_1", "$4.99")
        val activity = Robolectric.buildActivity(ProductActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progress).visibility)
        assertTrue(productRows(activity).isEmpty())
        // Before the data arrives, the adapter already holds three items but no row has a title;
        // this is how the loading rows show.
        assertEquals(3, rows(activity).adapter!!.itemCount)

        waitFor { productRows(activity).size == 3 }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress).visibility)
        val first = productRows(activity)[0]
        assertEquals("Story Pack 1", text(first, R.id.title))
        assertEquals("$2.99", text(first, R.id.sale_price_text))
        assertEquals("$4.99", text(first, R.id.original_price_area))
        assertEquals("Sale", text(first, R.id.badge_img))
        assertNotNull(first.findViewById<android.widget.ImageView>(R.id.main_img).drawable)
        assertEquals(View.GONE, first.findViewById<View>(R.id.stamp).visibility)
        val subscribed = productRows(activity)[2]
        assertEquals(View.VISIBLE, subscribed.findViewById<View>(R.id.stamp).visibility)
        assertEquals(View.GONE, subscribed.findViewById<View>(R.id.badge_img).visibility)
        // The second product has no sale, so its sale price text is empty.
        assertEquals("", text(productRows(activity)[1], R.id.sale_price_text))
    }

    @Test
    fun aFailedLoadShowsTheFailedRow() {
        // With the flag set to true the load fails, leaving one row that holds an img view.
        configure(PinkfongConfig.Server.Interactive(true))
        val activity = Robolectric.buildActivity(ProductActivity::class.java).setup().get()
        waitFor { rows(activity).childCount == 1 && rows(activity).getChildAt(0).findViewById<View>(R.id.img) != null }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress).visibility)
    }

    @Test
    fun aTapShowsTheProductInfoAndBackReloadsTheList() {
        val activity = openLoaded()
        val requests = productRequests()
        productRows(activity)[1].findViewById<View>(R.id.purchase_able_touch_area).performClick()
        // The info page is added under the tag hidden_fragment. Waiting for its view means it has
        // been created and attached.
        waitFor { activity.supportFragmentManager.findFragmentByTag("hidden_fragment")?.view != null }
        val info = activity.supportFragmentManager.findFragmentByTag("hidden_fragment")!!
        assertTrue(info is ProductInfo)
        assertEquals("Story Pack 2", info.requireView().findViewById<TextView>(R.id.info_title).text.toString())

        activity.onBackPressed()
        // Back must both restore the three rows and send at least one new products request.
        waitFor { productRows(activity).size == 3 && productRequests() > requests }
    }

    @Test
    fun theShownProductSurvivesARestoreAndAResultReloads() {
        val state = Bundle()
        val controller = Robolectric.buildActivity(ProductActivity::class.java).setup()
        waitFor { productRows(controller.get()).size == 3 }
        productRows(controller.get())[0].findViewById<View>(R.id.purchase_able_touch_area).performClick()
        // Saving after the tap stores the shown product's id under shown_product, which the
        // restored activity reads back.
        controller.saveInstanceState(state)
        assertEquals("story_pack_1", state.getString("shown_product"))

        var requests = productRequests()
        // setup(state) recreates the activity from the bundle, so the info fragment is in
        // R.id.frame before any wait.
        val restored = Robolectric.buildActivity(ProductActivity::class.java).setup(state).get()
        assertTrue(restored.supportFragmentManager.findFragmentById(R.id.frame) is ProductInfo)
        // the restored screen loads once on its own and shows the tapped product again; Back's reload is counted after it
        val info = restored.supportFragmentManager.findFragmentById(R.id.frame)!!.requireView().findViewById<TextView>(R.id.info_title)
        waitFor { productRequests() > requests && info.text.isNotEmpty() }
        assertEquals("Story Pack 1", info.text.toString())
        requests = productRequests()
        restored.onBackPressed()
        waitFor { productRows(restored).size == 3 && productRequests() > requests }
        // Exactly one list fragment is present after Back.
        assertEquals(1, restored.supportFragmentManager.fragments.count { it is ProductFragment })
        requests = productRequests()
        // RESULT_OK must cause exactly one more products request. The RESULT_CANCELED that follows
        // must leave the count unchanged after 500 ms of looper time.
        shadowOf(restored).callOnActivityResult(7, Activity.RESULT_OK, null)
        waitFor { productRequests() == requests + 1 }
        shadowOf(restored).callOnActivityResult(7, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(requests + 1, productRequests())
    }

    @Test
    fun titleAndEnabledReachTheUseCase() {
        val activity = openLoaded()
        val viewModel = ViewModelProvider(activity).get(InteractiveViewModel::class.java)
        assertEquals("KR", viewModel.getTitle())
        assertTrue(viewModel.isEnabled())
        viewModel.setEnabled(false)
        assertFalse(viewModel.isEnabled())
    }

    @Test
    fun deletingOwnedItemsOnTheAmazonMarketPostsToTheMembershipServer() {
        // Cast to the concrete class the config from setUp selects; another market or server
        // config would give a different type and fail the cast.
        val useCase = MembershipInjection.productApi(app) as InteractiveAmazonProductUseCaseImpl
        val result = runBlocking { useCase.deleteOwnedItems() }
        assertEquals(2, (result as Result.Success).data.deleted)
        // The first call deletes two items and posts the sandbox account id. A second call finds
        // none left and reports 0.
        assertTrue(server.posted("membership.service.example/owned-items/delete")[0].contains("amzn1.account.sandbox"))
        assertEquals(0, (runBlocking { useCase.deleteOwnedItems() } as Result.Success).value.deleted)
    }

    @Test
    fun theTvViewModelResolvesStatusesThroughThePtvResolver() {
        // Reconfigured before productApi is called, so the use case comes from the TV server
        // config.
        configure(PinkfongConfig.Server.Pinkfongtv(false))
        val viewModel = PinkfongTvViewModel(MembershipInjection.productApi(app), ProductDependencies())
        val items = mutableListOf<List<ProductItem<Product.Ptv>>>()
        // observeForever needs no lifecycle owner. Nulls are skipped so items holds only delivered
        // lists, and the first one is checked.
        viewModel.productItems.observeForever { if (it != null) items.add(it) }
        viewModel.reload()
        waitFor { items.isNotEmpty() }
        // Maps each product id to the result its case handler resolved, for example ptv_basic to
        // Pending.
        val results = items[0].associate { it.product.productId to it.result }
        assertEquals(CaseHandler.Result.Pending, results["ptv_basic"])
        assertEquals(CaseHandler.Result.Purchasable(Product.Ptv.PurchasableStatus.RequireLoginWhenPurchaseTotalSubs.value), results["ptv_total"])
        assertEquals(CaseHandler.Result.Purchasable("duplicated_purchase_different_market"), results["ptv_other_market"])
    }
}
