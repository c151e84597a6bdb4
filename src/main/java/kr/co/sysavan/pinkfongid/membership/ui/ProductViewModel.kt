/*
 * Base view model for a product screen, generic over the product type T. Each piece of screen
 * state is a protected mutable holder paired with a public read-only LiveData that points to the
 * same object, so subclasses post values and observers can only read them. Banner, product rows
 * and notices use MutableLiveData. Loading flags, toasts, selections and state changes use
 * SingleLiveEvent. The contract methods for enabled state and title forward to the ProductApi
 * given at construction.
 */
package kr.co.sysavan.pinkfongid.membership.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.membership.ProductApi

import kr.co.sysavan.pinkfongid.membership.data.Banner
import kr.co.sysavan.pinkfongid.membership.data.Notice
import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.util.SingleLiveEvent

abstract class ProductViewModel<T : Product>(private val useCase: ProductApi) : ViewModel(),
    ProductViewModelContract<T> {

    protected val bannerData = MutableLiveData<Banner>()
    /**
     * This is the same object as bannerData, typed as LiveData so outside code cannot set it.
     * Every public field below follows the same pattern.
     */
    val banner: LiveData<Banner> = bannerData

    protected val productItemsData = MutableLiveData<List<ProductItem<T>>>()
    val productItems: LiveData<List<ProductItem<T>>> = productItemsData

    protected val noticesData = MutableLiveData<List<Notice>>()
    val notices: LiveData<List<Notice>> = noticesData

    protected val loadingData = SingleLiveEvent<Boolean>()
    val loading: LiveData<Boolean> = loadingData

    protected val toastTextData = SingleLiveEvent<String>()
    val toastText: LiveData<String> = toastTextData

    protected val toastResIdData = SingleLiveEvent<Int>()
    val toastResId: LiveData<Int> = toastResIdData

    protected val firstProductData = SingleLiveEvent<T>()
    val firstProduct: LiveData<T> = firstProductData

    protected val secondProductData = SingleLiveEvent<T>()
    val secondProduct: LiveData<T> = secondProductData

    protected val pairStateData = SingleLiveEvent<Pair<State, Int>>()
    val pairState: LiveData<Pair<State, Int>> = pairStateData

    protected val anyData = SingleLiveEvent<Any>()
    val any: LiveData<Any> = anyData

    protected val stateData = SingleLiveEvent<State>()
    val state: LiveData<State> = stateData

    protected val selectedProductData = SingleLiveEvent<T>()
    val selectedProduct: LiveData<T> = selectedProductData

    protected val productDetailData = SingleLiveEvent<T>()
    val productDetail: LiveData<T> = productDetailData

    override fun isEnabled(): Boolean = useCase.isEnabled()

    /**
     * The title is the region string the use case returns, which may be null.
     */
    override fun getTitle(): String? = useCase.getRegion()

    /**
     * Enabling is forwarded as setVisible on the use case, while isEnabled reads the use case's
     * isEnabled.
     */
    override fun setEnabled(enabled: Boolean) {
        useCase.setVisible(enabled)
    }
}
