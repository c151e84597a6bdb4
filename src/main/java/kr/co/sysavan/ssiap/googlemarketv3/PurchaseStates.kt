/*
 * Maps a stored ordinal back to a purchase state.
 */
package kr.co.sysavan.ssiap.googlemarketv3

class PurchaseStates {
    enum class PurchaseState {
        PURCHASED, CANCELED, REFUNDED;

        companion object {
            @JvmStatic
            fun fromOrdinal(i: Int): PurchaseState {
                // Any index outside 0..2, such as -1 or 3, yields CANCELED instead of throwing.
                return if (0 <= i && i < values().size) {
                    values()[i]
                } else {
                    CANCELED
                }
            }
        }
    }
}
