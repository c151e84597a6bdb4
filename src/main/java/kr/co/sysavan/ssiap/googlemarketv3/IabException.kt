package kr.co.sysavan.ssiap.googlemarketv3

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated [IabResult] (an error).
 * To determine what went wrong, call [.getResult] to get the error code.
 */
class IabException : Exception {
    private var result: IabResult?

    @JvmOverloads
    constructor(r: IabResult, e1: Exception? = null) : super(r.getMessage(), e1) {
        result = r
    }

    @JvmOverloads
    constructor(i: Int, message: String, e1: Exception? = null) : this(IabResult(i, message), e1)

    fun getResult(): IabResult? {
        return result
    }

    fun setResult(r: IabResult?) {
        result = r
    }
}
