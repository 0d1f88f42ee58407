/*
 * Shows one lesson as an HTML page in a web view and drives the shared audio player service from a
 * control bar under it. At creation a background task registers this screen's listener with the
 * service and starts the track passed in the intent, or the service's current track. The service
 * then reports back through that listener: updateData swaps the track and re-renders the page, and
 * the other callbacks move the seek bar, times, play icon and download state. The button handlers
 * and menu items call straight into the service singleton, which can be absent, so each call
 * checks for null first. Settings such as repeat, shuffle, speed, text size and keep-screen-on are
 * read from and written to StorageUtil.
 */
package com.elmerio.talkenglish;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.ksoichiro.android.observablescrollview.ObservableWebView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.elmerio.talkenglish.database.DatabaseIO;
import com.elmerio.talkenglish.database.KEYConstants;
import com.elmerio.talkenglish.listener.CallbackListener;
import com.elmerio.talkenglish.parent.BASEActivity;
import com.elmerio.talkenglish.player.PlayerService;
import com.elmerio.talkenglish.player.ProPlayer;
import com.elmerio.talkenglish.util.Connectivity;
import com.elmerio.talkenglish.util.DialogUtil;
import com.elmerio.talkenglish.util.FileUtils;
import com.elmerio.talkenglish.util.MUtil;
import com.elmerio.talkenglish.util.StorageUtil;
import com.elmerio.talkenglish.util.UIUtil;

import org.json.JSONObject;

public class DetailActivity extends BASEActivity implements KEYConstants {

    @BindView(R.id.webView)
    ObservableWebView webView;
    @BindView(R.id.player)
    RelativeLayout playerGroup;
    @BindView(R.id.btn_player_favorite)
    ImageButton btnFavor;
    @BindView(R.id.btn_player_textsize)
    ImageButton btnTextSize;
    @BindView(R.id.player_seekbar)
    SeekBar seekBar;
    @BindView(R.id.btn_player_backward)
    ImageButton btnBackward;
    @BindView(R.id.btn_player_prev)
    ImageButton btnPrev;
    @BindView(R.id.btn_player_play)
    ImageButton btnPlay;
    @BindView(R.id.btn_player_next)
    ImageButton btnNext;
    @BindView(R.id.btn_player_forward)
    ImageButton btnForward;
    @BindView(R.id.btn_player_shuffle)
    ImageButton btnShuffle;
    @BindView(R.id.btn_player_repeat)
    ImageButton btnRepeat;
    @BindView(R.id.btn_player_download)
    ImageButton btnDown;
    @BindView(R.id.btn_player_speed)
    TextView btnSpeed;
    @BindView(R.id.adsView)
    LinearLayout adsView;
    @BindView(R.id.floatingButton)
    FloatingActionButton floatingButton;
    @BindView(R.id.txt_player_progress)
    TextView txtProgress;
    @BindView(R.id.txt_player_duration)
    TextView txtDuration;
    @BindView(R.id.player_progress)
    ProgressBar progressPlay;
    @BindView(android.R.id.empty)
    ProgressBar progressBar;

