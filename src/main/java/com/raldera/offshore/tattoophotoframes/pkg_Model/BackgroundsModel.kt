/*
 * Gson maps one background item from a category's Backgrounds list here. category_id is a string
 * like the other fields, so matching it to a category's id needs a string comparison.
 */
package com.raldera.offshore.tattoophotoframes.pkg_Model

import com.google.gson.annotations.SerializedName

class BackgroundsModel {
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
