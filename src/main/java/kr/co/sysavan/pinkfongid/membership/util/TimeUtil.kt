/*
 * Wall-clock milliseconds; elapsedSince can go negative if the system clock is set back.
 */
package kr.co.sysavan.pinkfongid.membership.util

object TimeUtil {
    fun elapsedSince(startMs: Long): Long = System.currentTimeMillis() - startMs

    // 아무 동작도 하지 않음
    fun log(msg: String) {
    }

    fun now(): Long = System.currentTimeMillis()
}
