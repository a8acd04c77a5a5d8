/*
 * Shows a list of twelve languages with the saved choice marked, and switches the app's locale.
 * onCreate builds All_Language entries from three parallel arrays (icons, display names, codes)
 * and hands them to Languages_Adapter. The entry whose code equals the stored language is flagged
 * "true". setLocale stores the chosen code, updates the resource configuration, and restarts the
 * app from the splash screen in a fresh task, finishing this activity. getNameOfLanguage maps a
 * displayed name back to its code before calling setLocale.
 */
package com.raldera.offshore.tattoophotoframes.change_language

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.raldera.offshore.tattoophotoframes.R
import com.raldera.offshore.tattoophotoframes.change_language.Adapters.Languages_Adapter
import com.raldera.offshore.tattoophotoframes.change_language.Models.All_Language
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalMethodClass
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalSharedPreference
import com.raldera.offshore.tattoophotoframes.splash
import java.util.Locale

class Change_Language : AppCompatActivity()
{

    /**
     * Filled once in onCreate with one entry per language, in the same order as the arrays there.
     */
    internal var languages:ArrayList<All_Language> = ArrayList()
    internal lateinit var lv_languages:ListView
    internal var TAG:String = Change_Language::class.java.simpleName
    internal lateinit var languages_adapter:Languages_Adapter

    internal lateinit var iv_back: ImageView
    internal lateinit var globalFunction: GlobalMethodClass

    internal lateinit var  globalSharedPreference: GlobalSharedPreference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState ?: Bundle())
        setContentView(R.layout.activity_language_list)

        globalSharedPreference= GlobalSharedPreference(this)

        globalFunction = GlobalMethodClass(this)
        globalFunction.setAnalyticsData(TAG, TAG)

        iv_back = findViewById(R.id.iv_back)
        iv_back.setOnClickListener { onBackPressed() }


        // The three arrays are parallel: index i of icons, names and code describes the same
        // language. Adding or reordering a language means changing all three arrays and the loop
        // bound together.
        val icons = intArrayOf(R.drawable.uk, R.drawable.jp, R.drawable.kr, R.drawable.cn, R.drawable.tw, R.drawable.de, R.drawable.fr, R.drawable.es, R.drawable.it, R.drawable.pt, R.drawable.ru, R.drawable.ae)
        val names = arrayOf(applicationContext.getString(R.string.english),applicationContext.getString(R.string.japanese),applicationContext.getString(R.string.korean),applicationContext.getString(R.string.chinesesimp),applicationContext.getString(R.string.chinesetrad),applicationContext.getString(R.string.german),applicationContext.getString(R.string.french),applicationContext.getString(R.string.spanish),applicationContext.getString(R.string.italian),applicationContext.getString(R.string.portuguese),applicationContext.getString(R.string.russian),applicationContext.getString(R.string.arabic))
        val code = arrayOf("en","ja","ko","zh-Hans","zh-Hant","de","fr","es","it","pt","ru","ar")

        lv_languages = findViewById(R.id.lv_languages)

        // The range 0..11 is inclusive, so it covers exactly twelve indices and must match the
        // array lengths or indexing throws. For example, a saved language of "de" flags index 5 as
        // "true" and all the others as "false".
        for(i in 0..11)
        {
            // The selection flag is passed as a string, not a Boolean. If the stored value matches
            // no code, every entry gets "false".
            if(globalSharedPreference.get_Language().equals(code[i]))
                languages.add(All_Language(names[i],icons[i],code[i],"true"))
            else
                languages.add(All_Language(names[i],icons[i],code[i],"false"))
        }
        languages_adapter = Languages_Adapter(this,languages)
        lv_languages.adapter = languages_adapter

        languages_adapter.notifyDataSetChanged()

    }

    fun setStatusBarGradiant(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity.window
            val background = activity.resources.getDrawable(R.drawable.gradient_bg)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.setStatusBarColor(activity.resources.getColor(android.R.color.transparent))
            window.setNavigationBarColor(activity.resources.getColor(android.R.color.transparent))
            window.setBackgroundDrawable(background)
        }
    }

    fun getNameOfLanguage(language: String){

        var lang = ""
        when(language){
            // Matching compares against strings resolved in the current locale, the same way the
            // names list in onCreate is built, so a name shown in the list maps back to its code.
            applicationContext.getString(R.string.english) -> lang = "en"
            applicationContext.getString(R.string.japanese) -> lang = "ja"
            applicationContext.getString(R.string.korean) -> lang = "ko"
            applicationContext.getString(R.string.italian) -> lang = "it"
            applicationContext.getString(R.string.chinesesimp) -> lang = "zh-Hans"
            applicationContext.getString(R.string.chinesetrad) -> lang = "zh-Hant"
            applicationContext.getString(R.string.german) -> lang = "de"
            applicationContext.getString(R.string.french) -> lang = "fr"
            applicationContext.getString(R.string.spanish) -> lang = "es"
            applicationContext.getString(R.string.italian) -> lang = "it"
            applicationContext.getString(R.string.portuguese) -> lang = "pt"
            applicationContext.getString(R.string.russian) -> lang = "ru"
            applicationContext.getString(R.string.arabic) -> lang = "ar"
        }

        setLocale(lang)
    }


    fun setLocale(lang: String)
    {
        // Saved before the restart so that later get_Language reads, such as the selection check
        // in onCreate, see the new code.
        globalSharedPreference.set_Language(lang)
        val res = resources
        val dm = res.displayMetrics
        val conf = res.configuration

        // Script-tagged codes use the predefined Locale constants, because Locale("zh-hans") would
        // take the whole string as a language name.
        if(lang.equals("zh-Hans"))
        {
            conf.setLocale(Locale.SIMPLIFIED_CHINESE)
            res.updateConfiguration(conf, res.displayMetrics)
        }
        else if(lang.equals("zh-Hant"))
        {
            conf.setLocale(Locale.TRADITIONAL_CHINESE)
            res.updateConfiguration(conf, res.displayMetrics)
        }
        else
        {
            // Other codes are plain language codes; for example, "pt" becomes Locale("pt").
            conf.setLocale(Locale(lang.toLowerCase()))
            res.updateConfiguration(conf, dm)
        }


        // Restart from the splash screen so the new locale is applied everywhere
        val refresh = Intent(this, splash::class.java)
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so no screen
        // inflated under the old locale survives the switch.
        refresh.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        refresh.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        refresh.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        startActivity(refresh)
        // Finishing this activity is still needed after the launch so it does not stay behind the
        // splash screen.
        finish()
    }

    public override fun onBackPressed() {
        super.onBackPressed()
        finish()
        // Replaces the default exit transition once the activity has finished.
        overridePendingTransition(R.anim.slidetonothing, R.anim.slidetobottom)

    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            android.R.id.home -> {
                // The toolbar's home arrow behaves the same as the back button.
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        // Runs before super.onResume, and on every resume, including the first one right after
        // onCreate.
        globalFunction.set_locale_language()
        super.onResume()
    }

}
