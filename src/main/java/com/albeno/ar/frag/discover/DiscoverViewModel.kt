/*
 * Reads one page of viewing history from the app's content provider and turns each row into an
 * ISARRandomInfo, newest visit first. The caller gives a row offset and a page size, and the
 * function returns the rows in that window as a list.
 */
package com.albeno.ar.frag.discover

import android.content.Context

import com.albeno.ar.db.DBHelper
import com.albeno.sdk.model.ISARRandomInfo
import com.albeno.sdk.util.Logger

class DiscoverViewModel {

    companion object {

        /**
         * The offset and page size are joined onto the sort order as "limit count offset pos". For
         * example, pos=10 and count=10 returns rows 11 to 20 when sorted by visited_time
         * descending. If no rows match, it returns an empty list.
         */
        fun doGetHisotryData(context: Context, pos: Int, count: Int): List<ISARRandomInfo> {
            Logger.LOGD(DiscoverFragmentNew.TAG + " doGetHisotryData pos=" + pos + ",count=" + count)
            val list = ArrayList<ISARRandomInfo>()

            val cursor = context.contentResolver.query(DBHelper.CONTENT_URI, null, null
                    , null, "visited_time DESC limit $count offset $pos")

            // If the query returns a null cursor, the !! throws here before any rows are read.
            while (cursor!!.moveToNext()) {
                val info = ISARRandomInfo()
                // The "author" column fills companyName. Column names are looked up by string on
                // every row, so renaming a column in the table means updating it here as well.
                info.companyName = cursor.getString(cursor.getColumnIndex("author"))
                info.cateName = cursor.getString(cursor.getColumnIndex("cateName"))
                info.collectionCount = cursor.getInt(cursor.getColumnIndex("collectionCount"))
                info.commentCount = cursor.getInt(cursor.getColumnIndex("commentCount"))
                info.height = cursor.getInt(cursor.getColumnIndex("height"))
                // The flag is stored as an integer, and only the value 1 maps to true.
                info.isPraise = cursor.getInt(cursor.getColumnIndex("isPraise")) == 1
                info.themePicMd5 = cursor.getString(cursor.getColumnIndex("md5"))
                info.mediaSrc = cursor.getString(cursor.getColumnIndex("mediaSrc"))
                info.resourceId = cursor.getString(cursor.getColumnIndex("resourceId"))
                info.resourceTagContent = cursor.getString(cursor.getColumnIndex("resourceTagContent"))
                info.resourceTagTitle = cursor.getString(cursor.getColumnIndex("resourceTagTitle"))
                info.width = cursor.getInt(cursor.getColumnIndex("width"))
                info.mEditorId = cursor.getString(cursor.getColumnIndex("editor_id"))
                info.mEditorLogoUrl = cursor.getString(cursor.getColumnIndex("editor_logo"))
                info.mXRotate = cursor.getInt(cursor.getColumnIndex("rotate_x"))
                info.mYRotate = cursor.getInt(cursor.getColumnIndex("rotate_y"))
                info.mZRotate = cursor.getInt(cursor.getColumnIndex("rotate_z"))
                info.mShowResourcePic = cursor.getInt(cursor.getColumnIndex("show_resource_picture"))
                Logger.LOGD(DiscoverFragmentNew.TAG + " doGetHisotryData randInfo=" + info.toString())
                list.add(info)
            }
            cursor.close()
            Logger.LOGD(DiscoverFragmentNew.TAG + " doGetHistory done " + list.size)
            return list
        }
    }
}