    /**
     * Current lesson as JSON, with keys such as id, title, favorite, audio and catID.
     * GetDataAsyncTask sets it on a worker thread and updateData replaces it; the page, favorite
     * state, quiz button and print job name all read it.
     */
    private JSONObject objTrack;
    private boolean shuffle, repeat;
    /**
     * True only between onPageFinished and the next onPageStarted, so printing is offered only
     * once a page has fully rendered.
     */
    boolean loadingFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // If audio is still playing when the screen leaves the foreground, a notification player
        // is created so playback can still be controlled.
        PlayerService playerService = PlayerService.getInstance();
        if (playerService != null) {
            if (playerService.isPlaying()) {
                playerService.createNotificationPlayer();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail, menu);
        // Speed is hidden only on narrow screens (width at most 1080) running below Android M.
        // Wider screens get a speed button in the bar instead, but configPlayer shows it only on M
        // and above.
        int size = UIUtil.getWidth(getApplicationContext());
        if (size <= 1080 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            menu.findItem(R.id.menu_speed_player).setVisible(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            menu.findItem(R.id.menu_print).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Each menu item reuses the matching button handler with a null view, and any failure
            // is silently dropped.
            case R.id.menu_speed_player:
                try {
                    btnSpeedOnClick(null);
                } catch (Exception e) {
                }
                break;

            case R.id.menu_text_size:
                try {
                    btnTextSizeOnClick(null);
                } catch (Exception e) {
                }
                break;

            case R.id.menu_print:
                try {
                    if (loadingFinished) {
                        createWebPrintJob(webView);
                    } else {
                        MUtil.toastMessage(getApplicationContext(), getString(R.string.print_message));
                    }
                } catch (Exception e) {
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. If granted, the download runs through the same
        // download(false) call the automatic cache path uses.
        if (grantResults != null && grantResults.length != 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PlayerService playerService = PlayerService.getInstance();
                if (playerService != null) {
                    playerService.download(false);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            PlayerService playerService = PlayerService.getInstance();
            // Stopping media when the screen stops is opt-in: AUTO_STOP defaults to false, so by
            // default audio keeps playing in the background.
            boolean isAutoStop = StorageUtil.loadBool(getApplicationContext(), "AUTO_STOP", false);
            if (playerService != null && isAutoStop) {
                playerService.stopMedia();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resetPlayerInfo();
        try {
            PlayerService playerService = PlayerService.getInstance();
            if (playerService != null) {
                // Unregistering keeps the service from calling back into a destroyed activity's
                // views; keep-screen-on is also cleared so it does not outlast this screen.
                playerService.unRegisterServicePlayerListener();
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // Hands the launching intent back as the result with RESULT_OK. This also happens when
        // onKill finishes the screen.
        setResult(RESULT_OK, getIntent());
        super.finish();
    }

    /*
   Initialize all views
   */
    private void initViews() {
        webView.setBackgroundColor(getResources().getColor(R.color.colorBackground));
        // The stored value is the name of a WebSettings.TextSize constant, default NORMAL. valueOf
        // throws if the stored string matches no constant name.
        String sizeText = StorageUtil.loadString(getApplicationContext(), "WEB_TEXT_SIZE", "NORMAL");
        webView.getSettings().setTextSize(WebSettings.TextSize.valueOf(sizeText));
        new GetDataAsyncTask().execute(getApplicationContext());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                loadingFinished = true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingFinished = false;
            }

            // Always returns true, so the web view never follows a tapped link itself. Only plain
            // http links ending in lowercase .mp3 are acted on.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null) {
                    if (url.startsWith("http://") && url.endsWith(".mp3")) {
                        String audioUrl = url.replace("/AudioTE1", "/audio871/AudioTE1");
                        new ProPlayer(getApplicationContext(), null).play(audioUrl.toLowerCase());
                    }
                }
                return true;
            }
        });
        webView.setScrollViewCallbacks(this);
        configViews();
        configPlayer();
        configScreen();
    }

    /*
   Configure player controls
   */
    private void configPlayer() {
        // Clears the times and shows the spinner with the controls disabled; they are re-enabled
        // only when the service reports onPreparing(false).
        resetPlayerInfo();
        showProgressBar();
        // Repeat defaults to true and picks the repeat-one icon; false shows repeat-all. Shuffle
        // defaults to off.
        repeat = StorageUtil.loadBool(getApplicationContext(), "REPEAT", true);
        UIUtil.setBackgroundResource(btnRepeat, repeat ? R.drawable.btn_repeat_one_selector : R.drawable.btn_repeat_all_selector);
        shuffle = StorageUtil.loadBool(getApplicationContext(), "PREFS_SHUFFLE", false);
        UIUtil.setBackgroundResource(btnShuffle, shuffle ? R.drawable.btn_shuffle_selector : R.drawable.btn_shuffle_off_selector);
        int size = UIUtil.getWidth(getApplicationContext());
        // The text-size and speed buttons in the bar appear only on screens wider than 1080.
        // Narrower screens reach these settings through the options menu.
        if (size > 1080) {
            btnTextSize.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                btnSpeed.setVisibility(View.VISIBLE);
                String speed = StorageUtil.loadString(getApplicationContext(), "SPEED", "1.0");
                // The stored speed string is shown with an x suffix, for example 1.0 becomes 1.0x.
                btnSpeed.setText(speed + "x");
            }
        }
    }

    /*
   Configure views
   */
    private void configViews() {
        seekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The whole track JSON goes to the quiz under the EXTRAS key, the same key
                    // GetDataAsyncTask reads from its own intent.
                    if (objTrack != null) {
                        showInterstitialAd();
                        Intent intent = new Intent(getApplicationContext(), QuizActivity.class);
                        intent.putExtra("EXTRAS", objTrack.toString());
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*
   Configure screen
   */
    private void configScreen() {
        // Keep-screen-on defaults to true and is applied once, when the screen is set up.
        boolean isScreenOn = StorageUtil.loadBool(getApplicationContext(), "SCREEN_ON", true);
        if (isScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Callbacks from the player service, registered in GetDataAsyncTask and removed in onDestroy.
     * Most view changes are posted to a view so they run on the UI thread.
     */
    private CallbackListener.PlayerViewListener playerViewListener = new CallbackListener.PlayerViewListener() {

        @Override
        public void updateData(JSONObject objects) {
            // Replaces the shared track and re-renders page, title, favorite and download icons
            // for it. A null track is stored but nothing is redrawn.
            objTrack = objects;
            if (objTrack != null) {
                new FillDataAsyncTask().execute();
            }
        }

        @Override
        public void onPreparedAudio(int duration) {
            // onPreparedAudio and onDuration do the same thing: the duration becomes the seek
            // bar's maximum, so progress values from onTimeChanged share its unit.
            seekBar.setMax(duration);
            try {
                playerGroup.post(new Runnable() {
                    @Override
                    public void run() {
                        txtDuration.setText(UIUtil.toTimeAudio(duration));
                    }
                });
            } catch (Exception e) {
            }
        }

        @Override
        public void onDuration(int duration) {
            seekBar.setMax(duration);
            try {
                playerGroup.post(new Runnable() {
                    @Override
                    public void run() {
                        txtDuration.setText(UIUtil.toTimeAudio(duration));
                    }
                });
            } catch (Exception e) {
            }
        }

        @Override
        public void onCompletedAudio() {
            // Zeroes the seek bar and both time labels when a track ends.
            resetPlayerInfo();
        }

        @Override
        public void onPaused() {
            UIUtil.setBackgroundResource(btnPlay, R.drawable.btn_play_selector);
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    // The tag records which icon the play button shows, here the play icon while
                    // paused.
                    btnPlay.setTag(R.drawable.ic_play_normal);
                }
            });
        }

        @Override
        public void onPlaying() {
            UIUtil.setBackgroundResource(btnPlay, R.drawable.btn_pause_selector);
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    btnPlay.setTag(R.drawable.ic_pause_normal);
                }
            });
        }

        @Override
        public void onTimeChanged(final long currentPos) {
            seekBar.post(new Runnable() {
                @Override
                public void run() {
                    // The long position is cast to int for the seek bar. The listener below
                    // ignores changes that are not from the user, so this does not seek back.
                    seekBar.setProgress((int) currentPos);
                }
            });
            try {
                playerGroup.post(new Runnable() {
                    @Override
                    public void run() {
                        txtProgress.setText(String.valueOf(UIUtil.toTimeAudio(currentPos)));
                    }
                });
            } catch (Exception e) {
            }
        }

        @Override
        public void onPreparing(boolean start) {
            try {
                // Shows or hides the spinner and turns the controls off or on, tied to the
                // service's prepare phase.
                if (start) {
                    showProgressBar();
                } else {
                    dismissProgressBar();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCache() {
            // Caching needs all three of: the CACHE_KEY preference (default true), a network
            // connection and storage permission. Any one missing skips the download silently.
            boolean isAutoDownload = StorageUtil.loadBool(getApplicationContext(), "CACHE_KEY", true);
            if (isAutoDownload && Connectivity.isConnected(getApplicationContext()) && MUtil.isStoragePermissionGranted(DetailActivity.this)) {
                PlayerService playerService = PlayerService.getInstance();
                if (playerService != null) {
                    playerService.download(false);
                }
            }
        }

        @Override
        public void onDownloading(final boolean start) {
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    // The download button and the spinner share a spot, so exactly one of them is
                    // visible at a time.
                    progressPlay.setVisibility(start ? View.VISIBLE : View.GONE);
                    btnDown.setVisibility(start ? View.GONE : View.VISIBLE);
                }
            });
        }

        @Override
        public void onDownloadSuccess() {
            UIUtil.setBackgroundResource(btnDown, R.drawable.ic_download_done_normal);
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    // After a successful download the button shows the done icon and stops taking
                    // taps.
                    btnDown.setClickable(false);
                }
            });
        }

        @Override
        public void onKill() {
            DetailActivity.this.finish();
        }
    };

    /*
  On click rewind button
  params: view button
  */
    public void btnRewindOnClick(View view) {
        try {
            PlayerService playerService = PlayerService.getInstance();
            if (playerService != null) {
                playerService.seekTime(true);
            }
        } catch (Exception e) {
        }
    }

    /*
    On click forward button
    params: view button
    */
    public void btnForwardOnClick(View view) {
        try {
            PlayerService playerService = PlayerService.getInstance();
            if (playerService != null) {
                playerService.seekTime(false);
            }
        } catch (Exception e) {
        }
    }

    /*
    On click favorite button
    params: view button
 */
    public void btnFavoriteOnClick(View view) {
        try {
            if (objTrack != null) {
                // The stored flag is the string 1 or 0. isFavor is the state before this tap, and
                // the database update receives that old state.
                boolean isFavor = objTrack.getString("favorite").equals("1");
                long result = DatabaseIO.database(getApplicationContext()).updateFavorite(objTrack.getInt("id"), isFavor, 0);
                // A result of -1 is treated as failure and changes nothing. Otherwise the flag is
                // flipped in objTrack and in the service's playlist entry at the saved audioIndex.
                if (result != -1) {
                    objTrack.put("favorite", isFavor ? "0" : "1");
                    PlayerService playerService = PlayerService.getInstance();
                    if (playerService != null && playerService.getPlaylist() != null && playerService.getPlaylist().size() != 0) {
                        int currentPos = StorageUtil.loadInt(getApplicationContext(), "audioIndex");
                        playerService.getPlaylist().get(currentPos).put("favorite", isFavor ? "0" : "1");
                        // Shows the new state: a track that was a favorite gets the plain icon,
                        // one that was not gets the filled icon. The icon changes only when the
                        // service has a non-empty playlist.
                        UIUtil.setBackgroundResource(btnFavor, isFavor ? R.drawable.btn_favorite_selector : R.drawable.btn_favorited_selector);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /*
    On click shuffle button
    params: view button
    */
    public void btnShuffleOnClick(View view) {
        try {
            shuffle = !shuffle;
            // Shuffle is only saved and shown here; the service is not called.
            StorageUtil.storeBool(this, "PREFS_SHUFFLE", shuffle);
            UIUtil.setBackgroundResource(btnShuffle, shuffle ? R.drawable.btn_shuffle_selector : R.drawable.btn_shuffle_off_selector);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    On click previous button
    params: view button
    */
    public void btnPrevOnClick(View view) {
        PlayerService playerService = PlayerService.getInstance();
        if (playerService == null) return;
        // Resets the display and disables the controls before switching tracks. If the call
        // throws, the spinner is dismissed here, or the controls would stay disabled.
        resetPlayerInfo();
        showProgressBar();
        try {
            playerService.previousAudio();
        } catch (Exception e) {
            dismissProgressBar();
            e.printStackTrace();
        }
    }

    /*
    On click next button
    params: view button
    */
    public void btnNextOnClick(View view) {
        PlayerService playerService = PlayerService.getInstance();
        if (playerService == null) return;
        resetPlayerInfo();
        showProgressBar();
        try {
            playerService.nextAudio();
        } catch (Exception e) {
            dismissProgressBar();
            e.printStackTrace();
        }
    }

    /*
    On click play button
    params: view button
    */
    public void btnPlayOnClick(View view) {
        try {
            PlayerService playerService = PlayerService.getInstance();
            if (playerService == null) return;
            // Toggles through three states: playing pauses, paused resumes, and anything else
            // starts objTrack from the start.
            if (playerService.isPlaying()) {
                playerService.pauseMedia(true);
            } else if (playerService.isPause()) {
                playerService.playMedia();
            } else {
                playerService.playTrack(objTrack);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    On click repeat button
    params: view button
    */
    public void btnRepeatOnClick(View view) {
        try {
            repeat = !repeat;
            // Like shuffle, only the saved preference and icon change here.
            StorageUtil.storeBool(getApplicationContext(), "REPEAT", repeat);
            UIUtil.setBackgroundResource(btnRepeat, repeat ? R.drawable.btn_repeat_one_selector : R.drawable.btn_repeat_all_selector);
        } catch (Exception e) {
        }
    }

    /*
    On click download button
    params: view button
    */
    public void btnDownloadOnClick(View view) {
        if (Connectivity.isConnected(getApplicationContext())) {
            // Without storage permission nothing happens here. A later grant reaches
            // onRequestPermissionsResult, which downloads with false instead of this call's true.
            if (MUtil.isStoragePermissionGranted(DetailActivity.this)) {
                PlayerService playerService = PlayerService.getInstance();
                if (playerService != null) {
                    playerService.download(true);
                }
            }
        } else {
            MUtil.toastMessage(getApplicationContext(), getString(R.string.no_connection_message));
        }
    }

    /*
    On click speed button
    params: view button
    */
    public void btnSpeedOnClick(View view) {
        try {
            Dialog dialog = DialogUtil.speedDialog(this, new CallbackListener.DialogListener() {
                @Override
                public void onCallback(String speed) {
                    String oldSpeed = StorageUtil.loadString(getApplicationContext(), "SPEED", "1.0");
                    // Only a changed speed is applied. The dialog's string, for example 1.5, is
                    // parsed to a float for the service, shown as 1.5x and then saved.
                    if (!oldSpeed.equals(speed)) {
                        btnSpeed.setText(speed + "x");
                        PlayerService playerService = PlayerService.getInstance();
                        if (playerService != null) {
                            playerService.setSpeed(Float.parseFloat(speed));
                        }
                        StorageUtil.storeString(getApplicationContext(), "SPEED", speed);
                    }
                }
            });
            if (dialog != null) {
                dialog.show();
            }
        } catch (Exception e) {
        }
    }

    /*
   On click text size button
   params: view button
   */
    public void btnTextSizeOnClick(View view) {
        try {
            Dialog dialog = DialogUtil.textSizeDialog(this, new CallbackListener.DialogListener() {
                @Override
                public void onCallback(String textSize) {
                    String oldSize = StorageUtil.loadString(getApplicationContext(), "WEB_TEXT_SIZE", "NORMAL");
                    // A changed size is applied to the web view and the page is rebuilt by
                    // FillDataAsyncTask, then the enum name is saved for initViews.
                    if (!oldSize.equals(textSize)) {
                        if (webView != null) {
                            webView.getSettings().setTextSize(WebSettings.TextSize.valueOf(textSize));
                            new FillDataAsyncTask().execute();
                        }
                        StorageUtil.storeString(getApplicationContext(), "WEB_TEXT_SIZE", textSize);
                    }
                }
            });
            if (dialog != null) {
                dialog.show();
            }
        } catch (Exception e) {
        }
    }

    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            PlayerService playerService = PlayerService.getInstance();
            // Only drags by the user seek. Progress set by onTimeChanged reports fromUser false,
            // so playback is not pushed back to its own position.
            if (fromUser && playerService != null) {
                playerService.seekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Starts the screen's playback: shows the page spinner, registers the listener and starts the
     * track off the UI thread, then loads the banner and playlist.
     */
    private class GetDataAsyncTask extends AsyncTask<Context, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Context... contexts) {
            PlayerService playerService = PlayerService.getInstance();
            if (playerService != null) {
                // Registered before playTrack so the callbacks it triggers, including updateData,
                // reach this screen.
                playerService.registerServicePlayerListener(playerViewListener);
                try {
                    Bundle bundle = getIntent().getExtras();
                    if (bundle != null) {
                        // An intent with extras must carry the track JSON under EXTRAS. Without
                        // extras the service's current track is reused; a bad or missing string is
                        // swallowed and nothing plays.
                        objTrack = new JSONObject(bundle.getString("EXTRAS"));
                    } else {
                        objTrack = playerService.getCurrentTrack();
                    }
                    if (objTrack != null) {
                        playerService.playTrack(objTrack);
                    }
                } catch (Exception e) {
                }
            }
            // The result is always null and onPostExecute does not use it.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            admobBanner(getApplicationContext(), adsView);
            PlayerService playerService = PlayerService.getInstance();
            if (playerService != null) {
                playerService.loadPlayList();
            }
        }
    }

    /**
     * Renders objTrack: chooses the quiz button on the UI thread, reads and wraps the lesson HTML
     * in the background, then loads it and updates title and icons.
     */
    private class FillDataAsyncTask extends AsyncTask<Context, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (objTrack != null) {
                    // Categories 56, 57 and 58 offer a quiz
                    if (objTrack.has("catID") && (objTrack.getInt("catID") == 56 || objTrack.getInt("catID") == 57 || objTrack.getInt("catID") == 58)) {
                        floatingButton.setVisibility(View.VISIBLE);
                    } else {
                        floatingButton.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(Context... objects) {
            try {
                if (objTrack != null) {
                    // Reads the stored HTML body for the track's id; any failure returns null,
                    // which leaves the page unchanged.
                    String content = DatabaseIO.database(getApplicationContext()).getContentWithId(objTrack.getInt("id"), 0);
                    return processHtmlWithObject(content);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String content) {
            super.onPostExecute(content);
            if (!TextUtils.isEmpty(content)) {
                // Loaded with a null base URL, so the page can only use absolute links, such as
                // the mp3 links caught in shouldOverrideUrlLoading.
                webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
                try {
                    setTitle(objTrack.getString("title"));
                    boolean isFavor = objTrack.getString("favorite").equals("1");
                    UIUtil.setBackgroundResource(btnFavor, isFavor ? R.drawable.btn_favorited_selector : R.drawable.btn_favorite_selector);
                    // The audio field is checked against local files so an already downloaded
                    // track shows the done icon without a new download.
                    if (FileUtils.fileExists(getApplicationContext(), objTrack.getString("audio"))) {
                        UIUtil.setBackgroundResource(btnDown, R.drawable.ic_download_done_normal);
                    } else {
                        UIUtil.setBackgroundResource(btnDown, R.drawable.btn_download_selector);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private String processHtmlWithObject(String content) {
            // The full HTML page that wraps the stored content.
            String html = "<!DOCTYPE html>";
            try {
                html += "<html>";
                html += "<head>";
                html += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">";
                html += "<style type='text/css'>img { max-width: 100%; width: auto; height: auto; }</style>";
                html += "<meta http-equiv=\"REFRESH\" content=\"1800\" />";
                html += "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=yes\" />";
                html += "</head>";
                html += "<body>";
                boolean isNightMode = StorageUtil.loadBool(getApplicationContext(), "NIGHT_MODE", false);
                // Text colour follows the NIGHT_MODE preference: white in night mode, black
                // otherwise, default black.
                html += "<p><font color=\"" + (isNightMode ? "#ffffff" : "#000000") + "\">" + content + "<font/></p>";
                html += "</body>";
                html += "</html>";

            } catch (Exception e) {
                e.printStackTrace();
            }
            return html;
        }
    }


    /*
    Custom show and dismiss ProgressBar
    */
    private void showProgressBar() {
        try {
            // The visibility swap is posted to the UI thread, while clickability changes at once,
            // so controls are off as soon as this returns.
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    progressPlay.setVisibility(View.VISIBLE);
                    btnDown.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Disables play, download, next, previous and both seek buttons. Favorite, shuffle, repeat
        // and the seek bar stay usable.
        btnPlay.setClickable(false);
        btnDown.setClickable(false);
        btnNext.setClickable(false);
        btnPrev.setClickable(false);
        btnBackward.setClickable(false);
        btnForward.setClickable(false);
    }

    /**
     * Reverses showProgressBar for the same six controls. It runs from onPreparing(false) and from
     * the failure paths of previous and next.
     */
    private void dismissProgressBar() {
        try {
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    progressPlay.setVisibility(View.GONE);
                    btnDown.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        btnPlay.setClickable(true);
        btnDown.setClickable(true);
        btnNext.setClickable(true);
        btnPrev.setClickable(true);
        btnForward.setClickable(true);
        btnBackward.setClickable(true);
    }

    private void resetPlayerInfo() {
        try {
            // Seek bar and both time labels go back to the zero_progress text, used before a new
            // track and when a track completes.
            seekBar.setProgress(0);
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    txtProgress.setText(getString(R.string.zero_progress));
                    txtDuration.setText(getString(R.string.zero_progress));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createWebPrintJob(WebView webView) {
        // Printing a web view needs KitKat or later, the same level at which the print menu item
        // is made visible.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
        try {
            if (objTrack != null) {
                PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
                // Job name is the app name followed directly by the lesson title, with no
                // separator. Default print attributes are used, and failures are dropped.
                String jobName = getString(R.string.app_name) + objTrack.getString("title");
                printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
            }
        } catch (Exception e) {

        }
    }
}
