/*
 * Resolves a Uri from a file chooser to a filesystem path by querying the media DATA column. The
 * API 19 variant first handles document Uris by splitting the document ID into a type and an ID.
 * Otherwise it falls back to a plain content query or the Uri's own path. Any query that finds no
 * row gives null.
 */
package norbeto.vcdoctor.Utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns the Uri a file chooser returns into a file path.
 */
public class FileUtils {

    public static String getRealPathFromURI_API11to18(Context context, Uri contentUri) {
        return getDataColumn(context, contentUri, null, null);
    }

    public static String getRealPathFromURI_API19(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // A document ID such as "image:42" splits into the type and the row ID; an ID with no
            // colon is queried directly.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if (split.length < 2) {
                return getDataColumn(context, uri, null, null);
            }
            // External storage IDs look like "primary:Download/a.pdf", and the part after the
            // colon is a path relative to the external storage root.
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            // Any type other than image or video is looked up in the audio table.
            Uri contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        // Other schemes, such as file, already carry the path.
        return uri.getPath();
    }

    /**
     * Reads the DATA column of the first row only; a null cursor or an empty result gives null,
     * and the cursor is closed in both cases.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String result = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
            cursor.close();
        }
        return result;
    }
}
