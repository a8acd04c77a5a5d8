/*
 * Runs the launch screen. It obtains the required permissions, checks for a network and brings the
 * local database of frames, sticker categories and backgrounds up to date, then opens AdActivity.
 * With a network and no recorded sync, or with an empty frame or sticker catalogue,
 * getFramesByPackage fetches the whole catalogue. Otherwise getnewdata fetches changes since the
 * stored sync value, unless new downloads are still pending, in which case the app moves on at
 * once. Both fetches end in download_newframe, which starts the file downloads for the first
 * non-empty pending queue. Separately, a billing client reads owned in-app purchases into the
 * no-ads preference.
 */
package com.raldera.offshore.tattoophotoframes

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.downloader.OnDownloadListener
import com.downloader.OnProgressListener
import com.downloader.PRDownloader
import com.google.firebase.FirebaseApp
import com.raldera.offshore.tattoophotoframes.pkg_Model.AppDetailsModel
import com.raldera.offshore.tattoophotoframes.pkg_Model.BackgroundsCategoryModel
import com.raldera.offshore.tattoophotoframes.pkg_Model.BackgroundsModel
import com.raldera.offshore.tattoophotoframes.pkg_Model.FrameCategoryModel
import com.raldera.offshore.tattoophotoframes.pkg_Model.FramesModels
import com.raldera.offshore.tattoophotoframes.pkg_Model.StickerCategoryModel
import com.raldera.offshore.tattoophotoframes.pkg_Model.StickerModels
import com.raldera.offshore.tattoophotoframes.pkg_Response.getFramesByPackageResponse
import com.raldera.offshore.tattoophotoframes.pkg_Response.getnewdataResponse
import com.raldera.offshore.tattoophotoframes.pkg_api.ApiClient
import com.raldera.offshore.tattoophotoframes.pkg_api.ApiInterface
import com.raldera.offshore.tattoophotoframes.pkg_utility.API_RESPONSE200
import com.raldera.offshore.tattoophotoframes.pkg_utility.DatabaseHelperClass
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalMethodClass
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalSharedPreference
import com.raldera.offshore.tattoophotoframes.pkg_utility.PERMISSIONS
import com.raldera.offshore.tattoophotoframes.pkg_utility.REQUEST_CODE_GETPERMISSION
import com.zplesac.connectionbuddy.ConnectionBuddy
import com.zplesac.connectionbuddy.interfaces.NetworkRequestCheckListener

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements PurchasesUpdatedListener so that it can be passed as the listener when billingClient
 * is built in setupInappPurchase.
 */
class splash : AppCompatActivity() , PurchasesUpdatedListener {


    /**
     * Set to this in onCreate before hasPermissions and FirebaseApp use it.
     */
    internal lateinit var context: Context

    /**
     * Nullable, but assigned first thing in onCreate. Every later use asserts it with !!, and
     * onStop closes it.
     */
    internal var databaseHelper: DatabaseHelperClass? = null
    internal lateinit var globalSharedPreference: GlobalSharedPreference
    internal lateinit var globalMethodClass: GlobalMethodClass

    /**
     * These four lists are overwritten by each successful fetch. The category lists are taken from
     * the first entry of appDetailModels only.
     */
    internal lateinit var framesCategoryModels: ArrayList<FrameCategoryModel>
    internal lateinit var stickerCategoryModels: ArrayList<StickerCategoryModel>
    internal lateinit var backgroundsCategoryModels: ArrayList<BackgroundsCategoryModel>
    internal lateinit var appDetailModels: ArrayList<AppDetailsModel>

    /**
     * Assigned only inside the fetch callbacks. Reading them before a 200 response would throw
     * UninitializedPropertyAccessException.
     */
    internal lateinit var status: String
    internal lateinit var message: String
    internal lateinit var last_synced: String
    /**
     * Counts the downloads of the current batch that have completed or failed. Each get_pending_*
     * method resets it to 0. The percentage is count * 100 / rows using integer division, so 3 of
     * 8 gives 37.
     */
    internal var downloaded_stuff_count: Int = 0
    internal var downloaded_stuff_percent: Int = 0
    /**
     * HTTP status of the most recent catalogue response. Each fetch compares it with
     * API_RESPONSE200.
     */
    internal var responsecode: Int = 0

