/*
 * Keeps a local SQLite catalogue of frames, backgrounds and stickers, each grouped under a
 * category table, with every row keyed by a text id and carrying is_delete and is_download flags
 * stored as the text '0' or '1'. The insert methods act as upserts: they count rows that already
 * have the id, then update those rows or insert a new one. The pending and downloaded queries
 * split rows on is_download, and the update_*_is_downloaded methods move a row from one set to the
 * other. Query methods return open cursors that the caller must close, while the count methods
 * close their own cursors. Deleting a category also removes every child row that points at it.
 */
package com.raldera.offshore.tattoophotoframes.pkg_utility

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * SQLiteOpenHelper opens the database lazily on the first readableDatabase or writableDatabase
 * access. The name and version constants passed here decide which file is used and whether
 * onCreate or onUpgrade runs.
 */
class DatabaseHelperClass(internal var context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION)
{
    /**
     * onCreate runs only when the database file is first created, so a version rise leaves the
     * existing tables and rows exactly as they are.
     */
    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase, oldVersion: Int, newVersion: Int)
    {

    }

    /**
     * Returns frames not yet downloaded, joined to their category to supply photo_url and
     * dir_name. Because the join is a LEFT JOIN, a frame whose category row is missing is still
     * returned, with null in frame_photo_url and directory_name. Callers read the columns by the
     * aliases set here.
     */
    fun get_pending_downloaded_frame(): Cursor
    {
        // display_order is a TEXT column, so ORDER BY compares text rather than numbers: "10"
        // sorts before "9". Likewise, only a stored value of exactly "0" matches the filter.
        val query = "SELECT $TABLE_Frames.${KEY_id}" +
                " AS frame_id, $TABLE_Frames.${KEY_category_id} " +
                "AS frame_category_id, $TABLE_Frames.${KEY_name} " +
                "AS frame_name, $TABLE_Frames.${KEY_photo} " +
                "AS frame_photo, $TABLE_Frames.${KEY_is_delete} " +
                "AS frame_is_delete, $TABLE_Frames.${KEY_display_order} " +
                "AS frame_display_order, $TABLE_Frames.${KEY_is_download}" +
                " AS frame_is_download,$TABLE_Frames_Category.${KEY_framecat_photo_url} " +
                "AS frame_photo_url,$TABLE_Frames_Category.${KEY_framecat_dir_name} " +
                "AS directory_name " +
                " FROM $TABLE_Frames AS $TABLE_Frames " +
                "LEFT JOIN $TABLE_Frames_Category AS $TABLE_Frames_Category ON $TABLE_Frames_Category.${KEY_framecat_id} = $TABLE_Frames.${KEY_category_id} " +
                "WHERE $TABLE_Frames.${KEY_is_download} = '0' " +
                "ORDER BY $TABLE_Frames.${KEY_display_order} ASC"

        // The cursor stays open after return, and the caller must close it.
        return readableDatabase.rawQuery(query, null)
    }

    /**
     * Returns the frame row with the lowest auto_id, which is the oldest row still present,
     * whatever its download or delete flags are. The cursor is empty when the table has no rows.
     */
    fun getFirstframe(): Cursor
    {
        val query = "SELECT * FROM " + TABLE_Frames + " ORDER BY " + KEY_auto_id+" ASC" + " LIMIT 1"

        return this@DatabaseHelperClass.readableDatabase.rawQuery(query, null)
    }

    /**
     * Mirrors get_pending_downloaded_frame but selects is_download '1'. It adds frame_auto_id and
     * leaves out the category photo_url.
     */
    fun get_downloaded_frame(): Cursor
    {
        val query = "SELECT $TABLE_Frames.${KEY_auto_id} AS frame_auto_id, " +
                "$TABLE_Frames.${KEY_id} AS frame_id, $TABLE_Frames.${KEY_category_id} " +
                "AS frame_category_id, $TABLE_Frames.${KEY_name} AS frame_name, $TABLE_Frames.${KEY_photo} " +
                "AS frame_photo, $TABLE_Frames.${KEY_is_delete} AS frame_is_delete, $TABLE_Frames.${KEY_display_order} " +
                "AS frame_display_order,$TABLE_Frames.${KEY_is_download} " +
                "AS frame_is_download,$TABLE_Frames_Category.${KEY_framecat_dir_name} AS directory_name " +
                " FROM $TABLE_Frames AS $TABLE_Frames " +
                "LEFT JOIN $TABLE_Frames_Category AS $TABLE_Frames_Category ON $TABLE_Frames_Category.${KEY_framecat_id} = $TABLE_Frames.${KEY_category_id} " +
                "WHERE $TABLE_Frames.${KEY_is_download} = '1' " +
                "ORDER BY $TABLE_Frames.${KEY_display_order} ASC"


        return readableDatabase.rawQuery(query, null)
    }

    /**
     * trim only strips leading and trailing characters at or below a space, and "Sticker_Category"
     * has none, so the table name passes through unchanged. All columns are returned, with no
     * join.
     */
    fun get_pending_downloaded_stickercat(): Cursor
    {
        val query = "SELECT * FROM " + TABLE_sticker_Category.trim { it <= ' ' } + " WHERE " + KEY_stickercat_is_download+" = '0' ORDER BY "+KEY_stickercat_display_order+" ASC"
        return this@DatabaseHelperClass.readableDatabase.rawQuery(query, null)
    }

    /**
     * Same as the pending sticker-category query, but selects categories already marked '1'.
     */
    fun get_downloaded_stickercat(): Cursor
    {
        val query = "SELECT * FROM " + TABLE_sticker_Category.trim { it <= ' ' } + " WHERE " + KEY_stickercat_is_download+" = '1' ORDER BY "+KEY_stickercat_display_order+" ASC"
        return this@DatabaseHelperClass.readableDatabase.rawQuery(query, null)
    }

    /**
     * Builds the same shape as the pending frame query, with bg_ aliases. Background rows link to
     * their category through the cat_id column rather than category_id.
     */
    fun get_pending_downloaded_bg(): Cursor
    {
        val query = "SELECT $TABLE_background.${KEY_background_id}" +
                " AS bg_id,$TABLE_background.${KEY_background_category_id} AS bg_category_id, " +
                "$TABLE_background.${KEY_background_name} AS bg_name, " +
                "$TABLE_background.${KEY_background_photo} AS bg_photo, " +
                "$TABLE_background.${KEY_background_is_delete} As bg_is_delete, " +
                "$TABLE_background.${KEY_background_display_order} AS bg_display_order, " +
                "$TABLE_background.${KEY_background_is_download}" +
                " AS bg_is_download,$TABLE_background_Category.${KEY_bgcat_photo_url} " +
                "AS bg_photo_url,$TABLE_background_Category.${KEY_bgcat_dir_name} " +
                "AS directory_name " +
                " FROM $TABLE_background AS $TABLE_background " +
                "LEFT JOIN $TABLE_background_Category AS $TABLE_background_Category ON $TABLE_background_Category.${KEY_bgcat_id} = $TABLE_background.${KEY_background_category_id} " +
                "WHERE $TABLE_background.${KEY_background_is_download} = '0' " +
                "ORDER BY $TABLE_background.${KEY_background_display_order} ASC"

        return readableDatabase.rawQuery(query, null)
    }

    /**
     * Downloaded backgrounds, which also return bg_auto_id. The category photo_url is not selected
     * here, just as in the downloaded frame query.
     */
    fun get_downloaded_bg(): Cursor
    {
        val query = "SELECT $TABLE_background.${KEY_background_auto_id} AS bg_auto_id, $TABLE_background.${KEY_background_id}" +
                " AS bg_id, $TABLE_background.${KEY_background_category_id} AS bg_category_id, " +
                "$TABLE_background.${KEY_background_name} AS bg_name, $TABLE_background.${KEY_background_photo} AS bg_photo, " +
                "$TABLE_background.${KEY_background_is_delete} As bg_is_delete, $TABLE_background.${KEY_background_display_order} AS bg_display_order, " +
                "$TABLE_background.${KEY_background_is_download} AS bg_is_download,$TABLE_background_Category.${KEY_bgcat_dir_name} AS directory_name " +
                " FROM $TABLE_background AS $TABLE_background LEFT JOIN $TABLE_background_Category AS $TABLE_background_Category ON $TABLE_background_Category.${KEY_bgcat_id} " +
                "= $TABLE_background.${KEY_background_category_id} WHERE $TABLE_background.${KEY_background_is_download} = '1' ORDER BY $TABLE_background.${KEY_background_display_order} ASC"

        return readableDatabase.rawQuery(query,null)
    }

    /**
     * Counts every category row, including rows flagged is_delete '1'. use closes the cursor even
     * if reading the count throws.
     */
    fun frames_category_count(): Int
    {
        return readableDatabase.rawQuery("SELECT * FROM $TABLE_Frames_Category", null).use { it.count }
    }

    /**
     * Counts sticker categories, including deleted ones, and closes its cursor the same way.
     */
    fun stickercat_count(): Int
    {
        return readableDatabase.rawQuery("SELECT * FROM $TABLE_sticker_Category", null).use { it.count }
    }

    /**
     * Frame items still to be downloaded, all columns, without the category join.
     */
    fun get_pending_downloaded_frame_item(): Cursor
    {
        // The "0" is bound as a string and compared against the TEXT column. Unlike
        // get_pending_downloaded_frame, the cursor carries the raw column names, such as id and
        // display_order, with no aliases.
        val query = "SELECT * FROM $TABLE_Frames WHERE $KEY_is_download = ? ORDER BY $KEY_display_order ASC"
        return readableDatabase.rawQuery(query, arrayOf("0"))
    }

    /**
     * Stickers of every category still to be downloaded.
     */
    fun get_pending_downloaded_sticker(): Cursor
    {
        // Covers every category. The overload that takes a category id narrows the result to one
        // category and adds the join.
        val query = "SELECT * FROM $TABLE_sticker WHERE $KEY_sticker_is_download = ? ORDER BY $KEY_sticker_display_order ASC"
        return readableDatabase.rawQuery(query, arrayOf("0"))
    }

    // Rows from an earlier sync that still wait for their download (is_download '0').
    fun get_pending_newdownloaded_frame(): Cursor = get_pending_downloaded_frame()
    /**
     * Each alias calls its original directly, so a change to one of the original queries changes
     * the alias result as well. Every call opens a new cursor.
     */
    fun get_pending_newdownloaded_frame_item(): Cursor = get_pending_downloaded_frame_item()
    fun get_pending_newdownloaded_stickercat(): Cursor = get_pending_downloaded_stickercat()
    fun get_pending_newdownloaded_bg(): Cursor = get_pending_downloaded_bg()


    /**
     * Creates all six tables. Each has an integer auto_id key, while the external id is plain TEXT
     * with no unique constraint, so the insert methods alone keep ids from repeating. IF NOT
     * EXISTS makes a repeated call leave existing tables alone.
     */
    override fun onCreate(sqLiteDatabase: SQLiteDatabase)
    {
        sqLiteDatabase.execSQL(CREATE_TABLE_Frames)
        sqLiteDatabase.execSQL(CREATE_TABLE_Frames_Category)
        sqLiteDatabase.execSQL(CREATE_TABLE_StickerCategory)
        sqLiteDatabase.execSQL(CREATE_TABLE_Sticker)
        sqLiteDatabase.execSQL(CREATE_TABLE_background_Category)
        sqLiteDatabase.execSQL(CREATE_TABLE_Background)
    }

    /**
     * Upserts a frame category by its external id. The dir_name and photo_url stored here are the
     * values the frame join queries later return as directory_name and frame_photo_url.
     */
    fun insertFramesCategory(framecat_id: String, framecat_name: String, framecat_photo_url: String, framecat_photo: String, framecat_dir_name: String, framecat_is_delete: String, framecat_display_order: String, framecat_is_downloaded:String): Long
    {
        // A deleted category is never stored as downloaded
        var framecat_is_downloaded = framecat_is_downloaded
        if (framecat_is_delete == "1") {
            framecat_is_downloaded = "0"
        }

        val db = this@DatabaseHelperClass.writableDatabase
        val values = ContentValues()

        values.put(KEY_framecat_name,framecat_name)
        values.put(KEY_framecat_photo_url,framecat_photo_url)
        values.put(KEY_framecat_photo,framecat_photo)
        values.put(KEY_framecat_dir_name, framecat_dir_name)
        values.put(KEY_framecat_is_delete, framecat_is_delete)
        values.put(KEY_framecat_display_order,framecat_display_order)
        values.put(KEY_framecat_is_download,framecat_is_downloaded)

        val query = "SELECT * FROM "+ TABLE_Frames_Category +" WHERE "+ KEY_framecat_id+"=?"

        val cursor = db.rawQuery(query,arrayOf(framecat_id))
        // The return value means different things on each branch. An update returns the number of
        // rows changed, such as 1 for an existing id. An insert returns the new row id, such as 7,
        // or -1 if the insert fails. Callers therefore cannot tell from the number which branch
        // ran.
        return if(cursor.use { it.count }>0)
        {
            db.update(TABLE_Frames_Category, values, "$KEY_framecat_id=?", arrayOf(framecat_id)).toLong()
        }
        else
        {
            // The id goes into values only when inserting. The update matches on the id and has no
            // reason to rewrite it.
            values.put(KEY_framecat_id, framecat_id)
            db.insert(TABLE_Frames_Category, null, values);
        }

    }

    /**
     * Upserts a frame by external id. Unlike the category upserts, it stores is_downloaded exactly
     * as given, even when is_delete is "1".
     */
    fun insertFrames(id: String, category_id: String, name: String, photo: String, is_delete: String, display_order: String, is_downloaded: String): Long
    {
        val db = this@DatabaseHelperClass.writableDatabase
        val values = ContentValues()

        values.put(KEY_category_id,category_id)
        values.put(KEY_name,name)
        values.put(KEY_photo,photo)
        values.put(KEY_is_delete,is_delete)
        values.put(KEY_display_order,display_order)
        values.put(KEY_is_download,is_downloaded)

        val query = "SELECT * FROM "+ TABLE_Frames +" WHERE "+ KEY_id+"=?"
        val cursor = db.rawQuery(query,arrayOf(id))
        // The cursor is only used for its count and closed once it is read. A count of 0 inserts a
        // new row; anything else updates every matching row.
        return if(cursor.use { it.count }>0)
        {
            db.update(TABLE_Frames, values, "$KEY_id=?", arrayOf(id)).toLong()
        }
        else
        {
            values.put(KEY_id, id)
            db.insert(TABLE_Frames, null, values);
        }

    }

    /**
     * Upserts a background category the same way as insertFramesCategory. It does not force
     * is_download to "0" for a deleted category, so the stored flag is whatever the caller passes.
     */
    fun insertBackgroundsCategory(bgcat_id: String, bgcat_name: String, bgcat_photo_url: String, bgcat_photo: String, bgcat_dir_name: String, bgcat_is_delete: String, bgcat_display_order: String, bgcat_is_downloaded: String): Long
    {
        val db = this@DatabaseHelperClass.writableDatabase
        val values = ContentValues()

        values.put(KEY_bgcat_name,bgcat_name)
        values.put(KEY_bgcat_photo_url,bgcat_photo_url)
        values.put(KEY_bgcat_photo,bgcat_photo)
        values.put(KEY_bgcat_dir_name,bgcat_dir_name)
        values.put(KEY_bgcat_is_delete,bgcat_is_delete)
        values.put(KEY_bgcat_display_order,bgcat_display_order)
        values.put(KEY_bgcat_is_download,bgcat_is_downloaded)

        val query = "SELECT * FROM "+ TABLE_background_Category +" WHERE "+ KEY_bgcat_id+"=?"

        val cursor = db.rawQuery(query,arrayOf(bgcat_id))
        return if(cursor.use { it.count }>0)
        {
            db.update(TABLE_background_Category, values, "$KEY_bgcat_id=?", arrayOf(bgcat_id)).toLong()
        }
        else
        {
            values.put(KEY_bgcat_id, bgcat_id)
            db.insert(TABLE_background_Category, null, values);
        }
    }

    /**
     * Upserts a background by external id. The category id is written to the cat_id column that
     * the background join queries match on.
     */
    fun insertBackgrounds(bg_id: String, bg_category_id: String, bg_name: String, bg_photo: String, bg_is_delete: String, bg_display_order: String, bg_is_downloaded: String): Long
    {
        val db = this@DatabaseHelperClass.writableDatabase
        val values = ContentValues()

        values.put(KEY_background_category_id,bg_category_id)
        values.put(KEY_background_name,bg_name)
        values.put(KEY_background_photo,bg_photo)
        values.put(KEY_background_is_delete,bg_is_delete)
        values.put(KEY_background_display_order,bg_display_order)
        values.put(KEY_background_is_download,bg_is_downloaded)

        val query = "SELECT * FROM "+ TABLE_background +" WHERE "+ KEY_background_id+"=?"

        val cursor = db.rawQuery(query,arrayOf(bg_id))
        return if(cursor.use { it.count }>0)
        {
            db.update(TABLE_background, values, "$KEY_background_id=?", arrayOf(bg_id)).toLong()
        }
        else
        {
            values.put(KEY_background_id, bg_id)
            db.insert(TABLE_background, null, values);
        }
    }

    /**
     * Note the parameter order: photo comes before photo_url here, while insertFramesCategory and
     * insertBackgroundsCategory take photo_url first. Swapping the arguments would store each
     * value in the other column.
     */
    fun insertSticker_category(stickercat_id: String, stickercat_name: String, stickercat_photo: String, stickercat_photo_url: String, stickercat_dir_name: String, stickercat_is_delete: String, stickercat_display_order: String, stickercat_is_downloaded: String): Long
    {
        // A deleted category is never stored as downloaded
        var stickercat_is_downloaded = stickercat_is_downloaded
        if (stickercat_is_delete == "1") {
            stickercat_is_downloaded = "0"
        }


        val db = this@DatabaseHelperClass.writableDatabase
        val values = ContentValues()

        values.put(KEY_stickercat_name,stickercat_name)
        values.put(KEY_stickercat_photo,stickercat_photo)
        values.put(KEY_stickercat_photo_url,stickercat_photo_url)
        values.put(KEY_STICKERCAT_dir_name,stickercat_dir_name)
        values.put(KEY_STICKERCAT_is_delete,stickercat_is_delete)
        values.put(KEY_stickercat_display_order,stickercat_display_order)
        values.put(KEY_stickercat_is_download,stickercat_is_downloaded)

        val query = "SELECT * FROM "+ TABLE_sticker_Category +" WHERE "+ KEY_stickercat_id+"=?"

        val cursor = db.rawQuery(query,arrayOf(stickercat_id))
        return if(cursor.use { it.count }>0)
        {
            db.update(TABLE_sticker_Category, values, "$KEY_stickercat_id=?", arrayOf(stickercat_id)).toLong()
        }
        else
        {
            values.put(KEY_stickercat_id, stickercat_id)
            db.insert(TABLE_sticker_Category, null, values);
        }


    }

    /**
     * Here sticker_name comes before sticker_category_id in the parameter list, the reverse of
     * insertFrames and insertBackgrounds. The category id is stored in cat_id.
     */
    fun insert_stickers(sticker_id: String, sticker_name: String, sticker_category_id: String, sticker_photo: String, sticker_is_delete: String, display_order: String, is_download: String): Long
    {
        val db = this@DatabaseHelperClass.writableDatabase
        val values = ContentValues()
        values.put(KEY_sticker_name,sticker_name)
        values.put(KEY_sticker_category_id,sticker_category_id)
        values.put(KEY_sticker_photo,sticker_photo)
        values.put(KEY_STICKER_is_delete,sticker_is_delete)
        values.put(KEY_sticker_display_order,display_order)
        values.put(KEY_sticker_is_download,is_download)

        val query = " SELECT * FROM $TABLE_sticker WHERE $KEY_sticker_id =?"
        val cursor = db.rawQuery(query,arrayOf(sticker_id))

        // A count above zero updates every row with this id. Otherwise a new row is inserted with
        // the id added, and the method returns the row id, or -1 if the insert fails.
        return if(cursor.use { it.count }>0)
        {
            db.update(TABLE_sticker, values, "$KEY_sticker_id =?", arrayOf(sticker_id)).toLong()
        }
        else
        {
            values.put(KEY_sticker_id, sticker_id)
            db.insert(TABLE_sticker, null, values)
        }
    }

    /**
     * Changes only is_download for every frame whose id matches. It returns the number of rows
     * changed: 0 when no frame has that id, and more than 1 if the id is stored twice.
     */
    fun update_frame_is_downloaded(frame_id: String, is_downloaded: String): Long
    {
        val values = ContentValues()
        values.put(KEY_is_download,is_downloaded)
        val db = this@DatabaseHelperClass.writableDatabase
        return db.update(TABLE_Frames, values, KEY_id + "=?", arrayOf(frame_id)).toLong()
    }

    /**
     * Same as the frame version, but for the Background table matched on its id column.
     */
    fun update_bg_is_downloaded(bg_id: String, is_downloaded: String): Long
    {
        val values = ContentValues()
        values.put(KEY_background_is_download,is_downloaded)
        val db = this@DatabaseHelperClass.writableDatabase
        return db.update(TABLE_background, values, KEY_background_id + "=?", arrayOf(bg_id)).toLong()
    }

    /**
     * Marks a sticker category's download flag. Its stickers are not touched, and each keeps its
     * own flag.
     */
    fun update_stickercat_is_downloaded(sticker_cat_id: String, is_downloaded: String): Long
    {

        val values = ContentValues()
        values.put(KEY_stickercat_is_download,is_downloaded)

        val db = this@DatabaseHelperClass.writableDatabase
        return db.update(TABLE_sticker_Category, values, KEY_stickercat_id + "=?", arrayOf(sticker_cat_id)).toLong()
    }

    /**
     * Marks one sticker by external id. It returns the number of rows changed, which is 0 for an
     * unknown id.
     */
    fun update_sticker_is_downloaded(sticker_id: String, is_downloaded: String): Long
    {

        val values = ContentValues()
        values.put(KEY_sticker_is_download,is_downloaded)
        val db = this@DatabaseHelperClass.writableDatabase

        return db.update(TABLE_sticker, values, KEY_sticker_id + "=?", arrayOf(sticker_id)).toLong()
    }

    /**
     * Filters to one category through the bound parameter and to stickers still marked '0'. Each
     * row carries the category's photo_url and name under sticker_photo_url and sticker_cat_name.
     */
    fun get_pending_downloaded_sticker(sticker_category_id: String): Cursor
    {
        val query = "SELECT $TABLE_sticker.${KEY_sticker_id} AS sticker_id," +
                " $TABLE_sticker.${KEY_sticker_category_id}" +
                " AS sticker_cat_id, $TABLE_sticker.${KEY_sticker_name} " +
                "AS sticker_name, $TABLE_sticker.${KEY_sticker_photo} " +
                "AS sticker_photo, $TABLE_sticker.${KEY_STICKER_is_delete} " +
                "AS sticker_is_delete, $TABLE_sticker.${KEY_sticker_display_order} " +
                "AS sticker_display_order, $TABLE_sticker.${KEY_sticker_is_download}" +
                " AS sticker_is_download, $TABLE_sticker_Category.${KEY_stickercat_photo_url} " +
                "AS sticker_photo_url, $TABLE_sticker_Category.${KEY_stickercat_name} " +
                "AS sticker_cat_name FROM $TABLE_sticker " +
                "AS $TABLE_sticker LEFT JOIN $TABLE_sticker_Category " +
                "AS $TABLE_sticker_Category ON $TABLE_sticker_Category.${KEY_stickercat_id} " +
                "= $TABLE_sticker.${KEY_sticker_category_id} WHERE $TABLE_sticker.${KEY_sticker_category_id} = ?" +
                " AND $TABLE_sticker.${KEY_sticker_is_download} = '0' ORDER BY $TABLE_sticker.${KEY_sticker_display_order} ASC"

        return this@DatabaseHelperClass.readableDatabase.rawQuery(query, arrayOf(sticker_category_id))
    }

    /**
     * Returns the same columns and join as the pending overload, but for stickers marked '1'. Rows
     * flagged is_delete '1' are still included.
     */
    fun getstickerstuffby_catid(sticker_category_id: String): Cursor
    {
        val query = "SELECT $TABLE_sticker.${KEY_sticker_id} AS sticker_id, $TABLE_sticker.${KEY_sticker_category_id} " +
                "AS sticker_cat_id, $TABLE_sticker.${KEY_sticker_name} AS sticker_name, $TABLE_sticker.${KEY_sticker_photo} " +
                "AS sticker_photo, $TABLE_sticker.${KEY_STICKER_is_delete}" +
                " AS sticker_is_delete, $TABLE_sticker.${KEY_sticker_display_order} " +
                "AS sticker_display_order, $TABLE_sticker.${KEY_sticker_is_download}" +
                " AS sticker_is_download, $TABLE_sticker_Category.${KEY_stickercat_photo_url} " +
                "AS sticker_photo_url, $TABLE_sticker_Category.${KEY_stickercat_name} " +
                "AS sticker_cat_name FROM $TABLE_sticker AS $TABLE_sticker LEFT JOIN " +
                "$TABLE_sticker_Category AS $TABLE_sticker_Category ON " +
                "$TABLE_sticker_Category.${KEY_stickercat_id} = $TABLE_sticker.${KEY_sticker_category_id} " +
                "WHERE $TABLE_sticker.${KEY_sticker_category_id} = ? " +
                "AND $TABLE_sticker.${KEY_sticker_is_download} = '1' ORDER BY $TABLE_sticker.${KEY_sticker_display_order} ASC"
        return this@DatabaseHelperClass.readableDatabase.rawQuery(query,arrayOf(sticker_category_id))
    }

    /**
     * Unlike getstickerstuffby_catid, this also drops rows whose is_delete is not '0'. It returns
     * the raw columns with no category join, so category name and photo_url are absent.
     */
    fun get_downloaded_stickersby_id(sticker_category_id: String): Cursor
    {
        val query = "SELECT * FROM $TABLE_sticker WHERE $KEY_sticker_is_download = '1' AND $KEY_sticker_category_id = ? AND $KEY_STICKER_is_delete =" +
                "'0' ORDER BY $KEY_sticker_display_order ASC"

        return this@DatabaseHelperClass.readableDatabase.rawQuery(query,arrayOf(sticker_category_id))
    }

    /**
     * Removes the category row first, then every frame whose category_id matches. The two
     * statements run separately.
     */
    fun deleteFrameCategory(frame_cat: String)
    {
        val db = this@DatabaseHelperClass.writableDatabase
        db.execSQL("DELETE FROM " + TABLE_Frames_Category + " WHERE " + KEY_framecat_id + " = ?", arrayOf(frame_cat))
        db.execSQL("DELETE FROM " + TABLE_Frames + " WHERE " + KEY_category_id + " = ?", arrayOf(frame_cat))
    }

    /**
     * Deletes every frame row carrying this external id, so duplicates are removed together.
     */
    fun delete_frame(frame_id: String)
    {
        this@DatabaseHelperClass.writableDatabase.execSQL("DELETE FROM " + TABLE_Frames + " WHERE " + KEY_id + " = ?", arrayOf(frame_id))
    }

    /**
     * Removes the background category and then every background whose cat_id matches it.
     */
    fun deleteBgCategory(bg_cat: String)
    {
        val db = this@DatabaseHelperClass.writableDatabase
        db.execSQL("DELETE FROM " + TABLE_background_Category + " WHERE " + KEY_bgcat_id + " = ?", arrayOf(bg_cat))
        db.execSQL("DELETE FROM " + TABLE_background + " WHERE " + KEY_background_category_id + " = ?", arrayOf(bg_cat))
    }

    /**
     * Deletes every background row carrying this external id.
     */
    fun delete_Bg(bg_id: String)
    {
        this@DatabaseHelperClass.writableDatabase.execSQL("DELETE FROM " + TABLE_background + " WHERE " + KEY_background_id + " = ?", arrayOf(bg_id))
    }

    /**
     * Removes the sticker category and then every sticker whose cat_id matches it.
     */
    fun delete_stickercat_Category(sticker_cat_id: String)
    {
        val db = this@DatabaseHelperClass.writableDatabase
        db.execSQL("DELETE FROM " + TABLE_sticker_Category + " WHERE " + KEY_stickercat_id + " = ?", arrayOf(sticker_cat_id))
        db.execSQL("DELETE FROM " + TABLE_sticker + " WHERE " + KEY_sticker_category_id + " = ?", arrayOf(sticker_cat_id))
    }

    /**
     * Deletes every sticker row carrying this external id.
     */
    fun delete_sticker(sticker_id: String)
    {
        this@DatabaseHelperClass.writableDatabase.execSQL("DELETE FROM " + TABLE_sticker + " WHERE " + KEY_sticker_id + " = ?", arrayOf(sticker_id))
    }

    /**
     * Column names repeat across tables, such as id, name and is_download. The link to a parent
     * category is category_id in Frames but cat_id in Sticker and Background.
     */
    companion object
    {

        // Each table name also serves as its own alias in the join queries, as in "Frames AS
        // Frames".
        private const val TABLE_Frames = "Frames"// Table name
        private const val TABLE_Frames_Category = "Frames_Category"
        private const val TABLE_sticker = "Sticker"
        private const val TABLE_sticker_Category = "Sticker_Category"
        private const val TABLE_background = "Background"
        private const val TABLE_background_Category = "Background_Category"

        private val KEY_auto_id = "auto_id"
        private val KEY_id = "id"
        private val KEY_category_id = "category_id"
        private val KEY_name = "name"
        private val KEY_photo = "photo"
        private val KEY_is_delete = "is_delete"
        private val KEY_display_order = "display_order"
        private val KEY_is_download = "is_download"

        private const val KEY_auto_framecatid = "auto_id"
        private val KEY_framecat_id = "id"
        private val KEY_framecat_name = "name"
        private val KEY_framecat_photo_url = "photo_url"
        private val KEY_framecat_photo = "photo"
        private val KEY_framecat_dir_name = "dir_name"
        private val KEY_framecat_is_delete = "is_delete"
        private val KEY_framecat_display_order = "display_order"
        private val KEY_framecat_is_download = "is_download"

        private const val KEY_sticker_auto_id = "auto_id"
        private val KEY_sticker_id = "id"
        private val KEY_sticker_name = "name"
        private val KEY_sticker_category_id = "cat_id"
        private val KEY_sticker_photo = "photo"
        private val KEY_STICKER_is_delete = "is_delete"
        private val KEY_sticker_display_order = "display_order"
        private val KEY_sticker_is_download = "is_download"

        private const val KEY_stickercat_auto_id = "auto_id"
        private val KEY_stickercat_id = "id"
        private val KEY_stickercat_name = "name"
        private val KEY_stickercat_photo = "photo"
        private val KEY_stickercat_photo_url = "photo_url"
        private val KEY_STICKERCAT_dir_name = "dir_name"
        private val KEY_STICKERCAT_is_delete = "is_delete"
        private val KEY_stickercat_display_order = "display_order"
        private val KEY_stickercat_is_download = "is_download"


        private const val KEY_background_auto_id = "auto_id"
        private val KEY_background_id = "id"
        private val KEY_background_category_id = "cat_id"
        private val KEY_background_name = "name"
        private val KEY_background_photo = "photo"
        private val KEY_background_is_delete = "is_delete"
        private val KEY_background_display_order = "display_order"
        private val KEY_background_is_download = "is_download"

        private const val KEY_bgcat_auto_id = "auto_id"
        private val KEY_bgcat_id = "id"
        private val KEY_bgcat_name = "name"
        private val KEY_bgcat_photo_url = "photo_url"
        private val KEY_bgcat_photo = "photo"
        private val KEY_bgcat_dir_name = "dir_name"
        private val KEY_bgcat_display_order = "display_order"
        private val KEY_bgcat_is_delete = "is_delete"
        private val KEY_bgcat_is_download = "is_download"


        // These statements spell out their column names literally instead of building them from
        // the KEY constants. Renaming a KEY constant therefore does not rename the column, and the
        // queries would then point at a column that does not exist. Every column except auto_id is
        // TEXT, which is why ids, flags and display_order are all compared as text.
        private val CREATE_TABLE_Background = "CREATE TABLE IF NOT EXISTS " + TABLE_background + "( auto_id INTEGER PRIMARY KEY AUTOINCREMENT ,id TEXT ,cat_id TEXT ,name TEXT ,photo TEXT ,is_delete TEXT ,display_order TEXT ,is_download TEXT)"
        private val CREATE_TABLE_Frames = "CREATE TABLE IF NOT EXISTS " + TABLE_Frames + "( auto_id INTEGER PRIMARY KEY AUTOINCREMENT ,id TEXT ,category_id TEXT ,name TEXT ,photo TEXT ,is_delete TEXT ,display_order TEXT ,is_download TEXT)"
        private val CREATE_TABLE_Frames_Category = "CREATE TABLE IF NOT EXISTS " + TABLE_Frames_Category + "( auto_id INTEGER PRIMARY KEY AUTOINCREMENT ,id TEXT ,name TEXT ,photo_url TEXT ,photo TEXT ,dir_name TEXT ,is_delete TEXT ,display_order TEXT ,is_download TEXT)"

        private val  CREATE_TABLE_Sticker = "CREATE TABLE IF NOT EXISTS " + TABLE_sticker + "( auto_id INTEGER PRIMARY KEY AUTOINCREMENT ,id TEXT ,name TEXT ,cat_id TEXT ,photo TEXT ,is_delete TEXT ,display_order TEXT ,is_download TEXT)"
        private val CREATE_TABLE_StickerCategory = "CREATE TABLE IF NOT EXISTS " + TABLE_sticker_Category + "( auto_id INTEGER PRIMARY KEY AUTOINCREMENT ,id TEXT ,name TEXT ,photo TEXT ,photo_url TEXT ,dir_name TEXT ,is_delete TEXT ,display_order TEXT ,is_download TEXT)"
        private val CREATE_TABLE_background_Category = "CREATE TABLE IF NOT EXISTS " + TABLE_background_Category + "( auto_id INTEGER PRIMARY KEY AUTOINCREMENT ,id TEXT ,name TEXT ,photo_url TEXT ,photo TEXT ,dir_name TEXT ,display_order TEXT ,is_delete TEXT ,is_download TEXT)"
    }
}
