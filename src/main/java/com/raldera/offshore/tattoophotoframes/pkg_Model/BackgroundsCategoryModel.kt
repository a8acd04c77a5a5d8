/*
 * Gson maps one background category here from a BackgroundCategory entry. It holds strings such as
 * dir_name, photo and photo_url, plus the category's own Backgrounds list of BackgroundsModel
 * items. Values are read-only outside the class and null when absent.
 */
package com.raldera.offshore.tattoophotoframes.pkg_Model

import com.google.gson.annotations.SerializedName

class BackgroundsCategoryModel {
    @SerializedName("id")
    var id:String?= null
        private set

    @SerializedName("name")
    var name:String?= null
        private set

    @SerializedName("dir_name")
    var dir_name:String?= null
        private set

    @SerializedName("is_delete")
    var is_delete:String?= null
        private set

    @SerializedName("display_order")
    var display_order:String?= null
        private set

    @SerializedName("photo")
    var photo:String?= null
        private set

    @SerializedName("photo_url")
    var photo_url:String?= null
        private set

    @SerializedName("Backgrounds")
    var backgroundsModels:ArrayList<BackgroundsModel>?= null
        private set
}
