/*
 * Gson parses the app-details JSON into this type. Frame, sticker and background data arrive as
 * category lists, and each category holds its own item list, which gives a two-level tree under
 * one root. Setters are private, so other classes can read values but not change them. Values stay
 * null when their key is missing.
 */
package com.raldera.offshore.tattoophotoframes.pkg_Model

import com.google.gson.annotations.SerializedName

class AppDetailsModel {
    @SerializedName("id")
    var id:String?= null
        private set

    @SerializedName("name")
    var name:String?= null
        private set

    /**
     * The JSON key is the Kotlin keyword package, so the property has a different name.
     */
    @SerializedName("package")
    private var app_package:String?= null

    @SerializedName("frame_category")
    var frame_category:String?= null
        private set

    @SerializedName("sticker_category")
    var sticker_category:String?= null
        private set

    @SerializedName("is_update")
    var is_update:String?= null
        private set

    @SerializedName("last_synced")
    var last_synced:String?= null
        private set

    @SerializedName("FramesCategory")
    var framesCategoryModels:ArrayList<FrameCategoryModel>?= null
        private set

    @SerializedName("StickersCategory")
    var stickersCategoryModels:ArrayList<StickerCategoryModel>?= null
        private set

    @SerializedName("BackgroundCategory")
    var backgroundsCategoryModels:ArrayList<BackgroundsCategoryModel>?= null
        private set


}
