/*
 * Gson parses one frame category from the FramesCategory list into this type. Besides name,
 * dir_name, photo and photo_url, it holds its own Frames array as FramesModels. display_order and
 * is_delete arrive as strings, so sorting or filtering must convert them first.
 */
package com.raldera.offshore.tattoophotoframes.pkg_Model

import com.google.gson.annotations.SerializedName

class FrameCategoryModel {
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

    @SerializedName("Frames")
    var framesModels:ArrayList<FramesModels>?= null
        private set
}
