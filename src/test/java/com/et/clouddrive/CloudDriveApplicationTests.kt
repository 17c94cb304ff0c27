/*
 * Runs the application against a local stub HTTP server. The stub answers a list request that
 * carries the current access token, and replaces the token pair whenever a request body quotes the
 * current refresh token. Any other request gets 401 with an empty object. Proxy system properties
 * send plain-HTTP requests to the stub, and each test steers the outcome by reassigning refresh
 * and access.
 */
package com.et.clouddrive

import com.et.clouddrive.task.RefreshTokenTask
import com.sun.net.httpserver.HttpServer
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.boot.test.system.*
import java.net.InetSocketAddress

@SpringBootTest
@ExtendWith(OutputCaptureExtension::class)
class CloudDriveApplicationTests(@Autowired val task: RefreshTokenTask) {
    companion object {
        var refresh = "REFRESH_TOKEN_PLACEHOLDER"
        var access = ""

        init {
            val server = HttpServer.create(InetSocketAddress(0), 0)
            server.createContext("/") {
                var answer = if (it.requestHeaders["Authorization"] == listOf("Bearer $access")) "{\"items\":[{}]}" else "{}"
                if (String(it.requestBody.readAllBytes()).contains("\"$refresh\"")) {
                    // Each refresh appends 1, so abc becomes abc1, and the new access token equals
                    // it.
                    refresh += 1
                    access = refresh
                    answer = "{\"access_token\":\"$access\",\"refresh_token\":\"$refresh\"}"
                }
                it.sendResponseHeaders(if (answer == "{}") 401 else 200, 0)
                it.responseBody.write(answer.toByteArray())
                it.close()
            }
            server.start()
            System.setProperty("http.proxyHost", "127.0.0.1")
            System.setProperty("http.proxyPort", "${server.address.port}")
        }
    }

    @Test
    fun `the task lists the folder, refreshing an expired token, and logs it`(output: CapturedOutput) {
        // The first listing now gets 401, so the test expects the items to appear only after a
        // refresh.
        access = "expired"
        task.refreshToken()
        assertTrue(output.out.contains("{\"items\":[{}]}"))
    }

    @Test
    fun `getToken keeps a new pair and a refused refresh the old one`() {
        val held = task.fileService.getToken().refresh_token!!
        // From here refreshes are refused, while the old access token can still list files.
        refresh = "revoked"
        assertNull(task.fileService.getToken().access_token)
        assertNotNull(task.fileService.getFileList().items)
        access = "gone"
        assertThrows(IllegalStateException::class.java) { task.fileService.getFileList() }
        // This succeeds only if the refused refresh left the held token stored.
        refresh = held
        assertNotNull(task.fileService.getToken().access_token)
    }
}
