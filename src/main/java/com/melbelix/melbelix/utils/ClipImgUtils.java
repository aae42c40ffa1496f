/*
 * Turns an image Uri into a file path. A content Uri is looked up through the MediaStore DATA
 * column; if that yields nothing or throws, and for any other scheme, the result is uri.getPath().
 */
package com.melbelix.melbelix.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 由图片Uri得到文件路径
 */
public class ClipImgUtils {

    public static String getPath(Context context, Uri uri) {
        // Only content Uris are queried; a file Uri already carries its path.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // getColumnIndex returns -1 when the provider has no DATA column, which falls
                    // through to the Uri's own path.
                    if (index >= 0 && cursor.getString(index) != null) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block also runs on the early return above, so the cursor is closed
                // on every path.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // For a content Uri this is the Uri's path part, not a file on disk, and it can be null
        // for an opaque Uri.
        return uri.getPath();
    }
}
