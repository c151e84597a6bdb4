/*
 * Turns AuthManager's callback APIs into suspend functions, each resuming its coroutine with the
 * AuthResult its callback passes, and adds a session check.
 */
package kr.co.sysavan.pinkfongid.membership.util

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kr.co.sysavan.pinkfongid.AuthManager
import kr.co.sysavan.pinkfongid.AuthResult

suspend fun AuthManager.awaitResult(): AuthResult {
    return suspendCoroutine {
        this.withFreshToken { result ->
            it.resume(result)
        }
    }
}

fun AuthManager.hasValidSession(): Boolean {
    return isLoggedIn && email.isNotEmpty() && userId != 0L
}

suspend fun AuthManager.logout(): AuthResult {
    val result = suspendCoroutine<AuthResult> { continuation ->
        this.signOut { result -> continuation.resume(result) }
    }

    if (result.success) {
        return result
    }

    // Reached only when signOut fails; the fallback's result is returned as is, success or not.
    return suspendCoroutine { continuation ->
        this.signOutOptionally({ result -> continuation.resume(result) }, false)
    }
}
