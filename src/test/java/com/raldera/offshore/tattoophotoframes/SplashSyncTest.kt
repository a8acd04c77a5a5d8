package com.raldera.offshore.tattoophotoframes

import org.robolectric.RuntimeEnvironment
import com.raldera.offshore.tattoophotoframes.pkg_utility.DatabaseHelperClass
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalSharedPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashSyncTest {
    @Before
    fun server() = ApiStandIn.start()

    @Test
    fun fullSyncFillsTablesDownloadsFilesAndOpensStartScreen() {
        grantPermissions()
        val launcher = RuntimeEnvironment.getApplication().let {
            it.packageManager.getLaunchIntentForPackage(it.packageName)!!
        }
        val splash = Robolectric.buildActivity(splash::class.java, launcher).setup().get()
        assertEquals(AdActivity::class.java.name, nextStarted(splash).component!!.className)

        val db = DatabaseHelperClass(splash)
        assertEquals(2, db.frames_category_count())
        assertEquals(0, db.get_pending_downloaded_frame().count)
        assertTrue(db.get_downloaded_frame().count >= 5)
        assertTrue(GlobalSharedPreference(splash).get_last_sync()!!.isNotEmpty())
    }
}
