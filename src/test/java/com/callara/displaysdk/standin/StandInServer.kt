package com.callara.displaysdk.standin

import android.os.Looper
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.IOException
import java.net.Socket

/**
 * Starts the stand-in server of stubs/adserver once for the test JVM (answering first from
 * src/test/resources/adserver, then from the example's responses) and reads its request log.
 */
object StandInServer {
    private val stubs = File(System.getProperty("stubs.dir", "stubs"))
    private val log = File("target/stubs/requests-test.log")

    fun start() {
        if (listening()) return
        val process = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path,
            File(stubs, "adserver/StandInAdServer.java").path, "--log", log.path,
            "src/test/resources/adserver", File(stubs, "adserver/responses").path).inheritIO().start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        repeat(300) {
            if (listening()) return
            Thread.sleep(100)
        }
        error("the stand-in server did not start")
    }

    private fun listening() = try {
        Socket("127.0.0.1", 443).close()
        true
    } catch (e: IOException) {
        false
    }

    fun clear() = log.writeText("")

    fun requests(): List<JSONObject> = log.readLines().filter { it.isNotBlank() }.map { JSONObject(it) }

    /** Runs the main looper until a recorded request matches, or fails after ten seconds. */
    fun await(description: String, predicate: (JSONObject) -> Boolean): JSONObject {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            requests().firstOrNull(predicate)?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("no request to the stand-in server: $description; got ${requests()}")
    }

    /** Waits for the pixel https://mobile.adserver.example/pixel/NAME of a test response. */
    fun pixel(name: String) = await(name) { it.getString("path") == "/pixel/$name" }
}
