package kr.co.sysavan.pinkfongid.membership.data

import android.content.Context
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kr.co.sysavan.pinkfongid.membership.MembershipConfig
import kr.co.sysavan.pinkfongid.membership.util.showToastMessage

/**
 * Sealed, so a when over Product is exhaustive with just Ptv and Interactive.
 */
sealed class Product {

    /**
     * Ptv keeps the generated data-class equals and hashCode. These cover every constructor
     * property, including the var purchaseStatus and the detail fields, so reassigning them
     * changes the hash of an instance already stored in a hash-based collection.
     */
    data class Ptv(
        @SerializedName("display_id") @Expose
        override val displayId: String = "",

        @SerializedName("product_id") @Expose
        override val productId: String = "",

        @SerializedName("status") @Expose
        override val status: String = "",

        @SerializedName("level") @Expose
        val level: String = "",

        @SerializedName("title") @Expose
        override val title: String = "",

        @SerializedName("owned_item") @Expose
        override val ownedItem: OwnedItem? = null,

        @SerializedName("latest_update_date") @Expose
        override val latestUpdate: Long = -1L,

        @SerializedName("badge") @Expose
        override val badge: String? = null,

        @SerializedName("thumbnail") @Expose
        override val thumbnail: ImageUrl? = null,


        @SerializedName("purchasable") @Expose
        override val isPurchasable: Boolean = false,


        @SerializedName("purchase_status") @Expose
        override var purchaseStatus: String? = null,

        @SerializedName("inapp") @Expose
        override val inApp: InApp? = null,

        @SerializedName("original_price_inapp") @Expose
        override val originalPriceInApp: InApp? = null,

        @SerializedName("seq") @Expose
        override val sequence: Int = -1,


        @SerializedName("is_subscribed") @Expose
        override val isSubscribed: Boolean = false,


        /*
            - subs: 부분 구독 상품
            - total-subs: 전량 구독 상품
         */
        @SerializedName("type") @Expose
        override val type: String,


        @SerializedName("is_binding_by_current_pid") @Expose
        override val isBindingCurrentId: Boolean = false,


        // [InApp] Original product detail
        @Transient
        override var originalDetail: SkuDetail? = null,

        // [InApp] Sale product detail
        @Transient
        override var saleDetail: SkuDetail? = null

    ) : Product() {

        /*  Enum Definition  */

        /*
            - 상품 타입
                1. 전량 구독: Total Subscription
                2. 부분 구독: Partial Subscription
         */
        enum class Type(val value: String) {
            /**
             * type is compared to these strings exactly. Any other value, including null from
             * JSON, makes both isPtvSubs() and isTotalSubs() false, which turns every subscription
             * check below false.
             */
            PtvSubs("subs"),
            TotalSubs("total-subs")
        }

        // 구매 가능한 상태
        enum class PurchasableStatus(val value: String) : PurchaseStatus {
            /**
             * Each value must equal the server's purchase_status string exactly. Renaming the enum
             * constant is harmless, but changing the string is not.
             */
            DifferentMarket("duplicated_purchase_different_market"),
            DuplicateSubscribe("duplicate_subscribe"),
            RequireLoginWhenPurchaseTotalSubs("require_login_when_purchase_total_subs"),
            SubscribedTotalSubsByCurrentPidButCanPurchase("subscribed_total_subs_by_current_id_but_can_purchase")
        }

        // 구매 불가능한 상태
        enum class UnPurchasableStatus(val value: String) : PurchaseStatus {
            /**
             * These names only group statuses. isPurchasable is a separate JSON field and is not
             * derived from which enum matches.
             */
            ScheduledSale("scheduled_for_sale"),                                    // 판매 예약 상품
            ReadyForDownUpGrade("ready_for_down_up_grade"),                         // 다운그레이드/업그레이드를 위한 대기 후 결제 가능
            ReadyForDownUpGradeFromOtherStore("ready_for_down_up_grade_from_other_store"),
            SubscribedFromOtherStores("subscribed_from_other_stores"),                 // 다른 스토어에서 이미 구독한 경우
            NotSupportedCountry("not_supported_country"),                           // 서비스 지원 불가 국가
            SubscribedTotalSubsByOtherPidAndRequireLogin("subscribed_total_subs_by_other_pid_and_require_login"),
            SubscribedTotalSubsByOtherPid("subscribed_total_subs_by_other_pid"),
            SubscribedPtvSubsByOtherPidAndRequireLogin("subscribed_ptv_subs_by_other_pid_and_require_login"),
            SubscribedPtvSubsByOtherPid("subscribed_ptv_subs_by_other_pid"),
            AlreadySubsSubscribed("already_subs_subscribed")                        // 일반 구독 상품 이미 구독 중인 경우 (이미 구독 중임)
        }

        /*  Logic Functions  */

        fun showBadgeToast(context: Context) {

            // Toasts appear in debug mode only; otherwise this method does nothing.
            if (MembershipConfig.isDebugMode().not())
                return

            //  Toast Message
            val badgeMessage = if (!isDifferentMarket() && !isDuplicateSubscribe()) {
                // Each branch compares the same single purchaseStatus string, so at most one can
                // match and their order does not change the result. A null or unlisted status
                // falls through to "[???]".
                when {
                    isRequireLoginWhenPurchaseTotalSubs() -> "[W-1] 팝업"
                    isScheduledSale() -> "[L] 팝업"
                    isReadyForDownUpGrade() -> "[H] 팝업"
                    isReadyForDownUpGradeFromOtherStore() -> "[K] 팝업"
                    isSubscribedFromOtherStores() -> "[G] 팝업"
                    isNotSupportedCountry() -> "[A] 팝업"
                    isSubscribedTotalSubsByOtherPidAndRequireLogin() -> "[Z] 팝업"
                    isSubscribedTotalSubsByOtherPid() -> "[C-2] 팝업"
                    isSubscribedTotalSubsByCurrentPidButCanPurchase() -> "[D] 팝업"
                    isSubscribedPtvSubsByOtherPidAndRequireLogin() -> "[Z-3] 팝업"
                    isSubscribedPtvSubsByOtherPid() -> "[Z-2] 팝업"
                    isAlreadySubsSubscribed() -> "[E] 팝업"
                    else -> "[???] 팝업"
                }
            } else {
                "[J] 팝업"
            }

            context.showToastMessage(badgeMessage)
        }

        /*  Purchase Status Functions  */

        // 구독 중인 부분 구독 상품
        fun isPtvSubsSubscribed() =
                isSubscribed and isPtvSubs()

        // 구독 중이고, 현재 id 에 바인딩된 부분 구독 상품
        fun isSubscribedTotalSubsPurchasable() =
                isSubscribed and isBindingCurrentId and isPtvSubs()

        // 구독 중이고, 현재 id 에 바인딩된 전량 구독 상품
        override fun isBoundTotalSubs() =
                isSubscribed and isBindingCurrentId and isTotalSubs()

        // 구독 중이지만, 구독한 바인딩 id 가 다른 경우 (부분 구독)
        fun isUnboundSubsPurchasable() =
                isSubscribed and isBindingCurrentId.not() and isPtvSubs()

        // 구독 중이지만, 구독한 바인딩 id 가 다른 경우 (전량 구독)
        override fun isUnboundTotalSubs() =
                isSubscribed and isBindingCurrentId.not() and isTotalSubs()

        // 구독 중인 전량 구독 상품
        override fun isTotalSubsSubscribed() =
                isSubscribed and isTotalSubs()

        // 서비스 지원 불가 국가
        fun isNotSupportedCountry() =
                purchaseStatus == UnPurchasableStatus.NotSupportedCountry.value

        // 일반 구독 상품 이미 구독 중인 경우
        fun isAlreadySubsSubscribed() =
                purchaseStatus == UnPurchasableStatus.AlreadySubsSubscribed.value

        // 다운그레이드/업그레이드를 위한 대기 후 결제 가능
        fun isReadyForDownUpGrade() =
                purchaseStatus == UnPurchasableStatus.ReadyForDownUpGrade.value

        // Exact match against its enum value; a null purchaseStatus gives false.
        fun isReadyForDownUpGradeFromOtherStore() =
                purchaseStatus == UnPurchasableStatus.ReadyForDownUpGradeFromOtherStore.value

        // 다른 스토어에서 이미 구독한 경우
        fun isSubscribedFromOtherStores() =
                purchaseStatus == UnPurchasableStatus.SubscribedFromOtherStores.value

        // 판매 예약 상품
        fun isScheduledSale() =
                purchaseStatus == UnPurchasableStatus.ScheduledSale.value

        // 다른 마켓에서 중복 구매한 경우
        fun isDifferentMarket() =
                purchaseStatus == PurchasableStatus.DifferentMarket.value

        // 중복 구독인 경우
        fun isDuplicateSubscribe() =
                purchaseStatus == PurchasableStatus.DuplicateSubscribe.value

        // 부분 구독 상품
        fun isPtvSubs() =
                type == Type.PtvSubs.value

        // 전량 구독 상품
        fun isTotalSubs() =
                type == Type.TotalSubs.value

        // 전량 구독 상품 구매 시 로그인이 필요한 경우
        fun isRequireLoginWhenPurchaseTotalSubs() =
                purchaseStatus == PurchasableStatus.RequireLoginWhenPurchaseTotalSubs.value

        // 다른 pid 로 이미 구독한 부분 구독 상품
        fun isSubscribedPtvSubsByOtherPid() =
                purchaseStatus == UnPurchasableStatus.SubscribedPtvSubsByOtherPid.value

        fun isSubscribedPtvSubsByOtherPidAndRequireLogin() =
                purchaseStatus == UnPurchasableStatus.SubscribedPtvSubsByOtherPidAndRequireLogin.value

        // 다른 pid 로 이미 구독한 전량 구독 상품
        fun isSubscribedTotalSubsByOtherPid() =
                purchaseStatus == UnPurchasableStatus.SubscribedTotalSubsByOtherPid.value

        fun isSubscribedTotalSubsByOtherPidAndRequireLogin() =
                purchaseStatus == UnPurchasableStatus.SubscribedTotalSubsByOtherPidAndRequireLogin.value

        // 현재 pid 로 전량 구독 중이지만 구매 가능한 경우
        fun isSubscribedTotalSubsByCurrentPidButCanPurchase() =
                purchaseStatus == PurchasableStatus.SubscribedTotalSubsByCurrentPidButCanPurchase.value
    }

