package kr.co.sysavan.pinkfongid.membership.data

/**
 * The outcome of a membership call: the value, or the state that stopped it.
 */
sealed class Result<out T> {
    data class Success<out T>(val value: T) : Result<T>() {
        /** The same value, under the name some callers read. */
        val data: T get() = value
    }

    data class Error(val state: State) : Result<Nothing>()

    companion object {
        @JvmStatic
        fun <T> success(value: T): Result<T> = Success(value)

        @JvmStatic
        fun error(state: State): Result<Nothing> = Error(state)
    }
}

/**
 * Why a membership call ended as it did.
 */
sealed class State {
    object Ok : State()
    object UnknownError : State()
    object NetworkError : State()
    object NotLoggedIn : State()
    data class ServerError(val code: Int) : State()
}
