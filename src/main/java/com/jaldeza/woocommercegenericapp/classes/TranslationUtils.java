/*
 * Stores translated texts in one SQLite table keyed by language and resource name, and serves
 * reads through a cache that holds one language at a time. Every entry point creates the table if
 * it is missing, so no setup call is needed first. A refresh for a language is deleteTexts
 * followed by saveTexts, and each clears the cache so the next getText reloads from the database.
 * All methods synchronize on the class, so a read never runs in the middle of a write.
 */
package com.jaldeza.woocommercegenericapp.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaldeza.woocommercegenericapp.database.DatabaseHelper;
import com.jaldeza.woocommercegenericapp.models.language.Translated_texts;

import java.util.HashMap;

/**
 * Translated texts, as CommonMethods.getLocalizedString gives them. It also keeps the store's
 * translated texts in the app's database, one row per language and string resource name.
 */
public final class TranslationUtils {

    private static final String TABLE = "translated_texts";

    /**
     * The texts of the language read last, by resource name, so that a screen's many look-ups do
     * not each query the database. Any write empties it.
     */
    private static String cachedIsoCode;
    /**
     * Valid only while cachedIsoCode is non-null. Writes clear just the code, leaving the old map
     * in place until the next getText replaces it.
     */
    private static HashMap<String, String> cachedTexts;

    private TranslationUtils() {
    }

    public static String getLocalizedString(Context context, int resId) {
        return CommonMethods.getLocalizedString(context, resId);
    }

    /**
     * Removes the saved texts of a language, before its new texts are saved with saveTexts.
     */
    public static synchronized void deleteTexts(Context context, String isoCode) {
        // A helper is opened and closed within each call, so no database connection is held
        // between calls.
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        createTable(db);
        // Removes every key of that language. A getText for it before saveTexts runs caches an
        // empty map, which saveTexts then invalidates.
        db.delete(TABLE, "iso_code = ?", new String[]{isoCode});
        helper.close();
        cachedIsoCode = null;
    }

    /**
     * Saves the texts, each under its language and string resource name (its unique_key); a text
     * already saved under the same pair is replaced.
     */
    public static synchronized void saveTexts(Context context, Translated_texts[] translatedTexts) {
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        createTable(db);
        // If the loop throws, endTransaction runs without setTransactionSuccessful and rolls back
        // every row of this call, so a batch is saved whole or not at all.
        db.beginTransaction();
        try {
            for (Translated_texts text : translatedTexts) {
                ContentValues values = new ContentValues();
                values.put("iso_code", text.getIso_code());
                values.put("unique_key", text.getUnique_key());
                values.put("trans_text", text.getTrans_text());
                // Replacement relies on the (iso_code, unique_key) primary key: saving "en" and
                // "app_text_home" twice keeps only the second text.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            helper.close();
        }
        cachedIsoCode = null;
    }

    /**
     * The text saved for the language and string resource name, or null when none is saved.
     */
    public static synchronized String getText(Context context, String isoCode, String uniqueKey) {
        // Any language other than the one read last is a miss. Alternating between two languages
        // reloads that language's whole set of rows on every switch.
        if (cachedIsoCode == null || !cachedIsoCode.equals(isoCode)) {
            HashMap<String, String> texts = new HashMap<String, String>();
            DatabaseHelper helper = new DatabaseHelper(context);
            // A writable database is opened because createTable may have to create the table
            // before the query.
            SQLiteDatabase db = helper.getWritableDatabase();
            createTable(db);
            Cursor cursor = db.query(TABLE, new String[]{"unique_key", "trans_text"}, "iso_code = ?",
                    new String[]{isoCode}, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    texts.put(cursor.getString(0), cursor.getString(1));
                }
            } finally {
                cursor.close();
                helper.close();
            }
            cachedTexts = texts;
            cachedIsoCode = isoCode;
        }
        // A key absent from the loaded map gives null, the same as for a language with no rows at
        // all.
        return cachedTexts.get(uniqueKey);
    }

    private static void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS makes every later call a no-op. The composite primary key is what lets
        // saveTexts replace texts rather than add duplicates.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (iso_code TEXT NOT NULL, unique_key TEXT NOT NULL, "
                + "trans_text TEXT, PRIMARY KEY (iso_code, unique_key))");
    }
}
