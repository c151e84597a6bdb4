/*
 * Declares the account calls: four suspending queries, each taking a nullable Request subtype, and
 * one synchronous login check.
 */
package app.account

import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.UserInfo
import kr.co.sysavan.pinkfongid.membership.data.request.Request

interface UserApi {

    suspend fun <T : Request> checkSubscription(params: T?): Boolean

    suspend fun <T : Request> fetchUserInfo(params: T?): UserInfo

    suspend fun <T : Request> hasAccess(params: T?): Boolean

    /**
     * Unlike the other queries, the token comes wrapped in a Result instead of as a bare value.
     */
    suspend fun <T : Request> getSessionToken(params: T?): Result<String>

    fun isLoggedIn(): Boolean
}
