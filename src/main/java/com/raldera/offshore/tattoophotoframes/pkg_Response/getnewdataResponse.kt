/*
 * Gson target for a reply with status, message and the AppDetail list, plus frame_category and
 * sticker_category kept as raw strings; any key absent from the JSON stays null.
 */
package com.raldera.offshore.tattoophotoframes.pkg_Response

import com.google.gson.annotations.SerializedName
import com.raldera.offshore.tattoophotoframes.pkg_Model.AppDetailsModel

class getnewdataResponse {
    @SerializedName("message")
    val message: String? = null

    @SerializedName("status")
    val status: String? = null

    @SerializedName("AppDetail")
    val appDetailModels: ArrayList<AppDetailsModel>? = null

    @SerializedName("frame_category")
    val frame_category: String? = null

    @SerializedName("sticker_category")
    val sticker_category: String? = null
}