    /**
     * Equality is narrowed to productId (see equals below), so copies with different status or
     * price compare equal and collapse in sets and maps.
     */
    data class Interactive(
        @SerializedName("display_id") @Expose
        override val displayId: String = "",

        @SerializedName("product_id") @Expose
        override val productId: String = "",

        @SerializedName("status") @Expose
        override val status: String = "",

        @SerializedName("title") @Expose
        override val title: String = "",

        @SerializedName("owned_item") @Expose
        override val ownedItem: OwnedItem? = null,

        @SerializedName("latest_update_date") @Expose
        override val latestUpdate: Long = -1L,

        @SerializedName("badge") @Expose
        override val badge: String? = null,

        @SerializedName("thumbnail") @Expose
        override val thumbnail: ImageUrl? = null,


        @SerializedName("purchasable") @Expose
        override val isPurchasable: Boolean = false,


        @SerializedName("purchase_status") @Expose
        override var purchaseStatus: String? = null,

        // 해당 아이템의 가격 정보
        @SerializedName("inapp") @Expose
        override val inApp: InApp? = null,

        // 해당 아이템의 정렬 순서
        @SerializedName("seq") @Expose
        override val sequence: Int = -1,


        @SerializedName("original_price_inapp") @Expose
        override val originalPriceInApp: InApp? = null,

        @SerializedName("type") @Expose
        override val type: String,


        @SerializedName("is_subscribed") @Expose
        override val isSubscribed: Boolean = false,


        @SerializedName("is_binding_by_current_pid") @Expose
        override val isBindingCurrentId: Boolean = false,


        @SerializedName("purchase_type") @Expose
        val subscriptionPeriod: String? = null,


        // [InApp] Original product detail
        @Transient
        override var originalDetail: SkuDetail? = null,

        // [InApp] Sale product detail
        @Transient
        override var saleDetail: SkuDetail? = null

    ) : Product() {

        /*  Enum Definition  */

        enum class Type(val value: String) {
            /**
             * Any type other than these two makes both isNcItem() and isTotalSubs() false.
             */
            NcItem("nc-item"),
            TotalSubs("total-subs")
        }

        // 구매 가능한 상태
        enum class PurchasableStatus(val value: String) : PurchaseStatus {
            DifferentMarket("duplicated_purchase_different_market"),
            /**
             * Matched exactly against purchase_status. This string is "duplicated_subscribe",
             * while Ptv uses "duplicate_subscribe", so the two subclasses do not recognise the
             * same value.
             */
            DuplicateSubscribe("duplicated_subscribe"),
            SubscribedTotalSubsButCanPurchase("subscribed_total_subs_but_can_purchase"),
            SubscribedTotalSubsByOtherPidButCanPurchase("subscribed_total_subs_by_other_pid_but_can_purchase"),
            PurchasedNcItemByOtherPidButCanPurchase("purchased_nc_item_by_other_pid_but_can_purchase"),
            RequireLoginWhenPurchaseTotalSubs("require_login_when_purchase_total_subs"),
            UnSubscribedSubsRequireLogin("unsubscribed_subs_require_login")
        }

        // 구매 불가능한 상태
        enum class UnPurchasableStatus(val value: String) : PurchaseStatus {
            ScheduledSale("scheduled_for_sale"),                                    // 판매 예약 상품
            ReadyForDownUpGrade("ready_for_down_up_grade"),                         // 다운그레이드/업그레이드를 위한 대기 후 결제 가능
            SubscribedFromOtherStores("subscribed_from_other_stores"),
            ReadyForDownUpGradeFromOtherStore("ready_for_down_up_grade_from_other_store"),
            NotSupportedCountry("not_supported_country"),                           // 서비스 지원 불가 국가
            SubscribedTotalSubsByOtherPid("subscribed_total_subs_by_other_pid"),
            /**
             * The word order here ("subs_total") differs from Ptv's value for the same-named
             * status, and matching is exact.
             */
            SubscribedTotalSubsByOtherPidAndRequireLogin("subscribed_subs_total_by_other_pid_and_require_login"),
            PurchasedNcItemByOtherPidAndRequireLogin("purchased_nc_item_by_other_pid_and_require_login"),
            AlreadySubscribed("already_subscribed"),           // 구독 상품이 이미 구독 중인 경우 (이미 구독 중임)
            AlreadyPurchased("already_purchased")              // 소장 상품이 이미 구매된 경우 (이미 구매함)
        }

        /*  Logic Functions  */

        fun showBadgeToast(context: Context) {

            // Toasts appear in debug mode only; otherwise this method does nothing.
            if (MembershipConfig.isDebugMode().not())
                return

            //  Toast Message
            val badgeMessage = if (!isDifferentMarket() && !isDuplicateSubscribe()) {
                // Each branch compares the same single purchaseStatus string, so at most one can
                // match and their order does not change the result. A null or unlisted status
                // falls through to "[???]".
                when {
                    isSubscribedTotalSubsButCanPurchase() -> "[D] 팝업"
                    isSubscribedTotalSubsByOtherPidButCanPurchase() -> "[C-1] 팝업"
                    isPurchasedNcItemByOtherPidButCanPurchase() -> "[C-3] 팝업"
                    isRequireLoginWhenPurchaseTotalSubs() -> "[W-1] 팝업"
                    isUnSubscribedSubsRequireLogin() -> "[W-2] 팝업"
                    isScheduledSale() -> "[L] 팝업"
                    isReadyForDownUpGrade() -> "[H] 팝업"
                    isSubscribedFromOtherStores() -> "[G] 팝업"
                    isReadyForDownUpGradeFromOtherStore() -> "[K] 팝업"
                    isNotSupportedCountry() -> "[A] 팝업"
                    isSubscribedTotalSubsByOtherPid() -> "[C-2] 팝업"
                    isSubscribedTotalSubsByOtherPidAndRequireLogin() -> "[Z] 팝업"
                    isPurchasedNcItemByOtherPidAndRequireLogin() -> "[Z-2] 팝업"
                    isAlreadySubscribed() -> "[E] 팝업"
                    isAlreadyPurchased() -> "[X] 팝업"
                    else -> "[???] 팝업"
                }
            } else {
                "[J] 팝업"
            }

            context.showToastMessage(badgeMessage)
        }

        // 같은 productId 를 가진 Interactive 끼리 같은 상품으로 판단
        override fun equals(other: Any?): Boolean {
            // A Ptv with the same productId is never equal to an Interactive, because the type
            // check fails first.
            if (other != null && other is Interactive)
                return productId == other.productId
            return false
        }

        // Hashes only productId, to match equals: two items with productId "A" hash alike whatever
        // their status. The factor 31 does not change which items collide.
        override fun hashCode(): Int =
            productId.hashCode() * 31

        /*  Purchase Status Functions  */

        // 구독 중이고, 현재 id 에 바인딩된 NC 상품
        fun isSubscribedTotalSubsPurchasable() =
            isSubscribed and isBindingCurrentId and isNcItem()

        // 구독 중이지만, 구독한 바인딩 id 가 다른 경우 (NC 상품)
        fun isUnboundTotalSubsPurchasable() =
            isSubscribed and isBindingCurrentId.not() and isNcItem()


        // 구독 중인 전량 구독 상품
        override fun isTotalSubsSubscribed() =
            isSubscribed and isTotalSubs()

        // 구독 중이고, 현재 id 에 바인딩된 전량 구독 상품
        override fun isBoundTotalSubs() =
            isSubscribed and isBindingCurrentId and isTotalSubs()

        // 구독 중이지만, 구독한 바인딩 id 가 다른 경우 (전량 구독)
        override fun isUnboundTotalSubs() =
            isSubscribed and isBindingCurrentId.not() and isTotalSubs()


        // 서비스 지원 불가 국가
        fun isNotSupportedCountry() =
            purchaseStatus == UnPurchasableStatus.NotSupportedCountry.value

        // Exact match against its enum value; a null purchaseStatus gives false.
        fun isPurchasedNcItemByOtherPidAndRequireLogin() =
            purchaseStatus == UnPurchasableStatus.PurchasedNcItemByOtherPidAndRequireLogin.value

        fun isPurchasedNcItemByOtherPidButCanPurchase() =
            purchaseStatus == PurchasableStatus.PurchasedNcItemByOtherPidButCanPurchase.value


        fun isAlreadySubscribed() =
            purchaseStatus == UnPurchasableStatus.AlreadySubscribed.value

        fun isAlreadyPurchased() =
            purchaseStatus == UnPurchasableStatus.AlreadyPurchased.value


        fun isSubscribedTotalSubsByOtherPid() =
            purchaseStatus == UnPurchasableStatus.SubscribedTotalSubsByOtherPid.value

        fun isSubscribedTotalSubsByOtherPidAndRequireLogin() =
            purchaseStatus == UnPurchasableStatus.SubscribedTotalSubsByOtherPidAndRequireLogin.value

        fun isSubscribedTotalSubsByOtherPidButCanPurchase() =
            purchaseStatus == PurchasableStatus.SubscribedTotalSubsByOtherPidButCanPurchase.value

        fun isSubscribedTotalSubsButCanPurchase() =
            purchaseStatus == PurchasableStatus.SubscribedTotalSubsButCanPurchase.value


        // 다운그레이드/업그레이드를 위한 대기 후 결제 가능
        fun isReadyForDownUpGrade() =
            purchaseStatus == UnPurchasableStatus.ReadyForDownUpGrade.value

        fun isReadyForDownUpGradeFromOtherStore() =
            purchaseStatus == UnPurchasableStatus.ReadyForDownUpGradeFromOtherStore.value

        fun isSubscribedFromOtherStores() =
            purchaseStatus == UnPurchasableStatus.SubscribedFromOtherStores.value

        // 판매 예약 상품
        fun isScheduledSale() =
            purchaseStatus == UnPurchasableStatus.ScheduledSale.value

        // 다른 마켓에서 중복 구매한 경우
        fun isDifferentMarket() =
            purchaseStatus == PurchasableStatus.DifferentMarket.value

        // 중복 구독인 경우
        fun isDuplicateSubscribe() =
            purchaseStatus == PurchasableStatus.DuplicateSubscribe.value


        // NC 상품
        fun isNcItem() =
            type == Type.NcItem.value

        // 전량 구독 상품
        fun isTotalSubs() =
            type == Type.TotalSubs.value


        // 전량 구독 상품 구매 시 로그인이 필요한 경우
        fun isRequireLoginWhenPurchaseTotalSubs() =
            purchaseStatus == PurchasableStatus.RequireLoginWhenPurchaseTotalSubs.value

        // 아직 구독하지 않은 구독 상품으로 로그인이 필요한 경우
        fun isUnSubscribedSubsRequireLogin() =
            purchaseStatus == PurchasableStatus.UnSubscribedSubsRequireLogin.value
    }

