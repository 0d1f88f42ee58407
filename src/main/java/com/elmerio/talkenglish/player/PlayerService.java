/*
 * Plays the stored playlist through one MediaPlayer that is built fresh for each track. It tracks
 * its own state so that pause, resume and seek act only when a player is ready. Work that touches
 * the player and every report to the registered screen run on the main looper, so one screen at a
 * time gets ordered updates. A finished track either repeats or moves on through step, which
 * counts from the stored "audioIndex". download saves the current track on a worker thread. A
 * notification player, once shown, is redrawn on each play or pause, and its buttons return here
 * as intents.
 */
package com.elmerio.talkenglish.player;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.elmerio.talkenglish.R;
import com.elmerio.talkenglish.listener.CallbackListener;
import com.elmerio.talkenglish.util.Connectivity;
import com.elmerio.talkenglish.util.FileUtils;
import com.elmerio.talkenglish.util.MUtil;
import com.elmerio.talkenglish.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

/**
 * Plays the lessons of the stored playlist ("recent", at "audioIndex") with one MediaPlayer,
 * reports to the registered screen on the main thread, saves tracks to the cache folder and shows
 * a notification player whose actions come back to onStartCommand.
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final String ACTION_PLAY = "com.elmerio.talkenglish.action.PLAY";
    public static final String ACTION_NEXT = "com.elmerio.talkenglish.action.NEXT";
    public static final String ACTION_PREVIOUS = "com.elmerio.talkenglish.action.PREVIOUS";
    public static final String ACTION_CLOSE = "com.elmerio.talkenglish.action.CLOSE";
    private static final String CHANNEL_ID = "player";
    /**
     * One fixed id, so every redraw replaces the same notification and stopMedia removes it.
     */
    private static final int NOTIFICATION_ID = 1;
    // How far rewind and forward move, in milliseconds.
    private static final int SEEK_STEP = 5000;

    /**
     * Set in onCreate. onDestroy clears it only while it still points to this service, so a newer
     * instance is not cleared by an older one.
     */
    private static PlayerService instance;

    /**
     * Runs start, the reports and the ticker on the main thread, in the order they were posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    /**
     * Only one screen listens at a time; registering another replaces it.
     */
    private CallbackListener.PlayerViewListener listener;
    private MediaPlayer mediaPlayer;
    /**
     * NO means no player exists. PREPARE means loading, and PLAYING, PAUSE and STOP follow the
     * calls below.
     */
    private State state = State.NO;
    /**
     * Empty until loadPlayList runs, so next and previous have nothing to move through before
     * then.
     */
    private ArrayList<JSONObject> playlist = new ArrayList<>();
    private JSONObject currentTrack;
    /**
     * Set once the notification is shown. After that, prepared, play and pause redraw it, and
     * stopMedia clears the flag.
     */
    private boolean notificationShown;

    /**
     * Lets report take a lambda that runs against the listener once the post is carried out.
     */
    private interface Event {
        void send(CallbackListener.PlayerViewListener listener);
    }

    /**
     * The running service, or null while none runs.
     */
    public static PlayerService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        stopMedia();
        if (instance == this) instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Carries out the notification player's actions.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start with no action, such as the one from TabActivity, matches no branch and only
        // keeps the service running.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            // The play button toggles: it pauses while playing and otherwise resumes a paused
            // track.
            if (isPlaying()) pauseMedia(true);
            else playMedia();
        } else if (ACTION_NEXT.equals(action)) {
            nextAudio();
        } else if (ACTION_PREVIOUS.equals(action)) {
            previousAudio();
        } else if (ACTION_CLOSE.equals(action)) {
            stopMedia();
            report(CallbackListener.PlayerViewListener::onKill);
        }
        // If the system kills the service, it is not recreated until something starts it again.
        return START_NOT_STICKY;
    }

    public void registerServicePlayerListener(CallbackListener.PlayerViewListener listener) {
        this.listener = listener;
    }

    public void unRegisterServicePlayerListener() {
        listener = null;
    }

    /**
     * The listener is read when the post runs, not when it is queued, so an event raised just
     * before unregistering is dropped.
     */
    private void report(final Event event) {
        handler.post(() -> {
            if (listener != null) event.send(listener);
        });
    }

    /**
     * Plays a lesson from its start: the saved file when there is one, else its address.
     */
    public void playTrack(final JSONObject track) {
        // Posting lets any thread call this. start then runs after the reports already in the
        // queue.
        handler.post(() -> start(track));
    }

    private void start(JSONObject track) {
        // The old player is released first so that it cannot call back once the new track begins.
        // This also sets state to NO.
        releasePlayer();
        currentTrack = track;
        report(l -> {
            l.updateData(track);
            l.onPreparing(true);
        });
        try {
            String audio = track.getString("audio");
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            // A saved file is preferred, so a cached lesson plays with no connection at all.
            if (FileUtils.fileExists(this, audio)) {
                mediaPlayer.setDataSource(FileUtils.filePath(this, audio));
            } else if (Connectivity.isConnected(this)) {
                mediaPlayer.setDataSource(audio);
            } else {
                // Offline with nothing saved, the track does not start; the screen is told that
                // preparing has ended.
                MUtil.toastMessage(this, getString(R.string.no_connection_message));
                releasePlayer();
                report(l -> l.onPreparing(false));
                return;
            }
            // The state is PREPARE until onPrepared, so play, pause and seek ignore the player
            // while it loads.
            state = State.PREPARE;
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer();
            report(l -> l.onPreparing(false));
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        state = State.PLAYING;
        // The state has just become PLAYING, which setSpeed requires. The stored speed is text,
        // for example "1.5", and "1.0" is used when none is stored.
        setSpeed(Float.parseFloat(StorageUtil.loadString(this, "SPEED", "1.0")));
        final int duration = mp.getDuration();
        report(l -> {
            l.onPreparedAudio(duration);
            l.onPlaying();
            l.onPreparing(false);
        });
        // Only tells the screen that caching is on; the screen decides whether to call download.
        if (StorageUtil.loadBool(this, "CACHE_KEY", true)) report(CallbackListener.PlayerViewListener::onCache);
        startTicker();
        if (notificationShown) createNotificationPlayer();
    }

    /**
     * Repeat (the default) plays the same lesson again; otherwise the next one follows.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // When REPEAT is unset it counts as on, so the same lesson restarts through playTrack;
        // otherwise step picks the next one. An empty playlist makes step throw, and the catch
        // below stops the chain there.
        state = State.STOP;
        report(CallbackListener.PlayerViewListener::onCompletedAudio);
        try {
            if (StorageUtil.loadBool(this, "REPEAT", true)) playTrack(currentTrack);
            else nextAudio();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Handled here, so no completion follows that would start the track again.
        releasePlayer();
        report(l -> l.onPreparing(false));
        return true;
    }

    /**
     * Reports position and duration every 200 ms, five times a second. The chain ends by itself on
     * the first run after playing stops, and startTicker starts it again.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying()) return;
            final int position = mediaPlayer.getCurrentPosition();
            final int duration = mediaPlayer.getDuration();
            report(l -> {
                l.onTimeChanged(position);
                l.onDuration(duration);
            });
            handler.postDelayed(this, 200);
        }
    };

    // One chain of time reports at a time, also when a track starts while a report is pending.
    private void startTicker() {
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    public void playMedia() {
        // Only a paused track resumes; after stop or release there is no player, and only
        // playTrack starts one.
        if (mediaPlayer != null && isPause()) {
            mediaPlayer.start();
            state = State.PLAYING;
            report(CallbackListener.PlayerViewListener::onPlaying);
            startTicker();
            if (notificationShown) createNotificationPlayer();
        }
    }

    /**
     * Pauses; with notify, the screen and the notification player show it.
     */
    public void pauseMedia(boolean notify) {
        // With notify false the pause is silent: neither the screen nor the notification hears of
        // it.
        if (mediaPlayer != null && isPlaying()) {
            mediaPlayer.pause();
            state = State.PAUSE;
            if (notify) {
                report(CallbackListener.PlayerViewListener::onPaused);
                if (notificationShown) createNotificationPlayer();
            }
        }
    }

    public boolean isPlaying() {
        return state == State.PLAYING;
    }

    public boolean isPause() {
        return state == State.PAUSE;
    }

    /**
     * Ends playback and takes the notification player down.
     */
    public void stopMedia() {
        releasePlayer();
        // releasePlayer has just set NO, and STOP is set after it. playMedia therefore cannot
        // resume, because only PAUSE resumes.
        state = State.STOP;
        // The screen gets onPaused here; the close action also sends onKill.
        report(CallbackListener.PlayerViewListener::onPaused);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        notificationShown = false;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
        }
        // State is NO after any release, even when no player existed.
        state = State.NO;
    }

    public void seekTo(int position) {
        // Ignored while loading or with no player, since only PLAYING and PAUSE have a player
        // ready.
        if (isPlaying() || isPause()) mediaPlayer.seekTo(position);
    }

    /**
     * Moves back (rewind) or forward by SEEK_STEP, within the track.
     */
    public void seekTime(boolean rewind) {
        if (isPlaying() || isPause()) {
            // The target is kept within the track. For example, at 3000 ms rewind goes to 0, and
            // at 58000 ms of 60000 forward stops at 60000.
            int position = mediaPlayer.getCurrentPosition() + (rewind ? -SEEK_STEP : SEEK_STEP);
            mediaPlayer.seekTo(Math.max(0, Math.min(position, mediaPlayer.getDuration())));
        }
    }

    public void setSpeed(float speed) {
        // Playback parameters exist only from Android M on, and the speed is only set while
        // playing. Otherwise the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isPlaying()) {
            try {
                mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays the next lesson of the playlist, the first after the last; a random other one with
     * shuffle on.
     */
    public void nextAudio() {
        playAt(step(1));
    }

    /**
     * Plays the previous lesson of the playlist, the last before the first; a random other one
     * with shuffle on.
     */
    public void previousAudio() {
        playAt(step(-1));
    }

    /**
     * With shuffle on and more than one track, the choice is made from size - 1 slots and skips
     * the current one. For example, with size 4 and current 2, draws of 0, 1 and 2 give 0, 1 and
     * 3. Without shuffle, the index wraps; for example, with current 0 and direction -1, ((-1 % 4)
     * + 4) % 4 gives 3.
     */
    private int step(int direction) {
        int size = playlist.size();
        int current = StorageUtil.loadInt(this, "audioIndex");
        if (StorageUtil.loadBool(this, "PREFS_SHUFFLE", false) && size > 1) {
            int index = random.nextInt(size - 1);
            return index >= current ? index + 1 : index;
        }
        // An empty playlist throws here, and the caller's catch ends its wait.
        return ((current + direction) % size + size) % size;
    }

    /**
     * The index is stored before playing, so the next step counts from this track.
     */
    private void playAt(int index) {
        JSONObject track = playlist.get(index);
        StorageUtil.storeInt(this, "audioIndex", index);
        playTrack(track);
    }

    /**
     * Reads the playlist that the lesson list stored as "recent".
     */
    public void loadPlayList() {
        playlist = StorageUtil.loadAudio(this, "recent");
    }

    public ArrayList<JSONObject> getPlaylist() {
        return playlist;
    }

    public JSONObject getCurrentTrack() {
        return currentTrack;
    }

    /**
     * Saves the current track's audio in the cache folder; with notify, a toast tells how it went.
     */
    public void download(final boolean notify) {
        if (currentTrack == null) return;
        final String audio = currentTrack.optString("audio");
        // A file saved before counts as an instant success, and nothing is fetched.
        if (FileUtils.fileExists(this, audio)) {
            report(CallbackListener.PlayerViewListener::onDownloadSuccess);
            return;
        }
        report(l -> l.onDownloading(true));
        final File file = new File(FileUtils.filePath(this, audio));
        // The fetch runs on its own thread because Android does not allow network access on the
        // main thread.
        new Thread(() -> {
            final boolean saved = save(audio, file);
            // The results and the toast are handled back on the main thread, and the listener is
            // read only at that point.
            handler.post(() -> {
                if (listener != null) {
                    listener.onDownloading(false);
                    if (saved) listener.onDownloadSuccess();
                }
                if (notify) {
                    MUtil.toastMessage(this, getString(saved ? R.string.download_success_message : R.string.download_failed_message));
                }
            });
        }).start();
    }

    /**
     * Fetches an address into a file; a failed fetch leaves no file behind.
     */
    private static boolean save(String address, File file) {
        // The body is written to a ".part" file first. The final name appears only once the whole
        // body has been written and renamed.
        File part = new File(file.getPath() + ".part");
        try {
            File folder = file.getParentFile();
            // When the folder is missing and cannot be made, the save fails before any connection
            // is opened.
            if (!folder.isDirectory() && !folder.mkdirs()) return false;
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            } finally {
                connection.disconnect();
            }
            return part.renameTo(file);
        } catch (IOException e) {
            part.delete();
            return false;
        }
    }

    /**
     * Shows the current track in a notification with previous, play or pause, next and close.
     */
    public void createNotificationPlayer() {
        // With no current track there is nothing to show, and no notification is made.
        if (currentTrack == null) return;
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From Android O a notification needs a channel, and the channel is set up before each
        // post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Whether the track is playing picks the middle button's icon and label. It also makes the
        // notification impossible to swipe away while playing.
        boolean playing = isPlaying();
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_play_normal)
                .setContentTitle(currentTrack.optString("title"))
                .setContentText(getString(R.string.app_name))
                .setOngoing(playing)
                .addAction(R.drawable.btn_prev_selector, getString(R.string.previous), action(ACTION_PREVIOUS))
                .addAction(playing ? R.drawable.ic_pause_normal : R.drawable.ic_play_normal,
                        getString(playing ? R.string.pause : R.string.play), action(ACTION_PLAY))
                .addAction(R.drawable.btn_next_selector, getString(R.string.next), action(ACTION_NEXT))
                .addAction(R.drawable.ic_close_normal, getString(R.string.close), action(ACTION_CLOSE))
                .build());
        notificationShown = true;
    }

    private PendingIntent action(String action) {
        // All four actions share request code 0, but their actions differ, so Android keeps them
        // as four separate PendingIntents.
        return PendingIntent.getService(this, 0, new Intent(this, PlayerService.class).setAction(action), PendingIntent.FLAG_IMMUTABLE);
    }
}
