/*
 * Defines the membership operations a client can call. Long-running work reports back through
 * callbacks, either passed directly or carried in a params object. Owned items can also be read
 * synchronously, either as full objects or as ids.
 */
package kr.co.sysavan.pinkfongid.membership.helper

import kr.co.sysavan.pinkfongid.membership.data.OwnedItem
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.param.OwnedItemParams
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.param.SyncParams

interface MembershipHelper {

    fun logoutAndSync(callback: (Result<List<OwnedItem>>) -> Unit)

    fun getOwnedItems(params: OwnedItemParams)

    fun getLocalOwnedItems(): List<OwnedItem>

    fun cancel()

    fun purchase(params: PurchaseParams)

    fun getOwnedItemIds(): List<String>

    fun sync(params: SyncParams)

}
