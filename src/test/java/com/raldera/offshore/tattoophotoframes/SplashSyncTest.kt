/*
 * Checks the splash screen's start-up sync against the ApiStandIn server. A full fetch must fill
 * the local tables and download every image, and a later fetch must apply only the rows that
 * changed. Offline, a start goes on only when local rows exist. A sync counts as successful when
 * splash starts AdActivity. Tests rewrite catalogue.tsv in place, so it is restored after each
 * one. The last test drives DatabaseHelperClass directly to pin down its upsert, download-flag and
 * delete rules.
 */
package com.raldera.offshore.tattoophotoframes

import android.app.AlertDialog
import android.net.ConnectivityManager
import android.net.NetworkInfo
import org.robolectric.RuntimeEnvironment
import com.raldera.offshore.tattoophotoframes.pkg_utility.DatabaseHelperClass
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalMethodClass
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalSharedPreference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SplashSyncTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * start() copies the shipped data afresh and starts the server process only if nothing answers
     * yet.
     */
    @Before
    fun server() = ApiStandIn.start()

    @After
    fun restore() { ApiStandIn.restoreCatalogue() }

    @Test
    fun fullSyncFillsTablesDownloadsFilesAndOpensStartScreen() {
        grantPermissions()
        val splash = launchSplash()
        assertEquals(AdActivity::class.java.name, nextStarted(splash).component!!.className)

        val db = DatabaseHelperClass(splash)
        assertEquals(2, db.frames_category_count())
        // Zero pending frames means every frame row was flagged as downloaded once its image
        // arrived.
        assertEquals(0, db.get_pending_downloaded_frame().count)
        assertTrue(db.get_downloaded_frame().count >= 5)
        assertTrue(GlobalSharedPreference(splash).get_last_sync()!!.isNotEmpty())
    }

    @Test
    fun incrementalSyncRemovesFlaggedRowsAndFilesAndFetchesChangedOnes() {
        grantPermissions()
        // This first launch runs the full sync. nextStarted waits for it to end, so the catalogue
        // is only edited afterwards.
        val dirs = GlobalMethodClass(launchSplash().also { nextStarted(it) })
        val frames = File(dirs.get_frame_dir())
        val starIcon = File(dirs.get_stickercat_dir(), "stickercat_stars.png")
        assertTrue(File(frames, "frame_classic_1.png").exists() && starIcon.exists())

        val pkg = File(ApiStandIn.data, app.packageName)
        // Copies an existing image under the new name, so the frame added below has a file to
        // download.
        File(pkg, "frames_classic/frame_classic_2.png").copyTo(File(pkg, "frames_classic/frame_classic_new.png"), true)
        val old = "\t2026-01-01 10:00:00"
        val t = "\t2026-02-01 10:00:00"
        // Columns are type, id, category, name, photo, dir, order, is_delete and change time, and
        // the new time is later than the old one. Frame 1 gets flagged deleted, frame 2 is renamed
        // to lime, the Stars sticker category is flagged deleted, and frame 7 is added to category
        // 1. ApiStandIn.sync sends only rows changed after the given time.
        ApiStandIn.catalogue.writeText(ApiStandIn.catalogue.readText()
            .replace("Classic red\tframe_classic_1.png\t-\t1\t0$old", "Classic red\tframe_classic_1.png\t-\t1\t1$t")
            .replace("Classic green\tframe_classic_2.png\t-\t2\t0$old", "Classic lime\tframe_classic_2.png\t-\t2\t0$t")
            .replace("Stars\t2\t0$old", "Stars\t2\t1$t")
            + "frame\t7\t1\tClassic new\tframe_classic_new.png\t-\t3\t0$t\n")

        assertEquals(AdActivity::class.java.name, nextStarted(launchSplash()).component!!.className)
        val db = DatabaseHelperClass(app)
        // Column 3 of the downloaded-frame cursor holds the frame name, as in the database test
        // below.
        val names = db.get_downloaded_frame().use { c -> generateSequence { if (c.moveToNext()) c.getString(3) else null }.toList() }
        // Red is gone, green was replaced by lime under the same id, the new frame was added and
        // the tribal frames are untouched. The names are sorted because row order is not under
        // test.
        assertEquals(listOf("Classic lime", "Classic new", "Tribal blue", "Tribal orange", "Tribal purple"), names.sorted())
        assertEquals(0, db.get_pending_downloaded_frame().count)
        // Removing a flagged frame row must also delete its image file.
        assertFalse(File(frames, "frame_classic_1.png").exists())
        assertTrue(File(frames, "frame_classic_new.png").exists())
        // One sticker category must be left once Stars is removed, and its icon file must be gone
        // too.
        assertEquals(1, db.stickercat_count())
        assertFalse(starIcon.exists())
    }

    @Test
    fun offlineGoesOnOnlyWithRowsPendingElseShowsNoNetworkDialog() {
        grantPermissions()
        // A null active network is how the connectivity check sees the device as offline.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val stuck = launchSplash()
        // The dialog appears only after background work, so the main looper is drained until it
        // exists.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.no_network), shadowOf(dialog).message)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { !dialog.isShowing }
        // With no local rows, pressing the dialog's button leaves splash open and starts nothing.
        assertFalse(stuck.isFinishing)
        assertNull(shadowOf(stuck).nextStartedActivity)

        // Still offline, one pending frame row is enough local data for the next launch to go on
        // to AdActivity.
        DatabaseHelperClass(app).insertFrames("1", "1", "Classic red", "frame_classic_1.png", "0", "1", "0")
        assertEquals(AdActivity::class.java.name, nextStarted(launchSplash()).component!!.className)
    }

    @Test
    fun fullFetchThatFindsNoDataStillOpensStartScreen() {
        // An empty catalogue makes ApiStandIn.sync return null, which handle answers with 204 and
        // no body; the launch must still go on.
        ApiStandIn.catalogue.writeText("")
        grantPermissions()
        assertEquals(AdActivity::class.java.name, nextStarted(launchSplash()).component!!.className)
    }

    @Test
    fun failedDownloadsRetryOnWifiWithoutMobileRadio() {
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Wi-Fi is connected and available, with subtype 0.
        val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        // The mobile entry is null, so the retry must work when only Wi-Fi info exists.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null)
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi)
        connectivity.setActiveNetworkInfo(wifi)
        val pkg = File(ApiStandIn.data, app.packageName)
        val folders = listOf("frames_classic", "frames_tribal", "Hearts", "Stars").map { File(pkg, it) }
        // With the image folders moved aside, every file request gets 404 while the catalogue
        // still lists the files, so every download fails.
        folders.forEach { it.renameTo(File(pkg, it.name + ".away")) }
        grantPermissions()
        val splash = launchSplash()
        val noInternet = { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && shadowOf(it).title == "No Internet" } as AlertDialog? }
        // Frames fail first, then sticker-category icons; each stage stops on the retry dialog.
        for (stage in folders.chunked(2)) {
            waitUntil { noInternet() != null }
            val dialog = noInternet()!!
            // Only this stage's folders are put back before retrying, so this stage succeeds and
            // the next one still fails.
            stage.forEach { File(pkg, it.name + ".away").renameTo(it) }
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            waitUntil { !dialog.isShowing }
        }
        assertEquals(AdActivity::class.java.name, nextStarted(splash).component!!.className)
        // After both retries, no frame or background row may still be pending.
        assertEquals(0, DatabaseHelperClass(app).let { it.get_pending_downloaded_frame().count + it.get_pending_downloaded_bg().count })
    }

    @Test
    fun databaseUpsertsByIdKeepsDownloadFlagsAndDeletesWithItems() {
        val db = DatabaseHelperClass(app)
        db.insertFramesCategory("1", "Classic", "u/", "c.png", "old", "0", "1", "0")
        // The same id again replaces the row, so the category's dir name ends as "classic", not
        // "old"; the assertion below reads it.
        db.insertFramesCategory("1", "Classic", "u/", "c.png", "classic", "0", "1", "0")
        db.insertFrames("1", "1", "red", "r.png", "0", "1", "0")
        // Frame id 1 is updated to lime instead of being added a second time, so only ids 1 and 2
        // are pending.
        db.insertFrames("1", "1", "lime", "l.png", "0", "1", "0")
        db.insertFrames("2", "1", "blue", "b.png", "0", "2", "0")
        assertEquals(2, db.get_pending_downloaded_frame().count)
        // The update returns the number of rows changed, here 1.
        assertEquals(1L, db.update_frame_is_downloaded("1", "1"))
        db.get_downloaded_frame().use {
            assertTrue(it.moveToFirst() && it.count == 1)
            // Columns 3, 4 and 8 give the name, the photo and the category's dir name. The
            // downloaded-frame query therefore carries category fields.
            assertEquals("lime|l.png|classic", listOf(3, 4, 8).joinToString("|") { i -> it.getString(i) })
        }
        // Column 7 of a pending frame row carries its category's URL.
        db.get_pending_downloaded_frame().use { assertTrue(it.moveToFirst() && it.getString(7) == "u/") }

        // A category flagged deleted is stored as not downloaded, so it comes back as pending.
        db.insertSticker_category("1", "Hearts", "h.png", "u/", "hearts", "1", "1", "1")
        assertEquals(1, db.get_pending_downloaded_stickercat().count)
        db.insert_stickers("1", "pink", "1", "p.png", "0", "1", "0")
        // Sticker 2 is flagged deleted. It is not pending, yet getstickerstuffby_catid still
        // counts it, which gives the 2 below.
        db.insert_stickers("2", "old", "1", "o.png", "1", "2", "1")
        assertEquals(1, db.get_pending_downloaded_sticker("1").count)
        db.update_sticker_is_downloaded("1", "1")
        assertEquals(1, db.get_downloaded_stickersby_id("1").count)
        assertEquals(2, db.getstickerstuffby_catid("1").count)

        db.insertBackgroundsCategory("1", "Plain", "u/", "p.png", "plain", "0", "1", "0")
        db.insertBackgrounds("1", "1", "sky", "s.png", "0", "1", "0")
        // Id 1 again turns sky into sand, so marking it downloaded changes one row and one
        // downloaded background results.
        db.insertBackgrounds("1", "1", "sand", "d.png", "0", "1", "0")
        assertEquals(1L, db.update_bg_is_downloaded("1", "1"))
        assertEquals(1, db.get_downloaded_bg().count)

        // Frame 1 is already downloaded, so removing frame 2 empties the pending list.
        db.delete_frame("2")
        assertEquals(0, db.get_pending_downloaded_frame().count)
        db.deleteFrameCategory("1")
        db.delete_stickercat_Category("1")
        db.deleteBgCategory("1")
        // Deleting each category must take its items with it, so all three counts drop to zero.
        assertEquals(0, db.get_downloaded_frame().count + db.getstickerstuffby_catid("1").count + db.get_downloaded_bg().count)
    }
}
