/*
 * Gives the names DatabaseIO builds its queries from: the database file and version, the asset
 * script it runs once, its two tables and their columns.
 */
package com.elmerio.talkenglish.database;

/**
 * The names of the shipped database: its file, the script that fills it, its tables and columns.
 */
public interface KEYConstants {

    String DATABASE_NAME = "talkenglish.db";
    int DATABASE_VERSION = 1;
    /**
     * The asset with the schema and the data, run once when the database is first opened.
     */
    String DATABASE_SCRIPT = "talkenglish.sql";

    String TABLE_LESSON = "lesson";
    String TABLE_QUIZ = "quiz";

    String KEY_ID = "id";
    /**
     * The table index that the screens pass as "TABLE_INDEX".
     */
    String KEY_TABLE = "tbl";
    /**
     * The parent of a row: a category or parent row id as text, a parent title for table 21, "999"
     * for the fixed lists and "0" for the top rows of a table.
     */
    String KEY_CATEGORY = "catID";
    String KEY_CONTENT = "content";
    /**
     * Holds "1" for a favourite and "0" otherwise; MainAdapter and updateFavorite use those texts.
     */
    String KEY_FAVORITE = "favorite";
    /**
     * Links a TABLE_QUIZ row to the id of its lesson in TABLE_LESSON.
     */
    String KEY_LESSON_ID = "lessonID";
    String KEY_QUESTIONS = "questions";
    String KEY_ANSWERS_NUMBER = "answers_number";
}
