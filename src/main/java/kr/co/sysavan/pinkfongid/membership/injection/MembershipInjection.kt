package kr.co.sysavan.pinkfongid.membership.injection

import android.content.Context

import app.membership.ProductApi

import kr.co.sysavan.pinkfongid.membership.MembershipConfig
import kr.co.sysavan.pinkfongid.membership.domain.amazon.interactive.InteractiveAmazonProductUseCaseImpl
import kr.co.sysavan.pinkfongid.membership.repository.market.AmazonMarketRepository
import kr.co.sysavan.pinkfongid.membership.repository.membership.MembershipRepository
import kr.co.sysavan.pinkfongid.membership.repository.product.ProductRepository
import kr.co.sysavan.pinkfongid.membership.repository.user.PidUserApi

/** Builds the membership screens' parts from the configuration. */
object MembershipInjection {
    @JvmStatic
    fun productApi(context: Context): ProductApi {
        val config = MembershipConfig.getConfig()
        return InteractiveAmazonProductUseCaseImpl(
            ProductRepository(config.server),
            MembershipRepository(config.membershipServer),
            AmazonMarketRepository(),
            PidUserApi(context)
        )
    }
}