    /**
     * Lets both subclasses' status enums be handled as one closed family. Implementations are
     * limited to this module and package.
     */
    sealed interface PurchaseStatus

    /**
     * badge is kept as a raw String. Compare it with value, and note that None means the string
     * "none", which is not the same as a null badge.
     */
    enum class Badge(val value: String) {
        Recommend("recommend"),
        Sale("sale"),
        Event("event"),
        Popular("popular"),
        None("none")
    }

    /*  Common Data  */

    abstract val sequence: Int

    /**
     * Raw server string. Each subclass reads it through its own Type enum, and only "total-subs"
     * is common to both.
     */
    abstract val type: String


    /**
     * type has no default, so these classes have no no-argument constructor. When Gson
     * instantiates one without it, the Kotlin defaults shown are skipped and missing fields stay
     * null, 0 or false even for non-null types.
     */
    abstract val isSubscribed: Boolean

    /**
     * Only meaningful together with isSubscribed. Every check that reads it also requires
     * isSubscribed.
     */
    abstract val isBindingCurrentId: Boolean


    // [In-App] Product detail
    abstract var originalDetail: SkuDetail?

    abstract var saleDetail: SkuDetail?

    abstract val inApp: InApp?

    abstract val originalPriceInApp: InApp?


    abstract val productId: String

