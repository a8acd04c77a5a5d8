/*
 * Holds a JSON reply parsed by Gson: status, message and the AppDetail list; keys absent from the
 * reply leave their fields null.
 */
package com.raldera.offshore.tattoophotoframes.pkg_Response

import com.google.gson.annotations.SerializedName
import com.raldera.offshore.tattoophotoframes.pkg_Model.AppDetailsModel

class getFramesByPackageResponse {
    @SerializedName("status")
    val status: String? = null

    @SerializedName("message")
    val message: String? = null

    @SerializedName("AppDetail")
    val appDetailModels: ArrayList<AppDetailsModel>? = null

}
