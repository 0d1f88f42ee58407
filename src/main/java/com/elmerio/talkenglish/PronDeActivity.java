/*
 * Shows one pronunciation lesson and plays its audio. The lesson arrives as a JSON string in the
 * intent extras. It fills a list header, and its id drives a background database query whose rows
 * fill the list below. Tapping a row, or the adapter calling back with a row, sends that row's
 * audio to a ProPlayer. The player reports preparing, progress, pause, play and completion through
 * playerViewListener, which updates the seek bar, the play button's background and tag, and a
 * small spinner. The player is created inside the loading task and stopped in onDestroy, and the
 * seek bar sends user drags back to it.
 */
package com.elmerio.talkenglish;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.elmerio.talkenglish.adapter.DetailAdapter;
import com.elmerio.talkenglish.database.DatabaseIO;
import com.elmerio.talkenglish.database.KEYConstants;
import com.elmerio.talkenglish.listener.CallbackListener;
import com.elmerio.talkenglish.parent.BASEActivity;
import com.elmerio.talkenglish.player.PlayerService;
import com.elmerio.talkenglish.player.ProPlayer;
import com.elmerio.talkenglish.util.Connectivity;
import com.elmerio.talkenglish.util.IntentUtil;
import com.elmerio.talkenglish.util.MUtil;
import com.elmerio.talkenglish.util.UIUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PronDeActivity extends BASEActivity implements KEYConstants {

    @BindView(android.R.id.list)
    ObservableListView mListView;
    @BindView(android.R.id.empty)
    ProgressBar progressBar;
    @BindView(R.id.adsView)
    LinearLayout adsView;
    @BindView(R.id.btn_player_play)
    ImageButton btnPlay;
    @BindView(R.id.seekbar)
    SeekBar seekBar;
    @BindView(R.id.progressBar)
    ProgressBar progressPlay;
    @BindView(R.id.player)
    RelativeLayout playerGroup;

    private DetailAdapter detailAdapter;
    private View headerView;
    /**
     * The parsed lesson. It supplies the header text, the video link, the query id and the title,
     * and, when it has audio, it is also inserted into the list as a row.
     */
    private JSONObject jsonObject;
    /**
     * Null until GetDataAsyncTask's doInBackground creates it, and null again after onDestroy.
     */
    private ProPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pronunciation);
        ButterKnife.bind(this);

        initViews();
    }

    @Override
    protected void onDestroy() {
        // Stopping here keeps audio from outliving the screen. Nulling the field makes the null
        // checks in adapterListener and the seek bar listener skip any later events.
        if (player != null) {
            player.stop();
            player = null;
        }

        super.onDestroy();
    }

    private void initViews() {
        // The spinner stands in for the list while the adapter has no rows, so it stays visible if
        // nothing loads.
        mListView.setEmptyView(progressBar);
        headerView = getLayoutInflater().inflate(R.layout.pron_detail_list_header, null);
        // Added before setAdapter, as older ListView versions require. From here on, list position
        // 0 is the header and adapter row n sits at position n + 1.
        mListView.addHeaderView(headerView);

        // The adapter starts empty and GetDataAsyncTask adds rows later. adapterListener lets a
        // row ask for playback itself.
        detailAdapter = new DetailAdapter(getApplicationContext(), R.layout.pron_detail_list_item, new ArrayList<JSONObject>(), adapterListener);
        mListView.setAdapter(detailAdapter);

        configViews();

        // Must come after the header is inflated and the adapter is set, because it fills the
        // header and starts the task that fills the adapter.
        getExtras();
    }

    private void configViews() {
        mListView.setOnItemClickListener(onItemClickListener);
        mListView.setScrollViewCallbacks(this);

        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    private void getExtras() {
        try {
            Bundle b = getIntent().getExtras();
            // A missing bundle or key, or bad JSON, throws here and is caught below. The header
            // then stays blank and no data loads.
            String extras = b.getString("EXTRAS");
            jsonObject = new JSONObject(extras);

            if (headerView != null) {
                TextView title = headerView.findViewById(R.id.title);
                title.setText(jsonObject.getString("content"));

                TextView sTitle = headerView.findViewById(R.id.stitle);
                sTitle.setText(Html.fromHtml(jsonObject.getString("desc")));

                ImageView illustration = headerView.findViewById(R.id.illustration);
                // A resource id of 0 is skipped, so the layout's own image stays.
                int resourceID = UIUtil.getDrawable(getApplicationContext(), jsonObject.getString("image"));
                if (resourceID != 0) illustration.setImageResource(resourceID);

                ImageButton videoButton = headerView.findViewById(R.id.btn_open_video);
                videoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Lessons without a video key do nothing when the button is tapped.
                            if (jsonObject.has("video"))
                                IntentUtil.watchYoutubeVideo(PronDeActivity.this, jsonObject.getString("video"));
                        } catch (JSONException e) {
                        }

                    }
                });
            }

            // Reached only if every header field parsed, so the task can rely on jsonObject being
            // set.
            new GetDataAsyncTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Plays the tapped row. Rows without an "audio" key are ignored.
     */
    private void play(JSONObject row) {
        try {
            if (row.has("audio"))
                player.play(row.getString("audio"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onPreExecute sets the title and the ad banner. doInBackground creates the player and queries
     * the database. onPostExecute fills the adapter and shows the player bar.
     */
    private class GetDataAsyncTask extends AsyncTask<Context, Void, ArrayList<JSONObject>> {
        @Override
        protected ArrayList<JSONObject> doInBackground(Context... contexts) {
            try {
                player = new ProPlayer(getApplicationContext(), playerViewListener);
                // Queries with the fixed first argument 14, the lesson id and false. A thrown
                // exception returns null, and onPostExecute then adds nothing.
                return DatabaseIO.database(getApplicationContext()).getItems(14, jsonObject.getString("id"), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                setTitle(jsonObject.getString("title"));
                // If the title is missing, getString throws first, so the banner is not loaded
                // either.
                admobBanner(getApplicationContext(), adsView);
            } catch (Exception e) {
            }

        }

        @Override
        protected void onPostExecute(ArrayList<JSONObject> jsonObjects) {
            super.onPostExecute(jsonObjects);
            if (jsonObjects != null) {
                try {
                    for (JSONObject js : jsonObjects) detailAdapter.add(js);

                    // A lesson with non-empty audio is inserted as the second row, at adapter
                    // index 1. That insert needs at least one loaded row. An empty result throws,
                    // which skips the notify and leaves the player bar hidden.
                    if (jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("audio")))
                        detailAdapter.jsonObjects.add(1, jsonObject);


                    // One notify covers both the added rows and the direct insert into
                    // jsonObjects. For example, loaded rows A, B, C and a lesson with audio
                    // display as A, lesson, B, C.
                    detailAdapter.notifyDataSetChanged();
                    // The player bar appears only after rows load without error, so the controls
                    // stay hidden when loading fails.
                    playerGroup.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the list header
            if (position > 0) {
                try {
                    // Subtracts one for the header, so a tap at position 3 plays adapter row 2.
                    JSONObject row = detailAdapter.getItem(position - 1);
                    if (row != null)
                        play(row);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Unlike a list tap, this path checks that the player exists before calling play.
     */
    private CallbackListener.AdapterCallback adapterListener = new CallbackListener.AdapterCallback() {
        @Override
        public void onCallback(JSONObject row) {
            if (row != null && player != null) {
                play(row);
            }
        }

        @Override
        public void showAds() {

        }
    };
    /**
     * Most view changes here are posted to playerGroup or seekBar, so they run on the main thread
     * whichever thread the player calls from.
     */
    private CallbackListener.PlayerViewListener playerViewListener = new CallbackListener.PlayerViewListener() {
        @Override
        public void updateData(JSONObject jsonObject) {

        }

        @Override
        public void onPreparedAudio(int duration) {
            // Preparing is over, so the spinner hides and the button is clickable again. The seek
            // bar range becomes the duration, in the same units that onTimeChanged reports and
            // seekTo receives.
            dismissProgressBar();
            seekBar.setMax(duration);
        }

        @Override
        public void onDuration(int duration) {
            seekBar.setMax(duration);
        }

        @Override
        public void onCompletedAudio() {
            // Rewinds the bar and switches the button back to the play image.
            seekBar.setProgress(0);
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    UIUtil.setBackgroundResource(btnPlay, R.drawable.btn_play_selector);
                    // The tag records which drawable state the button is showing.
                    btnPlay.setTag(R.drawable.ic_play_normal);
                }
            });
        }

        @Override
        public void onPaused() {
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    UIUtil.setBackgroundResource(btnPlay, R.drawable.btn_play_selector);
                    btnPlay.setTag(R.drawable.ic_play_normal);
                }
            });
        }

        @Override
        public void onPlaying() {
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    UIUtil.setBackgroundResource(btnPlay, R.drawable.btn_pause_selector);
                    btnPlay.setTag(R.drawable.ic_pause_normal);
                }
            });
        }

        @Override
        public void onKill() {

        }

        @Override
        public void onCache() {
            // Caching needs both a network connection and storage permission; otherwise the event
            // is ignored. The download request goes to the running PlayerService only if an
            // instance exists.
            if (Connectivity.isConnected(getApplicationContext()) && MUtil.isStoragePermissionGranted(PronDeActivity.this)) {
                PlayerService service = PlayerService.getInstance();
                if (service != null)
                    service.download(false);
            }

        }

        @Override
        public void onTimeChanged(final long currentPosition) {
            seekBar.post(new Runnable() {
                @Override
                public void run() {
                    // The position is cast to int for the seek bar, so a value above
                    // Integer.MAX_VALUE would wrap.
                    seekBar.setProgress((int) currentPosition);
                }
            });
        }

        @Override
        public void onPreparing(boolean isPreparing) {
            try {
                // true shows the spinner and disables the button; false hides it and enables the
                // button again.
                if (isPreparing) {
                    showProgressBar();
                } else {
                    dismissProgressBar();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onDownloading(final boolean downloading) {
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    // This shares the spinner with preparing, so whichever event fires last
                    // decides whether it shows.
                    progressPlay.setVisibility(downloading ? View.VISIBLE : View.GONE);
                }
            });
        }

        @Override
        public void onDownloadSuccess() {

        }
    };

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress set from onTimeChanged arrives with fromUser false, so only real drags seek
            // and playback is not re-seeked on every tick.
            if (fromUser && player != null) {
                player.seekTo(progress);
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
     * Chooses pause or continue from the player's current state. The button image changes later,
     * when the player calls onPaused or onPlaying.
     */
    public void btnPlayOnClick(View view) {
        if (player.isPlaying()) {
            player.pauseAudio();
        } else {
            player.continueAudio();
        }
    }

    private void showProgressBar() {
        try {
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    progressPlay.setVisibility(View.VISIBLE);
                }
            });
            // The button stays unclickable until dismissProgressBar enables it again.
            btnPlay.setClickable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissProgressBar() {
        try {
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    progressPlay.setVisibility(View.GONE);
                }
            });
            btnPlay.setClickable(true);
        } catch (Exception e) {
        }
    }
}
