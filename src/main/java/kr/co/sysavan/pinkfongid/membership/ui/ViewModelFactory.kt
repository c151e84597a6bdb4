/*
 * Builds the screen's view model from the configured server, not from the requested class. A
 * Pinkfongtv server gives PinkfongTvViewModel and an Interactive server gives
 * InteractiveViewModel, both built with the same useCase and caseHandler.
 */
package kr.co.sysavan.pinkfongid.membership.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import app.membership.ProductApi

import kr.co.sysavan.pinkfongid.membership.MembershipConfig
import kr.co.sysavan.pinkfongid.membership.PinkfongConfig
import kr.co.sysavan.pinkfongid.membership.ui.interactive.InteractiveViewModel
import kr.co.sysavan.pinkfongid.membership.ui.pinkfongtv.PinkfongTvViewModel

internal class ViewModelFactory(
    private val useCase: ProductApi,
    private val caseHandler: CaseHandler
) : ViewModelProvider.Factory {

    /**
     * modelClass is never checked, so callers must ask for the class that matches the configured
     * server before the result is cast to T. Any other server type throws
     * IllegalArgumentException.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T =
        when (MembershipConfig.getConfig().server) {
            is PinkfongConfig.Server.Pinkfongtv -> PinkfongTvViewModel(useCase, caseHandler) as T
            is PinkfongConfig.Server.Interactive -> InteractiveViewModel(useCase, caseHandler) as T
            else -> throw IllegalArgumentException()
        }
}
