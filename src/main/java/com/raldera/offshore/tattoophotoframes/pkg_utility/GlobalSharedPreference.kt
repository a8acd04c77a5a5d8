/*
 * Wraps one private SharedPreferences file named by SHAREDPREFRENCE_NAME, with setters and getters
 * for the last-sync time, chosen language, previous phone language and the ad-removal flag. Each
 * method fetches the file again through the held context instead of keeping a reference to it.
 * Each write goes through an editor finished with apply. Getters return fixed defaults for keys
 * never written, so callers need no setup first.
 */
package com.raldera.offshore.tattoophotoframes.pkg_utility

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences

class GlobalSharedPreference(val context: Context) {

    // Set Methods

    fun set_last_synced(lasy_sync: String) {

        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences(SHAREDPREFRENCE_NAME, MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPreferences.edit()

        editor.putString(FRAMEDATA_LASTSYNC, lasy_sync)

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a get made right after returns the new value.
        editor.apply()

    }

    // Get Methods

    fun get_last_sync(): String?{

        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences(SHAREDPREFRENCE_NAME, MODE_PRIVATE)

        // Returns an empty string until set_last_synced has stored a value.
        return sharedPreferences.getString(FRAMEDATA_LASTSYNC, "")
    }


    fun set_frames_category(frames_category: String) {

        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences(SHAREDPREFRENCE_NAME, MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPreferences.edit()

        editor.putString(frames_category, frames_category)

        editor.apply()

    }


    fun set_sticker_category(sticker_category: String) {

        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences(SHAREDPREFRENCE_NAME, MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPreferences.edit()

        editor.putString(sticker_category, sticker_category)

        editor.apply()

    }

    fun set_Language(language: String) {

        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences(SHAREDPREFRENCE_NAME, MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPreferences.edit()

        // KEY_language is a mutable top-level var, so the key used here is whatever it holds at
        // call time.
        editor.putString(KEY_language, language)

        editor.apply()

    }

    // Get Methods

    fun get_Language(): String? {

        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences(SHAREDPREFRENCE_NAME, MODE_PRIVATE)

        // Returns "en" until set_Language has stored a value; get_Prev_Phone_Language uses the
        // same default.
        return sharedPreferences.getString(KEY_language, "en")
    }

    // Set Methods

    fun set_Prev_Phone_Language(prev_phone_language: String) {

        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences(SHAREDPREFRENCE_NAME, MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPreferences.edit()

        editor.putString(KEY_prev_phone_lang, prev_phone_language)

        editor.apply()

    }

    // Get Methods

    fun get_Prev_Phone_Language(): String? {

        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences(SHAREDPREFRENCE_NAME, MODE_PRIVATE)

        return sharedPreferences.getString(KEY_prev_phone_lang, "en")
    }

    fun getnoAds(): Boolean {
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences(SHAREDPREFRENCE_NAME, MODE_PRIVATE)
        return sharedPreferences.getBoolean(REMOVE_AD, false);
    }

    /**
     * Re-reads the preferences on every access instead of caching, so it reflects a set_no_ads
     * call straight away.
     */
    val noAds: Boolean get() = getnoAds()

    fun set_no_ads(noAds: Boolean) {

        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences(SHAREDPREFRENCE_NAME, MODE_PRIVATE)

        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.putBoolean(REMOVE_AD, noAds)
        editor.apply()

    }

}
