package kr.co.sysavan.pinkfongid.membership.data

import com.google.gson.annotations.SerializedName

/** An item the user owns: its order and sku. */
data class OwnedItem(
    @SerializedName("order_id") val orderId: String? = null,
    @SerializedName("sku") val sku: String? = null
)

data class ImageUrl(@SerializedName("url") val url: String? = null)

/** A product's in-app item in the market. */
data class InApp(@SerializedName("sku") val sku: String? = null)

/** The market's price of a sku. */
data class SkuDetail(
    @SerializedName("sku") val sku: String,
    @SerializedName("price") val price: String
)

data class Banner(
    @SerializedName("image") val image: ImageUrl? = null,
    @SerializedName("link") val link: String? = null
)

data class Notice(
    @SerializedName("title") val title: String? = null,
    @SerializedName("content") val content: String? = null
)

/** A page of products from the interactive or the PTV server. */
sealed class ProductPage {
    abstract val banner: Banner?
    abstract val notices: List<Notice>?
    abstract val region: String?

    data class Interactive(
        @SerializedName("products") val productIds: List<Product.Interactive>? = null,
        @SerializedName("banner") override val banner: Banner? = null,
        @SerializedName("notices") override val notices: List<Notice>? = null,
        @SerializedName("region") override val region: String? = null
    ) : ProductPage()

    data class Ptv(
        @SerializedName("products") val products: List<Product.Ptv>? = null,
        @SerializedName("banner") override val banner: Banner? = null,
        @SerializedName("notices") override val notices: List<Notice>? = null,
        @SerializedName("region") override val region: String? = null
    ) : ProductPage()
}

/** Who is signed in; a PidUserInfo for a session of the sign-in service. */
open class UserInfo

class PidUserInfo(val pidId: Long, val email: String) : UserInfo()
