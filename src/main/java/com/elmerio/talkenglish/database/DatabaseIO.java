/*
 * Opens the app's SQLite database, whose schema and content come from a script run once by
 * onCreate. Callers get the one helper from database(), and its reads return each row as a
 * JSONObject. getLessons and getItems both end in the same parameterised query on TABLE_LESSON,
 * filtered by the table index and the parent key. Favourites are a "1" or "0" text column that
 * updateFavorite flips by id. Quizzes live in TABLE_QUIZ and are keyed by lesson id.
 */
package com.elmerio.talkenglish.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's SQLite database. It is created from the asset DATABASE_SCRIPT on first open. Every
 * row of every table index lives in TABLE_LESSON, with an id that is unique over all of them.
 */
public class DatabaseIO extends SQLiteOpenHelper implements KEYConstants {

    /**
     * Holds the application context, never an activity's, so the helper does not keep a screen
     * alive.
     */
    private static DatabaseIO instance;
    private final Context context;

    private DatabaseIO(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * The one shared instance for the application.
     */
    public static synchronized DatabaseIO database(Context context) {
        Context application = context.getApplicationContext();
        // A new helper is made only when there is none yet or the application context differs.
        // Every other call returns the same object.
        if (instance == null || instance.context != application) {
            instance = new DatabaseIO(application);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The whole script is read into memory and then split. A script that cannot be read
        // throws, so the open fails and no database is half made.
        try (InputStream in = context.getAssets().open(DATABASE_SCRIPT)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            // Statements end with a semicolon at the end of a line.
            for (String statement : out.toString(StandardCharsets.UTF_8.name()).split(";\\s*\\n")) {
                // Blank pieces, such as whitespace after the last semicolon, are skipped rather
                // than run.
                if (!statement.trim().isEmpty()) db.execSQL(statement);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + DATABASE_SCRIPT, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The rows of a table under one parent id (0 for the top rows); only favourites when favorite
     * is true.
     */
    public ArrayList<JSONObject> getLessons(int table, boolean favorite, int id) {
        return getItems(table, Integer.toString(id), favorite);
    }

    /**
     * The rows of a table whose parent key is the given text; only favourites when favorite is
     * true.
     */
    public ArrayList<JSONObject> getItems(int table, String key, boolean favorite) {
        // Only the constant table and column names are joined into the text. The table index and
        // the key are passed as bound arguments.
        String sql = "SELECT * FROM " + TABLE_LESSON + " WHERE " + KEY_TABLE + " = ? AND " + KEY_CATEGORY + " = ?";
        String[] args = {Integer.toString(table), key};
        if (favorite) {
            sql += " AND " + KEY_FAVORITE + " = ?";
            // With favorite on, a third argument "1" is bound. For example, getLessons(3, true, 0)
            // runs with {"3", "0", "1"}.
            args = new String[]{args[0], args[1], "1"};
        }
        ArrayList<JSONObject> rows = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(sql + " ORDER BY " + KEY_ID, args)) {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Integer columns become Long values and all others are read as text. A NULL
                    // column gives null, which JSONObject.put drops, so optString on it yields "".
                    row.put(cursor.getColumnName(i), cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER ? cursor.getLong(i) : cursor.getString(i));
                }
                rows.add(row);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rows;
    }

    /**
     * The content of a row, or null when there is none. Ids are unique over all tables, so the row
     * is found by its id alone (DetailActivity asks with table 0 for lessons of every table).
     */
    public String getContentWithId(int id, int table) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT " + KEY_CONTENT + " FROM " + TABLE_LESSON + " WHERE " + KEY_ID + " = ?",
                new String[]{Integer.toString(id)})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * The quiz of a lesson, its "questions" and "answers_number" as JSON array texts, or null when
     * the lesson has none.
     */
    public JSONObject getQuestions(int id) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT " + KEY_QUESTIONS + ", " + KEY_ANSWERS_NUMBER + " FROM " + TABLE_QUIZ
                + " WHERE " + KEY_LESSON_ID + " = ?", new String[]{Integer.toString(id)})) {
            // No quiz row for this lesson gives null, and so does a JSON error below it.
            if (!cursor.moveToFirst()) return null;
            JSONObject quiz = new JSONObject();
            quiz.put(KEY_QUESTIONS, cursor.getString(0));
            quiz.put(KEY_ANSWERS_NUMBER, cursor.getString(1));
            return quiz;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Stores the opposite of isFavor ("1" or "0") for the row with this id. Gives the number of
     * rows changed, or -1 when none was.
     */
    public long updateFavorite(int id, boolean isFavor, int table) {
        try {
            ContentValues values = new ContentValues();
            // The new value is the opposite of isFavor, so passing true stores "0".
            values.put(KEY_FAVORITE, isFavor ? "0" : "1");
            int rows = getWritableDatabase().update(TABLE_LESSON, values, KEY_ID + " = ?", new String[]{Integer.toString(id)});
            // Zero rows changed, for example an unknown id, is reported as -1, the same as a
            // failure.
            return rows > 0 ? rows : -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
