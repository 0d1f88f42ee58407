/*
 * Drives the lesson player screen and PlayerService through Robolectric. Each test either opens a
 * lesson from the launcher or writes a playlist straight into storage, then polls the main looper
 * until the service state, the screen title or the stored preferences match. setUp installs a
 * media info provider that records every data source the shadow media player is given and makes
 * each one last 60 seconds, then builds the service these tests read from. serveAudio starts a
 * local HTTP server on port 8000 for the download and cache tests, and tearDown stops it only when
 * a test started one.
 */
package com.elmerio.talkenglish;

import static com.elmerio.talkenglish.TestSupport.openFromLauncher;
import static com.elmerio.talkenglish.TestSupport.tapIntent;
import static com.elmerio.talkenglish.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmerio.talkenglish.database.DatabaseIO;
import com.elmerio.talkenglish.player.PlayerService;
import com.elmerio.talkenglish.util.FileUtils;
import com.elmerio.talkenglish.util.StorageUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The lesson player, download and cache, background play and the
 * pronunciation lesson; then the playlist rules.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Every data source handed to a shadow media player, in call order. The cache test reads the
     * last entry and the pronunciation test searches the whole list.
     */
    private final List<DataSource> played = new ArrayList<>();
    private PlayerService service;
    private HttpServer server;

    @Before
    public void setUp() {
        // The provider answers for any URL or file path, so every track plays with a 60000 ms
        // duration and no preparation delay. The 61-second idles in endOfTrackRepeatsItOrMovesOn
        // rely on that length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        // The tests read playback state, the current track and the playlist from this instance.
        service = Robolectric.buildService(PlayerService.class).create().get();
    }

    @After
    public void tearDown() {
        // Only the download tests start a server. Stopping it with no delay frees port 8000 for
        // the next test.
        if (server != null) server.stop(0);
    }

    /**
     * Opens the first launcher page's "Everyday Conversations" list, taps the lesson with this
     * title and builds the player screen from the tap's intent. It returns only once the service
     * is playing and the screen's title shows that lesson, so callers start from a playing track.
     */
    private ActivityController<DetailActivity> openLesson(String title) {
        Activity main = openFromLauncher(0, "Everyday Conversations");
        Intent intent = tapIntent(main, main.findViewById(android.R.id.list), title);
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        waitFor(() -> service.isPlaying() && title.equals(controller.get().getTitle().toString()));
        return controller;
    }

    /**
     * Gives an empty string when the current track has no title, because optString never returns
     * null for a missing key.
     */
    private String title() {
        return service.getCurrentTrack().optString("title");
    }

    /**
     * Serves each lesson's audio at the address the data gives, or answers 404 when missing.
     */
    private void serveAudio(boolean missing) throws Exception {
        // Binds localhost:8000, the host and port of the audio addresses in the lesson data and in
        // the playlist helper.
        server = HttpServer.create(new InetSocketAddress("localhost", 8000), 0);
        server.createContext("/audio/", exchange -> {
            byte[] body = "ID3 audio".getBytes();
            // A length of -1 sends the headers with no body, which suits the 404. A 200 declares
            // the body length up front before the bytes are written.
            exchange.sendResponseHeaders(missing ? 404 : 200, missing ? -1 : body.length);
            if (!missing) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @Test
    public void lessonPlaysPausesMovesAlongTheListAndKeepsItsFavourite() {
        DetailActivity detail = openLesson("Asking for Help").get();
        // The stored index 1 makes "Asking for Help" the second row of the list it was opened
        // from. Next and previous below count from that row.
        assertEquals(1, StorageUtil.loadInt(detail, "audioIndex"));
        // The favourite of the lesson as it was opened goes on, then off again.
        detail.findViewById(R.id.btn_player_favorite).performClick();
        assertEquals("Asking for Help", DatabaseIO.database(detail).getLessons(0, true, 1).get(0).optString("title"));
        detail.findViewById(R.id.btn_player_favorite).performClick();
        assertTrue(DatabaseIO.database(detail).getLessons(0, true, 1).isEmpty());

        // The play button toggles: the first click pauses the playing track and the second resumes
        // it.
        detail.findViewById(R.id.btn_player_play).performClick();
        waitFor(() -> service.isPause());
        detail.findViewById(R.id.btn_player_play).performClick();
        waitFor(() -> service.isPlaying());

        detail.findViewById(R.id.btn_player_next).performClick();
        // Moving on both retitles the screen and stores the new index, 2.
        waitFor(() -> service.isPlaying() && "Making Plans".equals(detail.getTitle().toString()));
        assertEquals(2, StorageUtil.loadInt(detail, "audioIndex"));
        // From the last lesson (index 2), next wraps round to the first one, Saying Hello.
        detail.findViewById(R.id.btn_player_next).performClick();
        waitFor(() -> service.isPlaying() && "Saying Hello".equals(title()));
        detail.findViewById(R.id.btn_player_prev).performClick();
        waitFor(() -> service.isPlaying() && "Making Plans".equals(detail.getTitle().toString()));

        shadowOf(detail).clickMenuItem(R.id.menu_speed_player);
        // Item 4 of the speed dialog is expected to be 1.5x. The choice shows on the speed button
        // and is stored as the string "1.5" under SPEED.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(4);
        assertEquals("1.5x", ((TextView) detail.findViewById(R.id.btn_player_speed)).getText().toString());
        assertEquals("1.5", StorageUtil.loadString(detail, "SPEED", ""));

        // After moving, the favourite belongs to the lesson now shown, Making Plans. The service's
        // own playlist row at index 2 also gets favorite "1", so the flag is kept in both places.
        detail.findViewById(R.id.btn_player_favorite).performClick();
        assertEquals("Making Plans", DatabaseIO.database(detail).getLessons(0, true, 1).get(0).optString("title"));
        assertEquals("1", service.getPlaylist().get(2).optString("favorite"));
    }

    @Test
    public void autoCacheSavesTheTrackWhichThenPlaysFromThePhone() throws Exception {
        // Every audio request is answered with 200.
        serveAudio(false);
        // Write permission lets the automatic cache save the downloaded file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DetailActivity detail = openLesson("Saying Hello").get();
        String audio = service.getCurrentTrack().getString("audio");
        // The download runs in the background, so both the file and the download button's done
        // icon are awaited.
        waitFor(() -> FileUtils.fileExists(detail, audio));
        waitFor(() -> shadowOf(detail.findViewById(R.id.btn_player_download).getBackground()).getCreatedFromResId() == R.drawable.ic_download_done_normal);

        // Playing the same track again must use the saved copy: the last recorded data source has
        // to be the local file path, not the URL.
        service.playTrack(service.getCurrentTrack());
        waitFor(() -> played.get(played.size() - 1).equals(DataSource.toDataSource(FileUtils.filePath(detail, audio))));
    }

    @Test
    public void failedDownloadLeavesNoFileAndSaysSo() throws Exception {
        // Every audio request is answered with 404.
        serveAudio(true);
        // Automatic caching is off, so only the button click below starts a download.
        StorageUtil.storeBool(RuntimeEnvironment.getApplication(), "CACHE_KEY", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DetailActivity detail = openLesson("Saying Hello").get();
        detail.findViewById(R.id.btn_player_download).performClick();
        waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        // Passes when the cache folder is missing or empty, so a failed download must leave no
        // partial file behind.
        assertFalse(new File(FileUtils.dirPath(detail)).exists() && new File(FileUtils.dirPath(detail)).list().length > 0);
    }

    @Test
    public void notificationPlayerDrivesTheServiceAndClosesThePlayerScreen() {
        ActivityController<DetailActivity> controller = openLesson("Saying Hello");
        // Once the screen is paused, the first notification carries the current lesson's title.
        controller.pause();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Saying Hello", notification.extras.getString(Notification.EXTRA_TITLE));

        // previous, play/pause, next, close
        service.onStartCommand(shadowOf(notification.actions[1].actionIntent).getSavedIntent(), 0, 1);
        assertTrue(service.isPause());
        // Action 2 moves from Saying Hello to the next row, Asking for Help, and plays it.
        service.onStartCommand(shadowOf(notification.actions[2].actionIntent).getSavedIntent(), 0, 1);
        waitFor(() -> service.isPlaying() && "Asking for Help".equals(title()));
        // Action 3 finishes the player screen, stops playback and removes every notification.
        service.onStartCommand(shadowOf(notification.actions[3].actionIntent).getSavedIntent(), 0, 1);
        waitFor(() -> controller.get().isFinishing());
        assertFalse(service.isPlaying());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void autoStopEndsPlaybackOnLeaving() {
        // With AUTO_STOP stored as true, pausing and stopping the player screen must also stop the
        // service.
        StorageUtil.storeBool(RuntimeEnvironment.getApplication(), "AUTO_STOP", true);
        ActivityController<DetailActivity> controller = openLesson("Saying Hello");
        controller.pause().stop();
        assertFalse(service.isPlaying());
    }

    @Test
    public void pronunciationLessonPlaysItsRowsAndOpensItsVideo() {
        Activity lesson = openFromLauncher(1, "The TH Sound");
        ListView list = lesson.findViewById(android.R.id.list);
        // The list fills on a background thread, so its count of five is awaited before the header
        // view is built from the adapter.
        waitFor(() -> list.getCount() == 5);
        // Builds row 0 directly from the adapter with no view to reuse, then reads its shown texts
        // in layout order.
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("[TH, Put the tip of your tongue between your teeth.]", TestSupport.texts(header).toString());
        assertEquals("The TH Sound", TestSupport.titles(list).get(1));

        View play = lesson.findViewById(R.id.btn_player_play);
        TestSupport.tap(lesson, list, "think");
        // The play button's tag holds the drawable it shows: ic_pause_normal while a row plays,
        // ic_play_normal while paused.
        waitFor(() -> Integer.valueOf(R.drawable.ic_pause_normal).equals(play.getTag()));
        assertTrue(played.contains(DataSource.toDataSource("http://localhost:8000/audio/think.mp3")));
        play.performClick();
        waitFor(() -> Integer.valueOf(R.drawable.ic_play_normal).equals(play.getTag()));
        play.performClick();
        waitFor(() -> Integer.valueOf(R.drawable.ic_pause_normal).equals(play.getTag()));

        header.findViewById(R.id.btn_open_video).performClick();
        // The video button starts an activity whose data URI ends with this lesson's video name.
        assertTrue(shadowOf(lesson).getNextStartedActivity().getData().toString().endsWith("th-sound"));
    }

    /**
     * Stores one row per title under "recent", using the title as the audio file name, stores the
     * current index and makes the service reload; no screen is involved. For example, playlist(2,
     * "a", "b", "c") leaves c as the current track.
     */
    private void playlist(int index, String... titles) throws Exception {
        ArrayList<JSONObject> rows = new ArrayList<>();
        for (String title : titles) rows.add(new JSONObject().put("title", title).put("audio", "http://localhost:8000/audio/" + title + ".mp3"));
        StorageUtil.storeAudio(service, rows, "recent");
        StorageUtil.storeInt(service, "audioIndex", index);
        service.loadPlayList();
    }

    @Test
    public void nextAndPreviousWrapAroundTheList() throws Exception {
        playlist(2, "a", "b", "c");
        // With three tracks and index 2 current, next wraps to a. Previous then wraps back to c
        // and stores index 2 again.
        service.nextAudio();
        waitFor(() -> "a".equals(title()));
        service.previousAudio();
        waitFor(() -> "c".equals(title()));
        assertEquals(2, StorageUtil.loadInt(service, "audioIndex"));
    }

    @Test
    public void shuffleNeverRepeatsTheCurrentTrack() throws Exception {
        // With shuffle on and two tracks where b (index 1) is current, the only other choice is a.
        // The index is reset to 1 after each move, so all five rounds start from b.
        StorageUtil.storeBool(service, "PREFS_SHUFFLE", true);
        playlist(1, "a", "b");
        for (int i = 0; i < 5; i++) {
            service.nextAudio();
            waitFor(() -> service.getCurrentTrack() != null);
            assertEquals("a", title());
            StorageUtil.storeInt(service, "audioIndex", 1);
        }
    }

    @Test
    public void endOfTrackRepeatsItOrMovesOn() throws Exception {
        playlist(0, "a", "b");
        // Nothing plays after loadPlayList alone, so track 0 is started explicitly.
        service.playTrack(service.getPlaylist().get(0));
        waitFor(() -> service.isPlaying());
        // Idling the main looper past the 60-second length ends the track. With REPEAT not yet
        // stored, the same track a is expected to play again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        waitFor(() -> service.isPlaying());
        assertEquals("a", title());

        // With repeat off, the next end of track moves on to b.
        StorageUtil.storeBool(service, "REPEAT", false);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        waitFor(() -> service.isPlaying() && "b".equals(title()));
    }

    @Test
    public void emptyPlaylistEndsTheWaitOfNext() {
        DetailActivity detail = openLesson("Saying Hello").get();
        // With the service's playlist emptied, next has no track to go to. The progress indicator
        // must still hide, and the download button must stay shown.
        service.getPlaylist().clear();
        detail.findViewById(R.id.btn_player_next).performClick();
        waitFor(() -> detail.findViewById(R.id.player_progress).getVisibility() == View.GONE);
        assertNotEquals(View.GONE, detail.findViewById(R.id.btn_player_download).getVisibility());
    }
}
