/*
 * Gson target for a sticker reply: status, message, the last_synced value and the Stickers list,
 * each left null when its key is absent.
 */
package com.raldera.offshore.tattoophotoframes.pkg_Response

import com.google.gson.annotations.SerializedName
import com.raldera.offshore.tattoophotoframes.pkg_Model.StickerModels

class getStickersByCategoryResponse {
    @SerializedName("status")
    val status: String? = null

    @SerializedName("message")
    val message: String? = null

    @SerializedName("last_synced")
    val last_sync: String? = null

    @SerializedName("Stickers")
    val stickers: java.util.ArrayList<StickerModels>? = null

}
