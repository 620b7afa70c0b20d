package com.albeno.ar.util;

import android.content.ContentValues;
import android.content.Context;

import com.albeno.ar.db.DBHelper;
import com.albeno.ar.db.DBHelper.TableColumns;
import com.albeno.sdk.model.ISARRandomInfo;

/**
 * Writes the scan history rows through MyContentProvider (DBHelper.CONTENT_URI). Rows are matched
 * by resourceId.
 */
public class DBUtils {
    /**
     * resourceId is bound as an argument, not put into the SQL text.
     */
    private static final String WHERE_RESOURCE_ID = TableColumns.RESOURCE_ID + "=?";

    /**
     * Records a visited work: its row is updated with the work's current fields and the time of
     * this visit, or inserted when the work is not in the history yet.
     */
    public static void updateScanHistory(Context context, ISARRandomInfo info) {
        // Every column is set, so an update replaces all stored fields of the row.
        ContentValues values = new ContentValues();
        values.put(TableColumns.AUTHOR, info.companyName);
        values.put(TableColumns.CATE_NAME, info.cateName);
        values.put(TableColumns.COLLECTION_COUNT, info.collectionCount);
        values.put(TableColumns.COMMENT_COUNT, info.commentCount);
        values.put(TableColumns.IMAGE_HEIGHT, info.height);
        values.put(TableColumns.IMAGE_WIDTH, info.width);
        // Booleans are stored as 1 or 0.
        values.put(TableColumns.IS_PRAISE, info.isPraise ? 1 : 0);
        values.put(TableColumns.MD5, info.themePicMd5);
        values.put(TableColumns.MEDIA_SRC, info.mediaSrc);
        values.put(TableColumns.RESOURCE_ID, info.resourceId);
        values.put(TableColumns.RESOURCE_TAG_CONTENT, info.resourceTagContent);
        values.put(TableColumns.RESOURCE_TAG_TITLE, info.resourceTagTitle);
        values.put(TableColumns.EDITOR_ID, info.mEditorId);
        values.put(TableColumns.EDITOR_LOGO, info.mEditorLogoUrl);
        values.put(TableColumns.ROTATE_X, info.mXRotate);
        values.put(TableColumns.ROTATE_Y, info.mYRotate);
        values.put(TableColumns.ROTATE_Z, info.mZRotate);
        values.put(TableColumns.SHOW_RESOURCE_PICTURE, info.mShowResourcePic);
        // Time of this visit in ms; it also changes on every update.
        values.put(TableColumns.VISITED_TIME, System.currentTimeMillis());

        // Update first; 0 rows means the work has no history row yet, and the same values are
        // inserted.
        int rows = context.getContentResolver().update(DBHelper.CONTENT_URI, values,
                WHERE_RESOURCE_ID, new String[]{info.resourceId});
        if (rows == 0) {
            context.getContentResolver().insert(DBHelper.CONTENT_URI, values);
        }
    }

    /**
     * Stores the new praise count and state of a work in its history row, if it has one.
     */
    public static void updatePraisedCount(Context context, String resourceId, int count, boolean isPraise) {
        ContentValues values = new ContentValues();
        values.put(TableColumns.COLLECTION_COUNT, count);
        values.put(TableColumns.IS_PRAISE, isPraise ? 1 : 0);
        // A work without a history row gets none here; nothing is written.
        context.getContentResolver().update(DBHelper.CONTENT_URI, values,
                WHERE_RESOURCE_ID, new String[]{resourceId});
    }

    /**
     * Stores the praise state of a work in its history row, if it has one.
     */
    public static void updatePraiseStauts(Context context, String resourceId, boolean isPraise) {
        ContentValues values = new ContentValues();
        // Only the state changes; the stored count stays as it was.
        values.put(TableColumns.IS_PRAISE, isPraise ? 1 : 0);
        context.getContentResolver().update(DBHelper.CONTENT_URI, values,
                WHERE_RESOURCE_ID, new String[]{resourceId});
    }
}
