/*
 * Declares suspending deletion of all owned items; SingleItemDeleter adds deleting one item, named
 * by a string.
 */
package app.membership

import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.response.DeleteOwnedItemsResponse

interface OwnedItemsDeleter {

    suspend fun deleteOwnedItems(): Result<DeleteOwnedItemsResponse>

    interface SingleItemDeleter : OwnedItemsDeleter {

        suspend fun deleteOwnedItem(item: String): Result<DeleteOwnedItemsResponse>
    }
}
