/*
 * Plays one audio source at a time with MediaPlayer and reports progress to a PlayerViewListener.
 * A local copy found by FileUtils is played when present; otherwise the URL is streamed, but only
 * when the device is online. play releases any earlier player and hands a new one to
 * PlayerAsyncTask, which sets the listeners on the main thread, then sets the source and starts
 * asynchronous preparation in the background. onPreparedListener starts playback and a polling
 * thread, and the volatile state field, shared between these threads, decides when that thread
 * ends.
 */
package com.elmerio.talkenglish.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;

import com.elmerio.talkenglish.R;
import com.elmerio.talkenglish.listener.CallbackListener;
import com.elmerio.talkenglish.util.Connectivity;
import com.elmerio.talkenglish.util.FileUtils;
import com.elmerio.talkenglish.util.MUtil;
import com.elmerio.talkenglish.util.StorageUtil;

public class ProPlayer {

    private Context context;
    private CallbackListener.PlayerViewListener playerViewListener;
    private MediaPlayer mediaPlayer;
    /**
     * Read by the polling thread and written elsewhere; volatile so a change to PAUSE or STOP is
     * seen and ends its loop.
     */
    private volatile State state = State.NO;

    public ProPlayer(Context context, CallbackListener.PlayerViewListener playerViewListener) {
        this.context = context;
        this.playerViewListener = playerViewListener;
    }

    /**
     * Stops first so only one player exists, and stores the new player before the task runs so
     * pause or stop can reach it while it prepares.
     */
    public void play(String url) {
        stop();

        mediaPlayer = new MediaPlayer();
        new PlayerAsyncTask(mediaPlayer).execute(url);
    }

    public void pauseAudio() {

        try {
            if (mediaPlayer != null) {
                // State becomes PAUSE before the pause call, which ends the polling loop at its
                // next check.
                state = State.PAUSE;
                mediaPlayer.pause();
                if (playerViewListener != null) playerViewListener.onPaused();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void continueAudio() {
        // Resumes only when state is not PLAYING and a player exists, and starts a new polling
        // thread because the earlier one ended on pause.
        if (!isPlaying() && mediaPlayer != null) {
            mediaPlayer.start();
            state = State.PLAYING;
            updateTimeAudio();
            if (playerViewListener != null) {
                playerViewListener.onPlaying();
                playerViewListener.onPreparing(false);
            }
        }
    }


    public void stop() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
                // A player still preparing cannot stop, but it is released all the same.
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            // STOP ends any polling thread; a call with no player leaves the state unchanged.
            state = State.STOP;
        }
    }

    public void seekTo(int seek) {
        if (mediaPlayer != null) {
            try {
                // The position is in milliseconds, as MediaPlayer expects; errors are logged.
                mediaPlayer.seekTo(seek);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    OnCompletionListener onCompletionListener = new OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            try {
                if (playerViewListener != null) {
                    // Only forwards the end of playback to the listener.
                    playerViewListener.onCompletedAudio();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    OnPreparedListener onPreparedListener = new OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            PlayerService playerService = PlayerService.getInstance();
            // Any playing PlayerService media is paused so two sources do not sound together.
            if (playerService != null && playerService.isPlaying()) {
                playerService.pauseMedia(true);
            }

            mp.start();
            state = State.PLAYING;
            updateTimeAudio();

            if (playerViewListener != null) {
                playerViewListener.onPlaying();
                playerViewListener.onPreparedAudio(mp.getDuration());
                playerViewListener.onPreparing(false);
                // onCache fires when the CACHE_KEY flag is true or has never been stored, since it
                // defaults to true.
                if (StorageUtil.loadBool(context, "CACHE_KEY", true))
                    playerViewListener.onCache();
            }
        }
    };

    private void updateTimeAudio() {
        // Each call starts a new thread that reports position and duration about every 200 ms for
        // as long as state is PLAYING. Caught exceptions are logged and the loop checks the state
        // again.
        final Thread thread = new Thread() {
            @Override
            public void run() {
                while (isPlaying()) {
                    try {
                        if (playerViewListener != null) {
                            playerViewListener.onTimeChanged(mediaPlayer.getCurrentPosition());
                            playerViewListener.onDuration(mediaPlayer.getDuration());
                        }
                        sleep(200);
                    } catch (IllegalStateException | InterruptedException | NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }

    public boolean isPlaying() {
        return state == State.PLAYING;
    }

    @SuppressLint("StaticFieldLeak")
    private class PlayerAsyncTask extends AsyncTask<String, Integer, Boolean> {
        private MediaPlayer mPlayer;

        PlayerAsyncTask(MediaPlayer mPlayer) {
            this.mPlayer = mPlayer;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String path = params[0];

                // With no local file the URL is streamed, but only when online; a local file is
                // opened through the URI that FileUtils.filePath gives.
                if (!FileUtils.fileExists(context, path)) {
                    if (Connectivity.isConnected(context)) {
                        mPlayer.setDataSource(path);
                        mPlayer.prepareAsync();
                        // True means network buffering, while a local file reports false; this
                        // listener call runs on the background thread.
                        if (playerViewListener != null) playerViewListener.onPreparing(true);
                    } else {
                        // Offline with no local copy, the player is released, and cleared unless a
                        // newer one replaced it. Returning false makes onPostExecute show the
                        // no-connection toast.
                        if (mediaPlayer == mPlayer) mediaPlayer = null;
                        mPlayer.release();
                        mPlayer = null;
                        return false;
                    }
                } else {
                    mPlayer.setDataSource(context, Uri.parse(FileUtils.filePath(context, path)));
                    mPlayer.prepareAsync();
                    if (playerViewListener != null) playerViewListener.onPreparing(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An exception while setting the source also returns true, so only the offline branch
            // leads to the toast.
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mPlayer != null) {
                // onPreExecute runs on the main thread before doInBackground, so these listeners
                // are in place before prepareAsync starts.
                mPlayer.setOnPreparedListener(onPreparedListener);
                mPlayer.setOnCompletionListener(onCompletionListener);
                mPlayer.setOnErrorListener(new OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        if (playerViewListener != null) playerViewListener.onPreparing(false);
                        // Returning false means MediaPlayer also calls the completion listener
                        // after an error.
                        return false;
                    }
                });
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // False comes only from the offline branch with no local copy.
            if (!result) {
                MUtil.toastMessage(context, context.getString(R.string.no_connection_message));
            }
        }

    }
}