    /**
     * Any owned purchase whose skus contain this value switches the no-ads preference on.
     */
    var PRODUCT_ID = "remove_ad"

    /**
     * The helpers are built before any callback can use them. If a permission is missing,
     * process_downloading is started from onRequestPermissionsResult; otherwise it starts here.
     * setupInappPurchase runs in both cases.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // On a fresh start, super receives an empty Bundle instead of null.
        super.onCreate(savedInstanceState ?: Bundle())
        databaseHelper = DatabaseHelperClass(this)
        globalSharedPreference = GlobalSharedPreference(this)
        globalMethodClass = GlobalMethodClass(this)
        setContentView(R.layout.activity_splash)
        context = this

        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // Firebase is initialised explicitly with this context before any network work begins.
        FirebaseApp.initializeApp(context)

        if (!hasPermissions(context, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE_GETPERMISSION)
        } else {
            this.process_downloading()
        }

        setupInappPurchase()
    }

    /**
     * Returns true without checking when the API level is below 23 or either argument is null.
     * Otherwise it returns false at the first permission that is not granted, so one denied
     * permission out of three gives false.
     */
    fun hasPermissions(context: Context?, permissions: Array<String>?): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }


    /**
     * requestCode and grantResults are not inspected, so startup goes on whether the permissions
     * were granted or denied. Any exception thrown while starting is printed and swallowed.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        try {
            process_downloading()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Full catalogue fetch for this app's package name and the "android" platform. Every outcome
     * hides the loader and calls download_newframe: success, a non-success status, a non-200 code
     * or a failure. This keeps startup moving in each case.
     */
    fun getFramesByPackage() {
        globalMethodClass.showloader()
        val apiInterface: ApiInterface =
            ApiClient.client.create(ApiInterface::class.java)

        apiInterface.getFramesByPackage(
            getPackageName(), "android"
        ) .enqueue(object : Callback<getFramesByPackageResponse> {

            override fun onResponse(
                call: Call<getFramesByPackageResponse>,
                response: Response<getFramesByPackageResponse>
            ) {
                responsecode = response.code()
                if (responsecode == API_RESPONSE200) {
                    // The body and each field are asserted with !!. A 200 response missing any of
                    // them throws NullPointerException inside this callback.
                    status = response.body()!!.status!!
                    message = response.body()!!.message!!
                    // The status text is compared with the app's success string resource. Any
                    // other value skips all database writes.
                    if (status == getString(R.string.success)) {
                        appDetailModels = response.body()!!.appDetailModels!!
                        framesCategoryModels = appDetailModels.get(0).framesCategoryModels!!
                        stickerCategoryModels = appDetailModels.get(0).stickersCategoryModels!!
                        backgroundsCategoryModels = appDetailModels.get(0).backgroundsCategoryModels!!
                        last_synced = appDetailModels.get(0).last_synced!!
                        // Once stored, this sync value makes later launches with a non-empty
                        // catalogue use getnewdata instead of a full fetch.
                        globalSharedPreference.set_last_synced(last_synced)
                        globalSharedPreference.set_frames_category(appDetailModels.get(0).frame_category!!)
                        globalSharedPreference.set_sticker_category(appDetailModels.get(0).sticker_category!!)
                        // Each category row is inserted with "0" as its last argument, and then
                        // the frames nested in that category are inserted.
                        for (x in 0 until framesCategoryModels.size) {
                            databaseHelper!!.insertFramesCategory(
                                framesCategoryModels.get(x).id!!,
                                framesCategoryModels.get(x).name!!,
                                framesCategoryModels.get(x).photo_url!!,
                                framesCategoryModels.get(x).photo!!,
                                framesCategoryModels.get(x).dir_name!!,
                                framesCategoryModels.get(x).is_delete!!,
                                framesCategoryModels.get(x).display_order!!, "0"
                                )
                            // The nested frame list is asserted non-null, so a category without
                            // one throws.
                            val framesModels: ArrayList<FramesModels> =
                                framesCategoryModels.get(x).framesModels!!
                            for (y in 0 until framesModels.size) {
                                databaseHelper!!.insertFrames(
                                    framesModels.get(y).id!!,
                                    framesModels.get(y).category_id!!,
                                    framesModels.get(y).name!!,
                                    framesModels.get(y).photo!!,
                                    framesModels.get(y).is_delete!!,
                                    framesModels.get(y).display_order!!, "0"
                                )
                            }
                        }

                        // Background categories and their backgrounds are stored the same way as
                        // the frames. For backgrounds, update_bg_is_downloaded later writes "1"
                        // for the same id once its file arrives.
                        for (x in 0 until backgroundsCategoryModels.size) {
                            databaseHelper!!.insertBackgroundsCategory(
                                backgroundsCategoryModels.get(x).id!!,
                                backgroundsCategoryModels.get(x).name!!,
                                backgroundsCategoryModels.get(x).photo_url!!,
                                backgroundsCategoryModels.get(x).photo!!,
                                backgroundsCategoryModels.get(x).dir_name!!,
                                backgroundsCategoryModels.get(x).is_delete!!,
                                backgroundsCategoryModels.get(x).display_order!!, "0"
                            )

                            val backgroundsModels: ArrayList<BackgroundsModel> =
                                backgroundsCategoryModels.get(x).backgroundsModels!!
                            for (y in 0 until backgroundsModels.size) {
                                databaseHelper!!.insertBackgrounds(
                                    backgroundsModels.get(y).id!!, backgroundsModels.get(y).category_id!!, backgroundsModels.get(y)
                                        .name!!, backgroundsModels.get(y).photo!!,
                                    backgroundsModels.get(y).is_delete!!,
                                    backgroundsModels.get(y).display_order!!, "0"
                                )
                            }
                        }

                        // Only the sticker category rows are inserted here; the sticker lists
                        // inside them are not read in this fetch.
                        for (x in stickerCategoryModels.indices) {

                            databaseHelper!!.insertSticker_category(
                                stickerCategoryModels.get(x).id!!, stickerCategoryModels.get(x).name!!, stickerCategoryModels.get(x).photo!!, stickerCategoryModels.get(x).photo_url!!,
                                stickerCategoryModels.get(x).dir_name!!, stickerCategoryModels.get(x).is_delete!!,
                                stickerCategoryModels.get(x).display_order!!, "0"
                            )

                        }
                        // The loader is hidden before download_newframe, which shows its own
                        // download progress or leaves the screen.
                        globalMethodClass.hideloader()

                        download_newframe()


                    } else {
                        globalMethodClass.hideloader()
                        download_newframe()
                    }
                } else {
                    // Any other code, 204 (no data) included, goes on with what is pending.
                    globalMethodClass.hideloader()
                    download_newframe()
                }
            }

            override fun onFailure(call: Call<getFramesByPackageResponse>, t: Throwable) {
                globalMethodClass.hideloader()
                t.printStackTrace()
                download_newframe()
            }

        })
    }

    /**
     * Incremental fetch that passes the stored last-sync value. Entries flagged is_delete "1" have
     * their files and rows removed; all other entries are inserted. Every outcome ends in
     * download_newframe.
     */
    fun getnewdata() {
        globalMethodClass.showloader()
        val apiInterface: ApiInterface =
            ApiClient.client.create(ApiInterface::class.java)

        apiInterface.getnewdata(
            getPackageName(),globalSharedPreference.get_last_sync(), "android"
        ) .enqueue(object : Callback<getnewdataResponse> {

            override fun onResponse(
                call: Call<getnewdataResponse>,
                response: Response<getnewdataResponse>
            ) {
                responsecode = response.code()
                if (responsecode == API_RESPONSE200) {
                    status = response.body()!!.status!!
                    message = response.body()!!.message!!
                    if (status == getString(R.string.success)) {
                        appDetailModels = response.body()!!.appDetailModels!!
                         // This reads the same first entry as appDetailModels.get(0). Backgrounds
                         // are not read in this fetch.
                         framesCategoryModels = response.body()!!.appDetailModels!!.get(0).framesCategoryModels!!
                         stickerCategoryModels = appDetailModels.get(0).stickersCategoryModels!!
                        last_synced = appDetailModels.get(0).last_synced!!
                        globalSharedPreference.set_last_synced(last_synced)
                        globalSharedPreference.set_frames_category(appDetailModels.get(0).frame_category!!)
                        globalSharedPreference.set_sticker_category(appDetailModels.get(0).sticker_category!!)
                        for (x in 0 until framesCategoryModels.size) {
                            // equals is used here instead of !!, so a null is_delete takes the
                            // insert branch.
                            if (framesCategoryModels.get(x).is_delete.equals("1")) {
                                // The category's directory is removed from disk before its
                                // database row.
                                globalMethodClass.delete_frame_dir(
                                    framesCategoryModels.get(x).dir_name!!
                                )
                                databaseHelper!!.deleteFrameCategory(
                                    framesCategoryModels.get(x).id!!
                                )
                            } else {
                                databaseHelper!!.insertFramesCategory(
                                    framesCategoryModels.get(x).id!!,
                                    framesCategoryModels.get(x).name!!,
                                    framesCategoryModels.get(x).photo_url!!,
                                    framesCategoryModels.get(x).photo!!,
                                    framesCategoryModels.get(x).dir_name!!,
                                    framesCategoryModels.get(x).is_delete!!,
                                    framesCategoryModels.get(x).display_order!!, "0"
                                )

                                val framesModels: ArrayList<FramesModels> =
                                    framesCategoryModels.get(x).framesModels!!
                                // Frames inside a kept category are handled one by one: flagged
                                // ones are deleted and the rest are inserted.
                                for (y in 0 until framesModels.size) {
                                    if (framesModels.get(y)
                                            .is_delete!! == "1"
                                    ) {
                                        // The file is located by the parent category's dir_name
                                        // together with the frame's photo name.
                                        globalMethodClass.delete_frame(
                                            framesCategoryModels.get(x).dir_name!!,
                                            framesModels.get(y).photo!!
                                        )
                                        databaseHelper!!.delete_frame(
                                            framesModels.get(y).id!!
                                        )
                                    } else {
                                        databaseHelper!!.insertFrames(
                                            framesModels.get(y).id!!,
                                            framesModels.get(y).category_id!!,
                                            framesModels.get(y).name!!,
                                            framesModels.get(y).photo!!,
                                            framesModels.get(y).is_delete!!,
                                            framesModels.get(y).display_order!!, "0"
                                        )
                                    }
                                }
                            }
                        }



                        // A deleted sticker category loses its row, its directory and its category
                        // image. A kept category is inserted and its stickers are handled one by
                        // one.
                        for (x in stickerCategoryModels.indices) {
                            if (stickerCategoryModels.get(x).is_delete!! == "1") {
                                databaseHelper!!.delete_stickercat_Category(
                                    stickerCategoryModels.get(x).id!!
                                )
                                globalMethodClass.delete_sticker_cat(
                                    stickerCategoryModels.get(x).dir_name!!
                                )
                                globalMethodClass.delete_sticker_catimage(
                                    stickerCategoryModels.get(x).photo!!
                                )

                            } else {
                                databaseHelper!!.insertSticker_category(
                                    stickerCategoryModels.get(x).id!!, stickerCategoryModels.get(x).name!!, stickerCategoryModels.get(x).photo!!, stickerCategoryModels.get(x).photo_url!!,
                                    stickerCategoryModels.get(x).dir_name!!, stickerCategoryModels.get(x).is_delete!!,
                                    stickerCategoryModels.get(x).display_order!!, "0"
                                )
                                val stickersModels: ArrayList<StickerModels> =
                                    stickerCategoryModels.get(x).stickersModels!!
                                for (y in 0 until stickersModels.size) {
                                    if (stickersModels.get(y).is_delete!! == "1") {
                                        databaseHelper!!.delete_sticker(
                                            stickersModels.get(y)
                                                .id!!
                                        )
                                        // The sticker file is located by the parent category's
                                        // dir_name and the sticker's photo name.
                                        globalMethodClass.delete_sticker(
                                            stickerCategoryModels.get(x).dir_name!!,
                                            stickersModels.get(y)
                                                .photo!!
                                        )
                                    } else {
                                        databaseHelper!!.insert_stickers(
                                            stickersModels.get(y).id!!,
                                            stickersModels.get(y).name!!, stickersModels.get(y).category_id!!,
                                            stickersModels.get(y).photo!!,
                                            stickersModels.get(y).is_delete!!,
                                            stickersModels.get(y).display_order!!, "0"
                                        )
                                    }
                                }
                            }
                        }
                        // download_newframe runs whether or not the status was success. Any
                        // pending files from earlier runs are still fetched.
                        download_newframe()
                    } else {
                        download_newframe()
                    }
                    // On a 200 response, the loader is hidden only after download_newframe
                    // returns, that is, after downloads are queued or set_intent has run.
                    globalMethodClass.hideloader()
                } else {
                    // Any other code, 204 (no data) included, goes on with what is pending.
                    globalMethodClass.hideloader()
                    download_newframe()
                }
            }

            override fun onFailure(call: Call<getnewdataResponse>, t: Throwable) {
                globalMethodClass.hideloader()
                t.printStackTrace()
                download_newframe()
            }

        })


    }

    /**
     * Only one queue is handled per call, checked in the order frames, sticker categories,
     * backgrounds. For example, with 0 frames, 2 sticker categories and 5 backgrounds pending,
     * only the 2 sticker category files start. With all three queues empty, the app goes straight
     * to AdActivity.
     */
    fun download_newframe() {
        val pending_download_frame: Cursor =
            databaseHelper!!.get_pending_downloaded_frame()
        val pending_download_sticker_cat: Cursor =
            databaseHelper!!.get_pending_downloaded_stickercat()
        val pending_download_bgs: Cursor = databaseHelper!!.get_pending_downloaded_bg()

        if (pending_download_frame.count > 0) {
            get_pending_frames(pending_download_frame)
        } else if (pending_download_sticker_cat.count > 0) {
            get_pending_stickercat(pending_download_sticker_cat)
        } else if (pending_download_bgs.count > 0) {
            get_pending_bg(pending_download_bgs)
        } else {
            set_intent()
        }
        // All three cursors are closed here, including the one just passed to a get_pending_*
        // method.
        pending_download_frame.close()
        pending_download_sticker_cat.close()
        pending_download_bgs.close()
    }

    /**
     * Each pending frame row becomes one asynchronous download. The URL joins column 7, a base
     * path, with column 3, the file name. The file is saved under that name in the frame
     * directory. Progress and completion go to the listener objects, which receive this activity,
     * the cursor and the row id.
     */
    fun get_pending_frames(cursor: Cursor) {
        downloaded_stuff_count = 0
        if (cursor.count >= 0) {
            globalMethodClass.show_download_progress(getString(R.string.downloading_framedata))
        }
        while (cursor.moveToNext()) {
            // Column 0 holds the row id. A non-numeric value throws NumberFormatException.
            val download_id = cursor.getString(0).toInt()
            // For example, base "frames/" and file "a.png" give "frames/a.png".
            val downloading_url = cursor.getString(7) + cursor.getString(3)
            PRDownloader.download(
                downloading_url,
                globalMethodClass.get_frame_dir(),
                cursor.getString(3)
            )
                .build()
                .setOnProgressListener(GetPendingFramesProgressListener)
                .start(PendingFramesDownloadListener(this, cursor, download_id))
        }
        // The cursor is closed once every download has been queued, not when they finish.
        cursor.close()
    }

    /**
     * Sticker category rows use a different layout: the id is in column 1 and the URL is column 4
     * followed by column 3. Files go to the sticker category directory.
     */
    fun get_pending_stickercat(cursor: Cursor) {
        downloaded_stuff_count = 0
        if (cursor.count >= 0) {
            globalMethodClass.show_download_progress(getString(R.string.downloading_stickerdata))
        }

        while (cursor.moveToNext()) {
            val download_id = cursor.getString(1).toInt()
            val downloading_url = cursor.getString(4) + cursor.getString(3)
            PRDownloader.download(
                downloading_url,
                globalMethodClass.get_stickercat_dir(),
                cursor.getString(3)
            )
                .build()
                .setOnProgressListener(PendingStickercatProgressListener)
                .start(PendingStickercatDownloadListener(this, cursor, download_id))
        }
        cursor.close()
    }

    /**
     * Background rows use the same column layout as frames. The callbacks are written inline
     * rather than as separate listener classes.
     */
    fun get_pending_bg(cursor: Cursor) {
        downloaded_stuff_count = 0
        if (cursor.count >= 0) {
            globalMethodClass.show_download_progress(getString(R.string.downloading_bgdata))
        }
        while (cursor.moveToNext()) {
            val download_id = cursor.getString(0).toInt()
            val downloading_url = cursor.getString(7) + cursor.getString(3)
            PRDownloader.download(
                downloading_url,
                globalMethodClass.get_bg_dir(),
                cursor.getString(3)
            )
                .build()
                .setOnProgressListener(GetPendingBgProgressListener)
                .start(object : OnDownloadListener {
                    // A completed file raises the count and the progress bar, and marks its row
                    // downloaded with "1". When the count reaches the row total, the app moves on.
                    // With 4 rows, the fourth callback reaches 100 percent and calls set_intent.
                    override fun onDownloadComplete() {
                        Log.d(this@splash.localClassName,"download_id->$download_id")
                        downloaded_stuff_count++
                        val percentage = downloaded_stuff_count * 100 / cursor.count
                        downloaded_stuff_percent = percentage
                        globalMethodClass.set_progress(percentage)

                        databaseHelper!!.update_bg_is_downloaded(download_id.toString(), "1")
                        if (downloaded_stuff_count == cursor.count) {
                            set_intent()
                        }
                    }

                    // A failed file still counts toward the progress percentage, but its row is
                    // not updated and this callback does not call set_intent.
                    override fun onError(error: com.downloader.Error) {
                        downloaded_stuff_count++
                        val percentage = downloaded_stuff_count * 100 / cursor.count
                        downloaded_stuff_percent = percentage
                        globalMethodClass.set_progress(percentage)
                    }
                })
        }
        cursor.close()
    }

    /**
     * finish only schedules this activity's destruction, so the startActivity call that follows
     * still runs from it.
     */
    fun set_intent() {
        finish()
        startActivity(Intent(this@splash, AdActivity::class.java))
    }

    /**
     * The database helper is closed every time the activity stops.
     */
    override fun onStop() {
        databaseHelper!!.close()
        super.onStop()
    }

    /**
     * ConnectionBuddy answers asynchronously. With a network, the choice depends on the catalogue
     * counts, the stored sync value and the pending queues. Without one, the app goes on only if
     * something is still pending; otherwise it shows a message.
     */
    fun process_downloading() {
        ConnectionBuddy.getInstance().hasNetworkConnection(object : NetworkRequestCheckListener {
            override fun onResponseObtained() {
                // Both counts must be positive. For example, 3 frame categories and 0 sticker
                // categories lead to a full fetch.
                if (databaseHelper!!.frames_category_count() > 0 && databaseHelper!!.stickercat_count() > 0) {
                    // "0" or an empty value means no sync has been recorded yet.
                    if (globalSharedPreference.get_last_sync() == "0" || globalSharedPreference.get_last_sync() == "") {
                        getFramesByPackage()
                    } else {

                        val pending_new_downloaded_frame: Cursor =
                            databaseHelper!!.get_pending_newdownloaded_frame()
                        val pending_new_downloaded_frame_item: Cursor =
                            databaseHelper!!.get_pending_newdownloaded_frame_item()
                        val pending_new_downloaded_sticker_cat: Cursor =
                            databaseHelper!!.get_pending_newdownloaded_stickercat()
                        val pending_new_download_bgs: Cursor =
                            databaseHelper!!.get_pending_newdownloaded_bg()

                        // If any new item is still waiting for its file, the app skips this
                        // launch's sync and goes straight on.
                        if (pending_new_downloaded_frame.count > 0 ||
                            pending_new_downloaded_frame_item.count > 0 ||
                            pending_new_downloaded_sticker_cat.count > 0 ||
                            pending_new_download_bgs.count > 0) {
                            set_intent()
                        }else{
                            getnewdata()
                        }
                        pending_new_downloaded_frame.close()
                        pending_new_downloaded_frame_item.close()
                        pending_new_downloaded_sticker_cat.close()
                        pending_new_download_bgs.close()



                    }
                } else {
                    getFramesByPackage()
                }
            }

            // Without a network, the five pending queries decide. Any pending row moves the app
            // on; otherwise the no-network dialog is shown.
            override fun onNoResponse() {
                val pending_download_frame_cat: Cursor =
                    databaseHelper!!.get_pending_downloaded_frame()
                val pending_download_fram_item: Cursor =
                    databaseHelper!!.get_pending_downloaded_frame_item()
                val pending_download_sticker_cat: Cursor =
                    databaseHelper!!.get_pending_downloaded_stickercat()
                val pending_download_sticker_item: Cursor =
                    databaseHelper!!.get_pending_downloaded_sticker()
                val pending_download_bgs_cat: Cursor =
                    databaseHelper!!.get_pending_downloaded_bg()

                if (pending_download_frame_cat.count > 0 ||
                    pending_download_fram_item.count > 0 ||
                    pending_download_sticker_cat.count > 0 ||
                    pending_download_sticker_item.count > 0 ||
                    pending_download_bgs_cat.count > 0) {
                    set_intent()
                } else {
                    val dialog = AlertDialog.Builder(this@splash).create()
                    dialog.setTitle(getString(R.string.app_name))
                    dialog.setMessage(getString(R.string.no_network))

                    // The Ok button only dismisses the dialog, so the splash screen stays open
                    // afterwards.
                    dialog.setButton("Ok", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            dialog.dismiss()

                        }
                    })

                    // The dialog cannot be closed with the back button or by touching outside it.
                    dialog.setCancelable(false)
                    dialog.show()
                }
                pending_download_frame_cat.close()
                pending_download_fram_item.close()
                pending_download_sticker_cat.close()
                pending_download_sticker_item.close()
                pending_download_bgs_cat.close()
            }
        })
    }

    /**
     * Assigned in setupInappPurchase, which onCreate always calls.
     */
    lateinit var billingClient: BillingClient

    /**
     * The connection starts asynchronously, so the no-ads flag may be written after startup has
     * already moved on.
     */
    fun setupInappPurchase() {
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this)
            .build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Any result code other than OK leaves the no-ads preference untouched.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // This is a synchronous query of owned in-app purchases, made inside the setup
                    // callback.
                    val queryPurchases = billingClient.queryPurchases("inapp")
                    val purchaseList: List<Purchase>? = queryPurchases.purchasesList

                    if (purchaseList != null && purchaseList.size > 0) { //User has purchases
                        for (i in  purchaseList.indices) {

                            // The flag is only ever set to true in this loop. If no purchase
                            // contains PRODUCT_ID, nothing is written, so an earlier true value
                            // stays.
                            if (purchaseList.get(i).skus.contains(PRODUCT_ID))
                                globalSharedPreference.set_no_ads(true)
                        }
                    } else {
                        // A null or empty purchase list resets the flag to false.
                        globalSharedPreference.set_no_ads(false)
                    }
                }
            }

            // A lost connection is ignored and no reconnect is attempted.
            override fun onBillingServiceDisconnected() {

            }

        })



    }

    /**
     * Purchase updates are ignored here. The no-ads flag changes only through the query in
     * setupInappPurchase.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {

    }


}
