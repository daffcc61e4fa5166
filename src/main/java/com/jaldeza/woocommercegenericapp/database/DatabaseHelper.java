package com.jaldeza.woocommercegenericapp.database;

import android.content.Context;

import com.database.helper.StorageDatabaseHelper;

public final class DatabaseHelper extends StorageDatabaseHelper {

    public DatabaseHelper(Context context) {

        // The database is stored under the app's external files directory, or its internal one
        // while shared storage is unavailable, at schema version 3.
        super(context, "prestashopgeneric_mobile_app.db", (context.getExternalFilesDir(null) != null
                ? context.getExternalFilesDir(null) : context.getFilesDir()).getAbsolutePath(), null, 3);
    }
}
