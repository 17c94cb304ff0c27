/*
 * Posts a body to a URL, optionally with a bearer token, and returns the reply text.
 */
package com.et.clouddrive.util

import java.net.HttpURLConnection
import java.net.URL

object HttpUtil {
    fun postGetToken(url: String, body: String): String? = postGetList(url, body, null)

    fun postGetList(url: String, body: String, token: String?): String? {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.doOutput = true
        if (token != null) connection.setRequestProperty("Authorization", "Bearer $token")
        connection.outputStream.use { it.write(body.toByteArray()) }
        // At status 400 or above the error body is read instead, so a refused call still returns
        // its text, or null when there is none.
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return stream?.bufferedReader()?.use { it.readText() }
    }
}
