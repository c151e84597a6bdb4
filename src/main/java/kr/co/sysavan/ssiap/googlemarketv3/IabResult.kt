package kr.co.sysavan.ssiap.googlemarketv3

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String). You can get those by calling
 * [.getMessage] and [.getResponse] respectively.
 */
class IabResult(a1: Int, message: String) {
    private var response: Int
    private var message: String

    fun getMessage(): String {
        return message
    }

    fun getResponse(): Int {
        return response
    }

    fun isFailure(): Boolean {
        return !isSuccess()
    }

    fun isSuccess(): Boolean {
        return response == 0
    }

    fun setMessage(message: String) {
        this.message = message
    }

    fun setResponse(response: Int) {
        this.response = response
    }

    override fun toString(): String {
        return "IabResult: $message"
    }

    init {
        var i = 0
        var j = message.length - 1
        var check = 0
        while (i <= j) {
            val ch = if (check == 0) message[i] else message[j]
            val isSpaceOrCR = ch <= ' '
            if (check == 0) {
                if (!isSpaceOrCR) {
                    ++check
                } else {
                    ++i
                }
            } else {
                if (isSpaceOrCR) {
                    --j
                } else {
                    break
                }
            }
        }
        val substring = message.substring(i, j+1)

        response = a1
        this.message = if (substring.length == 0) {
            IabHelper.getResponseDesc(a1)
        } else {
            message + " (response: " + IabHelper.getResponseDesc(a1) + ")"
        }
    }
}
