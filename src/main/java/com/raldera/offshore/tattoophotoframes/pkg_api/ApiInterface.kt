package com.raldera.offshore.tattoophotoframes.pkg_api

import com.raldera.offshore.tattoophotoframes.pkg_Response.getFramesByPackageResponse
import com.raldera.offshore.tattoophotoframes.pkg_Response.getStickersByCategoryResponse
import com.raldera.offshore.tattoophotoframes.pkg_Response.getnewdataResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ApiInterface {

    @FormUrlEncoded
    @POST("getFramesByPackage")
    fun getFramesByPackage(
        @Field("package") package_name: String,
        @Field("device_type") device_type: String
    ): Call<getFramesByPackageResponse>

    @FormUrlEncoded
    @POST("getnewdata")
    fun getnewdata(
        @Field("package") package_name: String,
        @Field("last_synced") last_synced: String?,
        @Field("device_type") device_type: String
    ): Call<getnewdataResponse>

    @FormUrlEncoded
    @POST("getStickersByCategory")
    fun getStickersByCategory(
        @Field("category_id") category_id: String
    ): Call<getStickersByCategoryResponse?>
}
