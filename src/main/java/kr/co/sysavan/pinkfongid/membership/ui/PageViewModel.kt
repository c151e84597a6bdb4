package kr.co.sysavan.pinkfongid.membership.ui

import app.membership.ProductApi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.domain.amazon.AmazonProductUseCase

/**
 * Loads the product page: loading is up while it loads, then the products with what the case
 * handler decided for each, the banner and the notices; a failed load gives no products and its
 * state.
 */
abstract class PageViewModel<T : Product>(
    private val useCase: ProductApi,
    private val caseHandler: CaseHandler
) : ProductViewModel<T>(useCase) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    protected abstract fun productsOf(page: ProductPage): List<T>?

    /** A restored screen names the product it showed: its details come again with the products. */
    fun reload(shownProductId: String? = null) {
        loadingData.value = true
        productItemsData.value = null
        scope.launch {
            val result = useCase.loadProducts()
            loadingData.value = false
            if (result is Result.Success) {
                val products = productsOf(result.value).orEmpty()
                val loggedIn = (useCase as? AmazonProductUseCase)?.isLoggedIn() ?: false
                products.find { it.productId == shownProductId }?.let { productDetailData.value = it }
                productItemsData.value = products.map { product ->
                    ProductItem(product, loggedIn, caseHandler.resolve(ProductItem(product, loggedIn), products))
                }
                bannerData.value = result.value.banner
                noticesData.value = result.value.notices.orEmpty()
            } else if (result is Result.Error) {
                productItemsData.value = emptyList()
                stateData.value = result.state
            }
        }
    }

    /** A product was tapped: its details are shown. */
    fun select(item: ProductItem<T>) {
        productDetailData.value = item.product
        selectedProductData.value = item.product
    }

    override fun onCleared() {
        scope.cancel()
    }
}
