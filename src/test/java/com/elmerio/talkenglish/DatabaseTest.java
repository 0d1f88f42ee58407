/*
 * Robolectric tests that call DatabaseIO directly against the shipped database. They check which
 * rows come back for a table, a parent and a key, and the favourite flag going on and off. They
 * also cover content and quiz lookups by id, and the values returned for unknown ids, which
 * callers handle.
 */
package com.elmerio.talkenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elmerio.talkenglish.database.DatabaseIO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The query rules of the shipped database and their error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * JUnit makes a new test object for each test, so each test gets its instance from that test's
     * application.
     */
    private final DatabaseIO database = DatabaseIO.database(RuntimeEnvironment.getApplication());

    private static List<String> titles(List<JSONObject> rows) {
        List<String> titles = new ArrayList<>();
        for (JSONObject row : rows) titles.add(row.optString("title"));
        return titles;
    }

    @Test
    public void rowsComeByTableParentKeyAndFavourite() {
        // List equality checks order too, so these lines also fix the row order the queries
        // return.
        assertEquals(List.of("At the Station", "Checking In"), titles(database.getLessons(0, false, 2)));
        assertEquals(List.of("Nouns", "Adjectives"), titles(database.getLessons(30, false, 0)));
        assertEquals(List.of("Keep an eye on it.", "Break a leg."), titles(database.getItems(21, "Body Idioms", false)));
        // In table 17 the key "999" matches three rows.
        assertEquals(3, database.getItems(17, "999", false).size());
        assertEquals(0, database.getItems(15, "999", true).size());

        // Passing false makes row 162 a favourite and passing true takes it off again, as the
        // favourite queries after each call show; each call reports one changed row.
        assertEquals(1, database.updateFavorite(162, false, 17));
        assertEquals(List.of("water"), titles(database.getItems(17, "999", true)));
        assertEquals(1, database.updateFavorite(162, true, 17));
        assertEquals(0, database.getItems(17, "999", true).size());
    }

    @Test
    public void contentAndQuizComeByTheRowsId() throws Exception {
        assertTrue(database.getContentWithId(252, 33).startsWith("<b>lend</b>"));
        JSONObject quiz = database.getQuestions(106);
        assertEquals(2, new JSONArray(quiz.getString("questions")).length());
        assertEquals(1, new JSONArray(quiz.getString("answers_number")).getInt(0));
    }

    @Test
    public void unknownIdsAndKeysGiveWhatTheCallersHandle() {
        assertTrue(database.getItems(16, "9999", false).isEmpty());
        assertNull(database.getContentWithId(9999, 33));
        assertNull(database.getQuestions(101));
        // An unknown id reports -1, not 0 changed rows.
        assertEquals(-1, database.updateFavorite(9999, false, 0));
    }
}
