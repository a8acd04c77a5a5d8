/*
 * Tests Change_Language, which lists twelve languages with their flags and a mark on the saved
 * one. Tapping a row saves the language code through GlobalSharedPreference, applies it to the
 * screen's resources, finishes the screen, and restarts the app at splash in a cleared task. A
 * screen opened later takes its locale and its marked row from the saved code, not from a
 * configuration left behind by an earlier screen.
 */
package com.raldera.offshore.tattoophotoframes

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.raldera.offshore.tattoophotoframes.change_language.Change_Language
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalSharedPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LanguageTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The flag resource ids in the same order as the expected language names below.
     */
    private val flags = listOf(R.drawable.uk, R.drawable.jp, R.drawable.kr, R.drawable.cn, R.drawable.tw, R.drawable.de,
        R.drawable.fr, R.drawable.es, R.drawable.it, R.drawable.pt, R.drawable.ru, R.drawable.ae)

    private fun open(): Change_Language = launch(Intent(app, Change_Language::class.java))

    private val Change_Language.list get() = findViewById<ListView>(R.id.lv_languages)

    /** Name, flag and mark of every row, as the list's adapter draws them. */
    private fun Change_Language.rows() = (0 until list.adapter.count).map {
        val row = list.adapter.getView(it, null, list)
        Triple(row.findViewById<TextView>(R.id.tv_language).text.toString(),
            shadowOf(row.findViewById<ImageView>(R.id.iv_flag).drawable).createdFromResId,
            row.findViewById<View>(R.id.iv_selected).visibility == View.VISIBLE)
    }

    private fun Change_Language.tap(position: Int): Intent {
        // The adapter position is turned into a child index by subtracting the first visible
        // position, so the row must be on screen.
        list.getChildAt(position - list.firstVisiblePosition).performClick()
        return shadowOf(this).nextStartedActivity
    }

    private val Change_Language.locale get() = resources.configuration.locales[0]

    @Test
    fun tappingALanguageSavesAndAppliesItAndRestartsAtSplash() {
        val screen = open()
        val rows = screen.rows()
        assertEquals(listOf("English", "日本語", "한국어", "简体中文", "繁體中文", "Deutsch", "Français", "Español",
            "Italiano", "Português", "Русский", "العربية"), rows.map { it.first })
        assertEquals(flags, rows.map { it.second })
        // On a fresh start only English, at index 0, is marked.
        assertEquals(listOf(0), rows.indices.filter { rows[it].third })

        // Row 6 is Français, which should save "fr" and restart at splash.
        val restart = screen.tap(6)
        assertEquals(splash::class.java.name, restart.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
            restart.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        assertTrue(screen.isFinishing)
        assertEquals("fr", GlobalSharedPreference(app).get_Language())
        assertEquals("fr", screen.locale.language)

        // Forcing English back onto the old screen's configuration shows that the new screen takes
        // French from the saved preference.
        screen.resources.configuration.setLocale(Locale.ENGLISH)
        val again = open()
        assertEquals("fr", again.locale.language)
        assertEquals(listOf(6), again.rows().let { r -> r.indices.filter { r[it].third } })
    }

    @Test
    fun chineseChoicesUseTheirScriptLocales() {
        val screen = open()
        // Row 3 is 简体中文; it is saved as the script tag "zh-Hans" and maps to
        // Locale.SIMPLIFIED_CHINESE, not to a plain "zh" locale.
        screen.tap(3)
        assertEquals("zh-Hans", GlobalSharedPreference(app).get_Language())
        assertEquals(Locale.SIMPLIFIED_CHINESE, screen.locale)

        // Setting "zh-Hant" straight in the preferences, without a tap, is enough for the next
        // screen to open in Locale.TRADITIONAL_CHINESE.
        GlobalSharedPreference(app).set_Language("zh-Hant")
        assertEquals(Locale.TRADITIONAL_CHINESE, open().locale)
    }
}
