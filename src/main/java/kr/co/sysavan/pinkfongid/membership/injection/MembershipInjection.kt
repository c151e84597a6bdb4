/*
 * Builds a ProductApi from MembershipConfig, which falls back to its default configuration when
 * the app has set none. Each call creates new repositories, a new PidUserApi and a new use case.
 */
package kr.co.sysavan.pinkfongid.membership.injection

import android.content.Context

import app.membership.ProductApi

import kr.co.sysavan.pinkfongid.membership.MembershipConfig
import kr.co.sysavan.pinkfongid.membership.PinkfongConfig
import kr.co.sysavan.pinkfongid.membership.domain.amazon.AmazonProductUseCase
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
        // Products come from config.server and owned-item records from config.membershipServer,
        // and both repositories go to either use case.
        val products = ProductRepository(config.server)
        val membership = MembershipRepository(config.membershipServer)
        // the interactive use case prices interactive pages only; PTV pages are served as they come
        return if (config.server is PinkfongConfig.Server.Pinkfongtv) {
            AmazonProductUseCase(products, membership, AmazonMarketRepository(), PidUserApi(context))
        } else {
            InteractiveAmazonProductUseCaseImpl(products, membership, AmazonMarketRepository(), PidUserApi(context))
        }
    }
}
