/*
 * Gathers app-wide top-level values: a service base address, storage names, activity request
 * codes, requested permissions, the effect drawable list, directory names, status numbers and
 * preference keys. Nothing here is computed, and other code reads these directly.
 * GlobalSharedPreference depends on SHAREDPREFRENCE_NAME, REMOVE_AD, FRAMEDATA_LASTSYNC and the
 * two language keys.
 */
package com.raldera.offshore.tattoophotoframes.pkg_utility

import android.Manifest
import com.raldera.offshore.tattoophotoframes.R

/**
 * Ends with a slash so relative endpoint paths can be appended directly.
 */
const val BASE_URL = "https://apps.example/App_API/services_1.1/"

/**
 * Renaming this or SHAREDPREFRENCE_NAME makes later runs open a different store, and data saved
 * under the old name is no longer read.
 */
const val DATABASE_NAME = "DB_WEDDING"
const val DATABASE_VERSION = 1
const val DIRECTORY_ROOT = "ROOT_DIRECTORY"
const val SHAREDPREFRENCE_NAME = "SP_WEDDING"

/**
 * Request codes run from 1001 to 1009 with no repeats, so a result callback can tell which request
 * returned. A new code should take an unused value.
 */
const val REQUEST_CODE_GETPERMISSION = 1001
const val REQUEST_CODE_EditImage = 1002
const val PICK_IMAGE_SELECT = 1003
const val REQUEST_CODE_SELCECT_FRAME = 1004
const val REQUEST_CODE_SELCECT_STICKER = 1005
const val REQUEST_CODE_REMOVEBG = 1006
const val REQUEST_CODE_CHANGEBG = 1007
const val REQUEST_CODE_SKIPBG = 1008
const val REQUEST_CODE_SELCECT_BG = 1009

/**
 * When this array is passed as one permission request, the grant results come back in this same
 * order of three.
 */
val PERMISSIONS = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE,
    Manifest.permission.CAMERA
)

/**
 * Holds 88 drawable ids, and index i maps to brokenli8_(i+1). Because it is a var, any code can
 * swap in a whole new array.
 */
var effect = intArrayOf(
    R.drawable.brokenli8_1, R.drawable.brokenli8_2, R.drawable.brokenli8_3,
    R.drawable.brokenli8_4, R.drawable.brokenli8_5,
    R.drawable.brokenli8_6, R.drawable.brokenli8_7, R.drawable.brokenli8_8,
    R.drawable.brokenli8_9, R.drawable.brokenli8_10,
    R.drawable.brokenli8_11, R.drawable.brokenli8_12, R.drawable.brokenli8_13,
    R.drawable.brokenli8_14, R.drawable.brokenli8_15,
    R.drawable.brokenli8_16, R.drawable.brokenli8_17, R.drawable.brokenli8_18,
    R.drawable.brokenli8_19, R.drawable.brokenli8_20,
    R.drawable.brokenli8_21, R.drawable.brokenli8_22, R.drawable.brokenli8_23,
    R.drawable.brokenli8_24, R.drawable.brokenli8_25,
    R.drawable.brokenli8_26, R.drawable.brokenli8_27, R.drawable.brokenli8_28,
    R.drawable.brokenli8_29, R.drawable.brokenli8_30,
    R.drawable.brokenli8_31, R.drawable.brokenli8_32, R.drawable.brokenli8_33,
    R.drawable.brokenli8_34, R.drawable.brokenli8_35,
    R.drawable.brokenli8_36, R.drawable.brokenli8_37, R.drawable.brokenli8_38,
    R.drawable.brokenli8_39, R.drawable.brokenli8_40,
    R.drawable.brokenli8_41, R.drawable.brokenli8_42, R.drawable.brokenli8_43,
    R.drawable.brokenli8_44, R.drawable.brokenli8_45,
    R.drawable.brokenli8_46, R.drawable.brokenli8_47, R.drawable.brokenli8_48,
    R.drawable.brokenli8_49, R.drawable.brokenli8_50,
    R.drawable.brokenli8_51, R.drawable.brokenli8_52, R.drawable.brokenli8_53,
    R.drawable.brokenli8_54, R.drawable.brokenli8_55,
    R.drawable.brokenli8_56, R.drawable.brokenli8_57, R.drawable.brokenli8_58,
    R.drawable.brokenli8_59, R.drawable.brokenli8_60,
    R.drawable.brokenli8_61, R.drawable.brokenli8_62, R.drawable.brokenli8_63,
    R.drawable.brokenli8_64, R.drawable.brokenli8_65,
    R.drawable.brokenli8_66, R.drawable.brokenli8_67, R.drawable.brokenli8_68,
    R.drawable.brokenli8_69, R.drawable.brokenli8_70,
    R.drawable.brokenli8_71, R.drawable.brokenli8_72, R.drawable.brokenli8_73,
    R.drawable.brokenli8_74, R.drawable.brokenli8_75,
    R.drawable.brokenli8_76, R.drawable.brokenli8_77, R.drawable.brokenli8_78,
    R.drawable.brokenli8_79, R.drawable.brokenli8_80,
    R.drawable.brokenli8_81, R.drawable.brokenli8_82, R.drawable.brokenli8_83,
    R.drawable.brokenli8_84, R.drawable.brokenli8_85,
    R.drawable.brokenli8_86, R.drawable.brokenli8_87, R.drawable.brokenli8_88
)

/**
 * These are plain directory names, not paths; whatever code joins them to a parent folder decides
 * where they live.
 */
const val DIRECTORY_SAVED = "SAVED_DIRECTORY"
const val DIRECTORY_FRAMES = "FRAMES_DATA"
const val DIRECTORY_STICKER = "STICKER_DATA"
const val DIRECTORY_STICKER_CAT = "STICKER_CAT_DATA"
const val DIRECTORY_BACKGROUNDS = "BACKGROUNDS_DATA"


/**
 * These are numeric HTTP status values that response codes are compared against.
 */
const val API_RESPONSE200 = 200
const val API_RESPONSE204 = 204
const val API_RESPONSE404 = 204
const val API_RESPONSE406 = 206

/**
 * This is the preference key for the boolean ad-removal flag read by getnoAds and written by
 * set_no_ads.
 */
const val REMOVE_AD = "remove_ad"

/**
 * These two keys are var rather than const, so reassigning one changes which preference entry
 * GlobalSharedPreference reads and writes from then on.
 */
var KEY_language: String = "language"
var KEY_prev_phone_lang: String = "prev_phone_lang"
const val FRAMEDATA_CAT_ID = "category_id"
const val FRAMEDATA_PHOTO_URL = "frame_photo_url"
/**
 * This is also the preference key under which GlobalSharedPreference stores the last-sync string.
 */
const val FRAMEDATA_LASTSYNC = "last_synced"
const val TOTAL_EFFECTS = 17
