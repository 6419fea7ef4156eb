package com.norriria.helpers;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

/**
 * Turns the Uri of a picked picture into a file path. The caller uses the path for the file's
 * name and reads the picture itself through the Uri.
 */
public class ImageFilePath {

    /**
     * Returns "Select Video Only" when the pick is not an image. Otherwise the file's path from the
     * media store, or, when the provider keeps no path, its display name; null when neither is
     * known.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // Media documents are named "type:id", e.g. "image:42".
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if (!"image".equals(split[0])) {
                return "Select Video Only";
            }
            Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(split[1]));
            String path = getDataColumn(context, contentUri);
            return path != null ? path : getDisplayName(context, uri);
        }

        String type = context.getContentResolver().getType(uri);
        if (type != null && !type.startsWith("image/")) {
            return "Select Video Only";
        }
        String path = getDataColumn(context, uri);
        return path != null ? path : getDisplayName(context, uri);
    }

    private static String getDataColumn(Context context, Uri uri) {
        String column = MediaStore.MediaColumns.DATA;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // Providers that keep no _data column refuse the query.
            e.printStackTrace();
        }
        return null;
    }

    private static String getDisplayName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
