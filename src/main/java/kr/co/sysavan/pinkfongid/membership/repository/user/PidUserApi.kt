/*
 * Answers UserApi questions from the AuthManager singleton. A valid session decides subscription,
 * access and user info, and a session token is fetched only when the user is signed in. The
 * singleton receives the app's stored sign-in config the first time this class is built without
 * one set.
 */
package kr.co.sysavan.pinkfongid.membership.repository.user

import android.content.Context

import app.account.UserApi

import kr.co.sysavan.pinkfongid.AuthConfig
import kr.co.sysavan.pinkfongid.AuthManager
import kr.co.sysavan.pinkfongid.membership.data.PidUserInfo
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.data.UserInfo
import kr.co.sysavan.pinkfongid.membership.data.request.Request
import kr.co.sysavan.pinkfongid.membership.util.awaitResult
import kr.co.sysavan.pinkfongid.membership.util.hasValidSession

/**
 * The user, as the sign-in service knows them, through AuthManager with the app's sign-in config.
 */
class PidUserApi(context: Context) : UserApi {
    /**
     * A config already set on the shared AuthManager is kept; AuthConfig.load runs only when none
     * is set.
     */
    private val auth = AuthManager.getInstance(context).apply {
        if (config == null) setConfig(AuthConfig.load(context))
    }

    override suspend fun <T : Request> checkSubscription(params: T?): Boolean = auth.hasValidSession()

    override suspend fun <T : Request> fetchUserInfo(params: T?): UserInfo =
        if (auth.hasValidSession()) PidUserInfo(auth.userId, auth.email) else UserInfo()

    override suspend fun <T : Request> hasAccess(params: T?): Boolean = auth.hasValidSession()

    override suspend fun <T : Request> getSessionToken(params: T?): Result<String> {
        // A signed-out user gets NotLoggedIn without waiting on AuthManager.
        if (!auth.isLoggedIn) return Result.error(State.NotLoggedIn)
        val result = auth.awaitResult()
        val token = result.accessToken
        // A success without a token, or any failure, becomes UnknownError, and the AuthResult's
        // error is not passed on.
        return if (result.success && token != null) Result.success(token) else Result.error(State.UnknownError)
    }

    override fun isLoggedIn(): Boolean = auth.isLoggedIn
}
