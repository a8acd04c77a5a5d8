/*
 * Gson maps a single frame from a category's Frames list here. Every field, including category_id
 * and display_order, is a nullable string whose setter is private to the class.
 */
package com.raldera.offshore.tattoophotoframes.pkg_Model

import com.google.gson.annotations.SerializedName

class FramesModels {
    @SerializedName("id")
    var id:String?= null
        private set
    @SerializedName("category_id")
    var category_id:String?= null
        private set
    @SerializedName("name")
    var name:String?= null
        private set
    @SerializedName("photo")
    var photo:String?= null
        private set
    @SerializedName("display_order")
    var display_order:String?= null
        private set
    @SerializedName("is_delete")
    var is_delete:String?= null
        private set
}
