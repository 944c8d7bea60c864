/*
 * Extends FileProvider so that a query asking only for the "orientation" column, as a
 * MediaStore-style caller might ask, gets a one-row cursor instead of the base result; every other
 * query goes to FileProvider unchanged.
 */
package com.tortanix.core;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.core.content.FileProvider;

public class ShareAssetProvider extends FileProvider {
    // MediaStore, cursor columns, orientation
    private boolean isMediaStoreOrientationProjection(String[] projection) {
        return projection != null && projection.length == 1 && "orientation".equals(projection[0]);
    }

    // MediaStore, cursor columns, orientation
    private Cursor queryMediaStoreOrientation() {
        String cols[] = { "orientation" };
        // A value of 0 reports the image as unrotated.
        Object[] data = { 0 };
        MatrixCursor cursor = new MatrixCursor(cols, 1);
        cursor.addRow(data);
        return cursor;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (isMediaStoreOrientationProjection(projection)) {
            return queryMediaStoreOrientation();
        }

        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
