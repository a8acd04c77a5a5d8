/*
 * Shared helpers for the Robolectric tests. ApiStandIn runs the API server as a child java process
 * on port 443 of localhost, working on an editable copy of its data. waitUntil, nextStarted and
 * launch let tests wait for background work and start activities from the intents the app fires.
 * syncedStart chains them into a full start-up sync.
 */
package com.raldera.offshore.tattoophotoframes

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.raldera.offshore.tattoophotoframes.pkg_utility.PERMISSIONS
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.IOException
import java.net.Socket

/** The API stand-in (stubs/api) as its own process, once per test JVM, on a copy of its data that tests may edit. */
object ApiStandIn {
    val data = File("target/api-data")
    val catalogue get() = File(data, "com.raldera.offshore.tattoophotoframes/catalogue.tsv")
    private val original = File("stubs/api/data/com.raldera.offshore.tattoophotoframes/catalogue.tsv")

    fun start() {
        catalogue.parentFile.mkdirs()
        // The data is copied again on every call, so each test starts from the shipped files. A
        // server that is already running reads the files on each request and so sees the fresh
        // copy.
        File("stubs/api/data").copyRecursively(data, overwrite = true)
        // A server left running by an earlier test class in the same JVM is reused.
        if (answers()) return
        // The arguments are the data directory, the PKCS12 key store and its password, in the
        // order ApiStandIn.main reads them.
        val process = ProcessBuilder("java", "stubs/api/ApiStandIn.java", data.path, "target/api/server.p12", "changeit")
            .redirectErrorStream(true).redirectOutput(File("target/api/server.log")).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        // 300 tries 100 ms apart give the server about 30 seconds before the start is treated as
        // failed.
        repeat(300) { if (answers()) return; Thread.sleep(100) }
        error("API stand-in did not start")
    }

    fun restoreCatalogue() = original.copyTo(catalogue, overwrite = true)

    private fun answers() = try { Socket("127.0.0.1", 443).close(); true } catch (e: IOException) { false }
}

/** Runs the main looper until [done] holds, as a device would while background work ends. */
fun waitUntil(seconds: Int = 30, done: () -> Boolean) {
    // Sleeping lets background threads progress, and idle() then runs what they posted to the main
    // thread.
    val end = System.currentTimeMillis() + seconds * 1000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

fun grantPermissions() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PERMISSIONS)

/** The next activity [from] started, waited for. */
fun nextStarted(from: Activity): Intent {
    var next: Intent? = null
    // nextStartedActivity removes the intent it returns, so each intent is handed out once.
    waitUntil { next = shadowOf(from).nextStartedActivity; next != null }
    return next!!
}

/** The manifest's launcher activity (splash), started as the system starts it. */
fun launchSplash(): splash = RuntimeEnvironment.getApplication().let {
    // The package manager's launch intent is used, so the manifest decides which activity starts.
    launch(it.packageManager.getLaunchIntentForPackage(it.packageName)!!)
}

/** The full start-up sync against the stand-in (its data edited by [catalogue] first); the start-screen intent that follows. */
fun syncedStart(catalogue: () -> Unit = {}): Intent {
    // The server copies fresh data first, so the catalogue edit lands on that copy.
    ApiStandIn.start()
    catalogue()
    grantPermissions()
    return nextStarted(launchSplash())
}

/** Starts the activity an intent names, as the system does. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> launch(intent: Intent): T =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
