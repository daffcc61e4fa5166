// A stand-in for a storage database helper library that no registry serves: a SQLiteOpenHelper
// whose database file lives in the directory it is given rather than the app's databases folder.
// Subclasses that need no schema of their own may leave onCreate and onUpgrade as they are.
package com.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class StorageDatabaseHelper extends SQLiteOpenHelper {

    public StorageDatabaseHelper(Context context, String name, String directory,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, new File(directory, name).getAbsolutePath(), factory, version);
        new File(directory).mkdirs();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
