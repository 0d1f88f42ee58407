/*
 * Robolectric tests that walk from the launcher into lesson, phrase, idiom, twister and meaning
 * lists through TestSupport and check what each tap does. They cover search filtering and the
 * favourites view, phrase audio streamed through MediaPlayer, and text spoken by the shared
 * TextToSpeech engine. They also cover the meaning dialog.
 */
package com.elmerio.talkenglish;

import static com.elmerio.talkenglish.TestSupport.openFromLauncher;
import static com.elmerio.talkenglish.TestSupport.tap;
import static com.elmerio.talkenglish.TestSupport.titles;
import static com.elmerio.talkenglish.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.elmerio.talkenglish.database.DatabaseIO;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The lesson lists, the phrase and word lists, speaking and meanings.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Test
    public void lessonListSearchesAndSwitchesToFavourites() {
        Activity main = openFromLauncher(0, "Everyday Conversations");
        ListView list = main.findViewById(android.R.id.list);
        waitFor(() -> list.getCount() == 3);
        assertEquals("Everyday Conversations", main.getTitle().toString());

        MenuItem search = shadowOf(main).getOptionsMenu().findItem(R.id.menu_search);
        SearchView searchView = (SearchView) search.getActionView();
        // The filter ignores case: HELP matches "Asking for Help".
        searchView.setQuery("HELP", false);
        assertEquals(Arrays.asList("Asking for Help"), titles(list));
        // Clearing the query brings back all three lessons.
        searchView.setQuery("", false);
        assertEquals(3, list.getCount());

        // The row's favourite toggle, then the floating button lists the favourites alone.
        View row = list.getAdapter().getView(2, null, list);
        // getView builds a fresh row bound to position 2, so this toggle acts on the third lesson,
        // Making Plans, as the last assert shows.
        row.findViewById(R.id.btn_favorite).performClick();
        FloatingActionButton fab = main.findViewById(R.id.fab);
        // The button is clicked only after it has become visible following the toggle.
        waitFor(() -> fab.getVisibility() == View.VISIBLE);
        fab.performClick();
        waitFor(() -> list.getCount() == 1);
        assertEquals(Arrays.asList("Making Plans"), titles(list));
    }

    @Test
    public void phrasesOfTheLauncherAndOfATopicStreamTheirAudioAndKeepFavourites() {
        Activity phrases = openFromLauncher(2, "Most Common Phrase");
        ListView list = phrases.findViewById(android.R.id.list);
        waitFor(() -> list.getCount() == 3);
        assertEquals("Most Common Phrase", phrases.getTitle().toString());
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // MediaInfo(1000, 500) gives a 500 ms preparation delay, so preparing ends within the
            // one-second idle below.
            return new ShadowMediaPlayer.MediaInfo(1000, 500);
        });
        // Robolectric's main clock moves only when the test idles it, so an unchanged reading
        // after the tap shows the tap did not wait for the stream.
        long before = SystemClock.uptimeMillis();
        assertNull(tap(phrases, list, "See you later."));
        // The stream buffers without holding up the screen, then plays; the next tap lets it go.
        assertEquals(before, SystemClock.uptimeMillis());
        // Reads the activity's private mediaPlayer field to follow the first player through its
        // states.
        MediaPlayer first = ReflectionHelpers.getField(phrases, "mediaPlayer");
        // One second covers the 500 ms preparation delay, after which the player has started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
        assertNull(tap(phrases, list, "How are you?"));
        // END is the state of a released player, so the second tap released the first one.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // Order matters: phrase142 belongs to "See you later." and phrase141 to "How are you?".
        assertEquals(List.of(DataSource.toDataSource("http://localhost:8000/audio/phrase142.mp3"),
                DataSource.toDataSource("http://localhost:8000/audio/phrase141.mp3")), played);

        Activity topics = openFromLauncher(2, "Phrase Topics");
        Activity airport = tap(topics, topics.findViewById(android.R.id.list), "At the Airport");
        ListView rows = airport.findViewById(android.R.id.list);
        waitFor(() -> rows.getCount() == 2);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_favorite).performClick();
        airport.findViewById(R.id.fab).performClick();
        waitFor(() -> rows.getCount() == 1);
        assertEquals(Arrays.asList("Where is the gate?"), titles(rows));
        // Checks that the favourite reached the database: table 16, key 151, favourites only.
        assertEquals(1, DatabaseIO.database(airport).getItems(16, "151", true).size());
    }

    @Test
    public void idiomsOfATitleAreSpokenWhenTapped() {
        Activity idioms = openFromLauncher(2, "Idioms");
        Activity body = tap(idioms, idioms.findViewById(android.R.id.list), "Body Idioms");
        ListView rows = body.findViewById(android.R.id.list);
        waitFor(() -> rows.getCount() == 2);
        assertNull(tap(body, rows, "Break a leg."));
        // The last TextToSpeech instance is the one SpeechUtil holds.
        assertEquals("Break a leg.", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void speakAloudRowsAreSpoken() {
        Activity twisters = openFromLauncher(2, "Tongue Twisters");
        assertNull(tap(twisters, twisters.findViewById(android.R.id.list), "Red lorry, yellow lorry."));
        assertEquals("Red lorry, yellow lorry.", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void meaningsShowTheRowsText() {
        Activity meanings = openFromLauncher(2, "Meanings");
        assertNull(tap(meanings, meanings.findViewById(android.R.id.list), "lend"));
        // Gathers the texts of the dialog's views; the meaning shows as the row's title, a colon
        // and its definition.
        String shown = TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("lend: to give something that will be given back to you."));
    }
}
