/*
 * The membership server's answer to deleting owned items: the count it deleted.
 */
package kr.co.sysavan.pinkfongid.membership.data.response

import com.google.gson.annotations.SerializedName

data class DeleteOwnedItemsResponse(@SerializedName("deleted") val deleted: Int = 0)
