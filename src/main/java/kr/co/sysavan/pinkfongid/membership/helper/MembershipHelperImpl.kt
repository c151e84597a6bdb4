/*
 * Implements the membership interface. Each membership API call that can take time runs on the I/O
 * dispatcher inside a coroutine launched on the main dispatcher, so every callback runs on the
 * main thread. All launched work is a child of one supervisor job, which cancel uses to stop
 * pending work without closing the scope. Purchase and sync results are reduced from owned items
 * to their ids before delivery, while local reads run synchronously on the caller's thread.
 */
package kr.co.sysavan.pinkfongid.membership.helper

import app.membership.MembershipApi
import app.membership.ProductApi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.co.sysavan.pinkfongid.membership.data.OwnedItem
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.data.param.OwnedItemParams
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.param.SyncParams
import kr.co.sysavan.pinkfongid.membership.data.toIds
import kotlin.coroutines.CoroutineContext

class MembershipHelperImpl(
    private val membershipUseCase: MembershipApi,
    private val productUseCase: ProductApi,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : MembershipHelper, CoroutineScope {
    private val job = SupervisorJob()
    /**
     * Main plus the supervisor job means code after each withContext resumes on Main. A failing
     * child does not cancel its siblings or the scope.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + job
    /**
     * Waits for the pending-purchase check on I/O but does not use its value, then always reports
     * an empty success with State.Ok.
     */
    override fun logoutAndSync(callback: (Result<List<OwnedItem>>) -> Unit) {
        launch {
            withContext(ioDispatcher) {
                membershipUseCase.hasPendingPurchase()
            }
            val emptyOwnedItem = listOf<OwnedItem>()
            Result.success(emptyOwnedItem, State.Ok).also { result: Result<List<OwnedItem>> ->
                callback.invoke(result)
            }
        }
    }

    /**
     * If params.callback is null, the sync still runs but its result is dropped.
     */
    override fun getOwnedItems(params: OwnedItemParams) {
        launch {
            withContext(ioDispatcher) { membershipUseCase.syncOwnedItems() }
                .also { result: Result<List<OwnedItem>> ->
                    params.callback?.also { it.invoke(result) }
                }
        }
    }

    override fun getLocalOwnedItems(): List<OwnedItem> {
        return membershipUseCase.getOwnedItems()
    }

    /**
     * Cancels only the children, not the job itself, so later launches on this scope still run.
     */
    override fun cancel() {
        if (job.isActive) {
            val child = job.children
            child.forEach {
                if (it.isActive) it.cancel()
            }
        }
    }

    override fun purchase(params: PurchaseParams) {
        launch {
            withContext(ioDispatcher) {
                membershipUseCase.purchase(params)
            }.let { result ->
                when (result) {
                    is Result.Error -> result
                    is Result.Success -> Result.success(result.data.toIds())
                }

            }.also { result: Result<List<String>> ->
                params.callback?.also { it.invoke(result) }
            }
        }
    }

    /**
     * Unlike the callback methods, this is synchronous and runs on the caller's thread without a
     * coroutine.
     */
    override fun getOwnedItemIds(): List<String> {
        return membershipUseCase.getOwnedItems().toIds()
    }

    override fun sync(params: SyncParams) {
        launch {
            withContext(ioDispatcher) {
                membershipUseCase.restorePurchases()
            }.let {
                when (it) {
                    is Result.Error -> it
                    is Result.Success -> Result.success(it.data.toIds())
                }
            }.also { result: Result<List<String>> ->
                params.callback?.also { it.invoke(result) }
            }
        }
    }
}
