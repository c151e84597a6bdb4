/*
 * Sends one request per attempt through HttpURLConnection on the IO dispatcher. It returns the
 * first successful parse, or the last failure once the attempts run out. A request with a body is
 * a JSON POST, and one without is a GET. Any status other than 200 becomes ServerError with that
 * status, an IOException becomes NetworkError, and both are retried.
 */
package kr.co.sysavan.pinkfongid.membership.repository

import com.google.gson.Gson

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kr.co.sysavan.common.ServerHosts
import kr.co.sysavan.pinkfongid.membership.PinkfongConfig
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.State

/**
 * JSON over HTTP to the membership servers, with the configured timeout and retries. A body is
 * posted as JSON; the answer is read into type with Gson.
 */
internal object Http {
    val gson = Gson()

    suspend fun <T> call(url: String, type: Class<T>, headers: Map<String, String> = emptyMap(), body: Any? = null): Result<T> =
        withContext(Dispatchers.IO) {
            // Returned unchanged only if no attempt runs, that is, when retry + 1 is zero or less.
            var last: Result<T> = Result.error(State.NetworkError)
            // retry counts extra tries: with retry 2 the call is made up to 3 times, with no pause
            // between tries.
            repeat(PinkfongConfig.retry + 1) {
                last = try {
                    once(url, type, headers, body)
                } catch (e: IOException) {
                    Result.error(State.NetworkError)
                }
                if (last is Result.Success) return@withContext last
            }
            last
        }

    private fun <T> once(url: String, type: Class<T>, headers: Map<String, String>, body: Any?): Result<T> {
        val connection = URL(ServerHosts.resolve(url)).openConnection() as HttpURLConnection
        // HttpURLConnection takes these in milliseconds, so timeout is read as milliseconds,
        // truncated to Int.
        connection.connectTimeout = PinkfongConfig.timeout.toInt()
        connection.readTimeout = PinkfongConfig.timeout.toInt()
        headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
        if (body != null) {
            // Only a body makes this a POST; without one, the default GET is used.
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(gson.toJson(body).toByteArray()) }
        }
        // Reading responseCode sends the request, and a 201 or 204 also counts as a ServerError
        // here.
        val status = connection.responseCode
        if (status != HttpURLConnection.HTTP_OK) {
            return Result.error(State.ServerError(status))
        }
        return connection.inputStream.bufferedReader().use { Result.success(gson.fromJson(it, type)) }
    }
}
