package com.raldera.offshore.tattoophotoframes

import android.database.Cursor
import android.graphics.Typeface
import android.util.LruCache
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.downloader.PRDownloader
import com.raldera.offshore.tattoophotoframes.pkg_Model.StickerStuffModel
import com.raldera.offshore.tattoophotoframes.pkg_Response.getStickersByCategoryResponse
import com.raldera.offshore.tattoophotoframes.pkg_adapter.AdapterSticker
import com.raldera.offshore.tattoophotoframes.pkg_adapter.AdapterTypeface
import com.raldera.offshore.tattoophotoframes.pkg_api.ApiClient
import com.raldera.offshore.tattoophotoframes.pkg_api.ApiInterface
import com.raldera.offshore.tattoophotoframes.pkg_stickerview.StickerView
import com.raldera.offshore.tattoophotoframes.pkg_stickerview.TextSticker
import com.raldera.offshore.tattoophotoframes.pkg_utility.DatabaseHelperClass
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalMethodClass
import com.raldera.offshore.tattoophotoframes.pkg_utility.RecyclerItemClickListener
import java.io.File
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity() {

    lateinit var databaseHelperClass: DatabaseHelperClass
    private var isfinish: Boolean = false


    lateinit var globalMethodClass: GlobalMethodClass


    private var stickerStuffModels: ArrayList<StickerStuffModel> = ArrayList()

    lateinit var fonttypeface_name: Array<String>
    lateinit var fontTypeface_adapter: AdapterTypeface
    private var downloaded_stuff_count = 0

    var status: String = ""
    var message: String = ""





    lateinit var textSticker: TextSticker


    lateinit var mCache: LruCache<String, Typeface>




    fun set_textsticker() {
        fonttypeface_name = resources.getStringArray(R.array.font_name)
        // LruCache counts each entry as 1 by default, so a capacity equal to the number of font
        // types lets every typeface stay cached without eviction.
        mCache = LruCache(resources.getStringArray(R.array.font_type).size)
        fontTypeface_adapter = AdapterTypeface(this, fonttypeface_name)


        val height = resources.displayMetrics.heightPixels
        // The text-sticker panel takes half the screen height.
        findViewById<RelativeLayout>(R.id.rl_textsticker_layout).layoutParams.height = height / 2
        findViewById<RelativeLayout>(R.id.rl_textsticker_layout).layoutParams.width =
            ViewGroup.LayoutParams.MATCH_PARENT
        findViewById<RelativeLayout>(R.id.rl_textsticker_layout).requestLayout()


        val llm = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_typeface).layoutManager = llm
        findViewById<RecyclerView>(R.id.rv_typeface).adapter = fontTypeface_adapter




        findViewById<ImageView>(R.id.imageview_donetext).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                globalMethodClass.hideKeyboard(this@MainActivity)
                textSticker.setText(findViewById<EditText>(R.id.et_text).text.toString())
                textSticker.setTextColor(findViewById<EditText>(R.id.et_text).currentTextColor)
                textSticker.setTypeface(findViewById<EditText>(R.id.et_text).typeface)
                // The maximum size is set before resizeText so the resize uses the EditText's
                // current size as its cap.
                textSticker.setMaxTextSize(findViewById<EditText>(R.id.et_text).textSize)
                textSticker.resizeText()
                // The StickerView is redrawn so the updated sticker appears at once.
                findViewById<StickerView>(R.id.stickerview_frame).invalidate()
                val textlayout = findViewById<RelativeLayout>(R.id.rl_textsticker_layout)
                textlayout.visibility = View.GONE
            }
        })

        findViewById<View>(R.id.toolbar_font).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // The button toggles the typeface list between visible and hidden.
                if (findViewById<RecyclerView>(R.id.rv_typeface).visibility == View.VISIBLE) {
                    View_fadout(findViewById<RecyclerView>(R.id.rv_typeface))
                } else {
                    View_fadin(findViewById<RecyclerView>(R.id.rv_typeface))
                }

            }
        })


        findViewById<RecyclerView>(R.id.rv_typeface).addOnItemTouchListener(
            RecyclerItemClickListener(this,
                findViewById<RecyclerView>(R.id.rv_typeface),
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        // The picked typeface is applied to the EditText, and it reaches the
                        // sticker only when done is tapped.
                        setTface(position, findViewById(R.id.et_text))
                        View_fadout(findViewById<RecyclerView>(R.id.rv_typeface))
                    }
                }))

        findViewById<View>(R.id.toolbar_fontcolor).setOnClickListener(FontColorClickListener(this))
    }

    override fun onStart() {
        super.onStart()
        isfinish = false
    }

    override fun onStop() {
        // The flag is set before the database is closed, and onStart clears it again when the
        // activity returns.
        isfinish = true
        databaseHelperClass.close()
        super.onStop()
    }

    /*
     * Load the stickers of a category from the local database
     **/

    fun get_stickersby_cat(sticker_cat_id: String) {
        val sd = databaseHelperClass.get_pending_downloaded_sticker(sticker_cat_id)
        val sticker_cur = databaseHelperClass.get_downloaded_stickersby_id(sticker_cat_id)

        // With neither pending nor downloaded stickers, the download prompt replaces the sticker
        // list.
        if (sd.count == 0 && sticker_cur.count == 0) {
            findViewById<TextView>(R.id.textView_download_sticker).visibility =
                View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_sticker).visibility = View.GONE
        } else {
            // Pending downloads take priority, so already downloaded stickers are shown only when
            // nothing is pending.
            if (sd.count > 0) {
                get_pending_sticker(sd, sticker_cat_id)
            } else if (sticker_cur.count > 0) {
                set_downloadedsticketr(sticker_cat_id)
            }
        }


        // Both cursors are closed whichever branch ran.
        sd.close()
        sticker_cur.close()

    }

    /*
     * Set Downloaded sticker
     **/
    fun set_downloadedsticketr(sticker_cat_id: String) {
        val sticker_cur = databaseHelperClass.getstickerstuffby_catid(sticker_cat_id)
        try {

            // Cleared first so the list holds only this category's stickers.
            stickerStuffModels.clear()
            if (sticker_cur.count > 0) {
                findViewById<TextView>(R.id.textView_download_sticker).visibility =
                    View.GONE
                findViewById<RecyclerView>(R.id.rv_sticker).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.textView_download_sticker).visibility =
                    View.VISIBLE
                findViewById<RecyclerView>(R.id.rv_sticker).visibility = View.GONE
            }
            while (sticker_cur.moveToNext()) {
                // Column indexes 1, 3 and 8 depend on the column order of
                // getstickerstuffby_catid's query, so changing that query shifts these values.
                stickerStuffModels.add(
                    StickerStuffModel(
                        sticker_cur.getString(1),
                        sticker_cur.getString(3),
                        sticker_cur.getString(8)


                    )
                )

            }


            val adapter = AdapterSticker(this, stickerStuffModels)


            findViewById<RecyclerView>(R.id.rv_sticker).adapter = adapter
            adapter.notifyDataSetChanged()


        } catch (e: Exception) {

            // Any failure is only logged, leaving the visibility set above unchanged.
            e.printStackTrace()
        }

    }

    /*
     * Get stickers by category
     * * */

    fun getStickersByCategory(sticker_cat_id: String, sticker_cat_name: String) {
        // Throws NullPointerException if ApiClient returns no client.
        val apiInterface: ApiInterface? = ApiClient.getClient()!!.create(ApiInterface::class.java)
        val call: Call<getStickersByCategoryResponse?>? =
            apiInterface!!.getStickersByCategory(sticker_cat_id)
        call!!.enqueue(object : Callback<getStickersByCategoryResponse?> {
            override fun onResponse(
                call: Call<getStickersByCategoryResponse?>,
                response: Response<getStickersByCategoryResponse?>
            ) {
                responsecode = response.code()
                // Only a 200 response with the success status writes stickers to the database and
                // starts downloads.
                if (responsecode == 200) {

                    // On a 200 response, a missing body, status or message throws
                    // NullPointerException here.
                    status = response.body()!!.getStatus()!!
                    message = response.body()!!.getMessage()!!

                    if (status == getString(R.string.success)) {
                        stickersModels = response.body()!!.getStickers()!!
                        last_synced = response.body()!!.getLast_sync()!!
                        globalSharedPreference.set_last_synced(last_synced)


                        // The pending cursor is passed to get_pending_sticker, which closes it.
                        val sticker_cur: Cursor = databaseHelperClass.get_pending_downloaded_sticker(
                            sticker_cat_id
                        )

                        if (stickersModels.size > 0) {
                            val stuffSize = stickersModels.size
                            for (i in 0 until stuffSize) {
                                //adding stickers to the database
                                databaseHelperClass.insert_stickers(
                                    stickersModels.get(i).id!!,
                                    stickersModels.get(i).name!!,
                                    stickersModels.get(i).category_id!!,
                                    stickersModels.get(i).photo!!,
                                    stickersModels.get(i).is_delete()!!,
                                    stickersModels.get(i).display_order!!,
                                    "0"
                                )
                            }
                        }
                        get_pending_sticker(sticker_cur, sticker_cat_id)

                        globalMethodClass.hideloader()

                    }
                } else if (responsecode == 204) {
                    globalMethodClass.hideloader()


                } else if (responsecode == 404) {
                    globalMethodClass.hideloader()


                } else if (responsecode == 406) {
                    globalMethodClass.hideloader()
                }
            }

            override fun onFailure(call: Call<getStickersByCategoryResponse?>, t: Throwable) {
                globalMethodClass.hideloader()

                t.printStackTrace()
            }
        })
    }


    /*
     * Get pending stuff
     * */


    fun get_pending_sticker(cursor: Cursor, sticker_cat_id: String) {

        // Reset before queuing so the completed-download count for this batch starts from zero.
        downloaded_stuff_count = 0
        if (cursor.count >= 0) {
            globalMethodClass.show_download_progress(getString(R.string.downloading_stickerdata)) // show download progress
        }

        while (cursor.moveToNext()) {
            // Column 0 must hold an integer string, otherwise toInt throws NumberFormatException
            // and the remaining rows are not queued.
            val current_sticker_id = cursor.getString(0).toInt()
            // The URL is column 7 followed by column 3, and column 3 is also the saved file name,
            // so the file on disk keeps the remote name.
            val fullsticker_url = cursor.getString(7) + cursor.getString(3)


            // Downloads run asynchronously, so the loop queues one per row without waiting, and
            // completions may arrive in any order.
            PRDownloader.download(
                fullsticker_url,
                globalMethodClass.get_stickercat_dir().toString() + File.separator + cursor.getString(8),
                cursor.getString(3)
            )
                .build()
                .setOnProgressListener(StickerProgressListener)
                .start(
                    StickerDownloadListener(
                        this,
                        cursor,
                        current_sticker_id,
                        sticker_cat_id
                    )
                )
        }
        // The caller's cursor is closed here once every download has been queued, so callers must
        // not read it after this returns.
        cursor.close()

    }


}