    /**
     * When isTotalSubsSubscribed() is true, exactly one of isBoundTotalSubs() and
     * isUnboundTotalSubs() is true. When isSubscribed is false, all three are false.
     */
    abstract fun isBoundTotalSubs(): Boolean

    /**
     * Same rule as isBoundTotalSubs, with isBindingCurrentId negated.
     */
    abstract fun isUnboundTotalSubs(): Boolean

    /**
     * Ignores binding, so it equals isBoundTotalSubs() || isUnboundTotalSubs().
     */
    abstract fun isTotalSubsSubscribed(): Boolean

    /**
     * Populated from JSON; only productId takes part in Interactive equality.
     */
    abstract val displayId: String

    /**
     * A separate field from purchaseStatus; none of the status checks shown read it.
     */
    abstract val status: String

    /**
     * Defaults to "" only when the Kotlin constructor runs.
     */
    abstract val title: String

    /**
     * Null when the JSON has no owned_item.
     */
    abstract val ownedItem: OwnedItem?

    abstract val latestUpdate: Long

    /**
     * Compare with Badge.value; null means the field was absent.
     */
    abstract val badge: String?

    abstract val thumbnail: ImageUrl?

    abstract val isPurchasable: Boolean

    /**
     * Mutable, and every is*() status check reads it at call time, so reassigning it changes all
     * of their answers. A null value matches no status.
     */
    abstract var purchaseStatus: String?
}
