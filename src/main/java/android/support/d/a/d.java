package android.support.d.a;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.util.Log;

import com.jaldeza.woocommercegenericapp.database.DatabaseHelper;
import com.jaldeza.woocommercegenericapp.models.language.Translated_texts;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * The app's own font and translation helper; the build it was recovered from had minified its
 * name. It replaces a default typeface by the app's font, and keeps the store's translated texts
 * in the app's database, one row per language and string resource name.
 */
public final class d {

    private static final String TABLE = "translated_texts";

    /**
     * The texts of the language read last, by resource name, so that a screen's many look-ups do
     * not each query the database. Any write empties it.
     */
    private static String cachedIsoCode;
    private static HashMap<String, String> cachedTexts;

    private d() {
    }

    /**
     * Replaces the default typeface held in Typeface's static field fontFamilyName (e.g. "SERIF")
     * by the font at assetFontPath in the app's assets, so views asking for that family draw in
     * the app's font. Where the runtime does not let the field be set, the default stays.
     */
    public static void b(Context context, String fontFamilyName, String assetFontPath) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetFontPath);
            Field field = Typeface.class.getDeclaredField(fontFamilyName);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (Exception e) {
            Log.w("FontReplacement", "Typeface." + fontFamilyName + " kept: " + e);
        }
    }

    /**
     * Removes the saved texts of a language, before its new texts are saved with a(Context,
     * Translated_texts[]).
     */
    public static synchronized void b(Context context, String isoCode) {
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        createTable(db);
        db.delete(TABLE, "iso_code = ?", new String[]{isoCode});
        helper.close();
        cachedIsoCode = null;
    }

    /**
     * Saves the texts, each under its language and string resource name (its unique_key); a text
     * already saved under the same pair is replaced.
     */
    public static synchronized void a(Context context, Translated_texts[] translatedTexts) {
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        createTable(db);
        db.beginTransaction();
        try {
            for (Translated_texts text : translatedTexts) {
                ContentValues values = new ContentValues();
                values.put("iso_code", text.getIso_code());
                values.put("unique_key", text.getUnique_key());
                values.put("trans_text", text.getTrans_text());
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
    public static synchronized String a(Context context, String isoCode, String uniqueKey) {
        if (cachedIsoCode == null || !cachedIsoCode.equals(isoCode)) {
            HashMap<String, String> texts = new HashMap<String, String>();
            DatabaseHelper helper = new DatabaseHelper(context);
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
        return cachedTexts.get(uniqueKey);
    }

    private static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (iso_code TEXT NOT NULL, unique_key TEXT NOT NULL, "
                + "trans_text TEXT, PRIMARY KEY (iso_code, unique_key))");
    }
}
