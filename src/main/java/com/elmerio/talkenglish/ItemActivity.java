/*
 * Shows the rows of one table, chosen by the TABLE_INDEX extra, and plays a row's phrase or word
 * when it is tapped. getExtras reads the table and the parent topic JSON, then starts
 * GetDataAsyncTask, which queries DatabaseIO off the main thread and refills ItemAdapter. Taps
 * either speak the row title or stream the row's audio URL through one shared MediaPlayer. The
 * background task reads the shared fields tableIndex, favorite and jsonObject, so these must be
 * set before it runs. Views must be bound before initViews, because the load's onPreExecute
 * already touches the FAB and the ad container.
 */
package com.elmerio.talkenglish;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.elmerio.talkenglish.adapter.ItemAdapter;
import com.elmerio.talkenglish.database.DatabaseIO;
import com.elmerio.talkenglish.database.KEYConstants;
import com.elmerio.talkenglish.listener.LVScrollListener;
import com.elmerio.talkenglish.parent.BASEActivity;
import com.elmerio.talkenglish.util.Connectivity;
import com.elmerio.talkenglish.util.MUtil;
import com.elmerio.talkenglish.util.SpeechUtil;
import com.elmerio.talkenglish.util.UIUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class ItemActivity extends BASEActivity implements KEYConstants {

    @BindView(android.R.id.list)
    ObservableListView mListView;

    @BindView(R.id.adsView)
    LinearLayout adsView;

    @BindView(android.R.id.empty)
    ProgressBar progressBar;

    @BindView(R.id.fab)
    FloatingActionButton floatingActionButton;

    private ItemAdapter itemAdapter;

    /**
     * Stays 15 when the intent carries no extras, and in that case no load is started, so the list
     * stays empty behind the progress bar.
     */
    private int tableIndex = 15;

    /**
     * Starts false and is flipped by the FAB; it is passed to every query, so each toggle reloads
     * the list with the opposite filter.
     */
    private boolean favorite;

    /**
     * Holds the parent topic parsed from the EXTRAS extra; it stays null for tables 15 and 17,
     * whose query never reads it.
     */
    private JSONObject jsonObject;

    /**
     * Holds at most one player; a new tap and onDestroy both release it.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Any exception here, such as a missing JSON key or a data source that cannot be set, is
     * swallowed, so the tap simply does nothing.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                switch (tableIndex) {
                    case 21:
                    case 22:
                        // these tables are spoken with text-to-speech
                        JSONObject row = itemAdapter.getItem(position);
                        // A null instance means the tap is ignored without feedback.
                        SpeechUtil speechUtil = SpeechUtil.getInstance(getApplicationContext());
                        if (speechUtil != null) {
                            speechUtil.say(row.getString("title"));
                        }
                        break;
                    default:
                        // other tables stream their audio from the item's url
                        if (Connectivity.isConnected(getApplicationContext())) {
                            JSONObject json = itemAdapter.getItem(position);
                            // One row plays at a time: the previous row's player is let go.
                            if (mediaPlayer != null) mediaPlayer.release();
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setDataSource(json.getString("audio"));
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            // The stream buffers off the main thread and starts once prepared,
                            // because a MediaPlayer that only has a data source set cannot start.
                            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
                            mediaPlayer.prepareAsync();
                        } else {
                            // When offline, no new player is made and a player from an earlier tap
                            // is left as it is.
                            MUtil.toastMessage(getApplicationContext(), getString(R.string.no_connection_message));
                        }
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * The list is filtered on every keystroke; returning false leaves the SearchView's default
     * handling in place, and submitting adds nothing beyond that.
     */
    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            itemAdapter.filter(newText);
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding must come before initViews, because initViews and the load it starts use the
        // bound views.
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Also releases a player that is still preparing, so its prepared callback cannot start
        // playback after the screen is gone.
        if (mediaPlayer != null) mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if (searchView != null) {
            searchView.setOnQueryTextListener(onQueryTextListener);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // Every close that goes through finish reports RESULT_CANCELED and hands back the
        // launching intent unchanged.
        setResult(Activity.RESULT_CANCELED, getIntent());
        super.finish();
    }

    /**
     * The adapter starts empty, so the progress bar shows as the empty view until rows arrive;
     * getExtras runs last because it starts the load.
     */
    private void initViews() {
        itemAdapter = new ItemAdapter(this, R.layout.main_list_item, new ArrayList<>());
        mListView.setAdapter(itemAdapter);
        mListView.setEmptyView(progressBar);
        configViews();

        getExtras();
    }

    private void configViews() {
        mListView.setOnItemClickListener(onItemClickListener);
        mListView.setScrollViewCallbacks(this);
        mListView.setOnScrollListener(new LVScrollListener(new LVScrollListener.OnScrollListener() {
            @Override
            public void onScrollUp() {
                floatingActionButton.hide();
            }

            @Override
            public void onScrollDown() {
                // Table 22 never gets the FAB back, matching onPostExecute, which also leaves it
                // hidden for that table.
                if (tableIndex != 22) {
                    floatingActionButton.show();
                }
            }
        }));

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips before the reload so the task reads the new value; with favorite
                // true the icon becomes the list icon, and with false it returns to the favorite
                // icon.
                favorite = !favorite;
                UIUtil.setImageResource(floatingActionButton, !favorite ? R.drawable.ic_fab_favorite : R.drawable.ic_fab_list);
                new GetDataAsyncTask().execute(getApplicationContext());
            }
        });
    }

    private void getExtras() {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                tableIndex = extras.getInt("TABLE_INDEX");
                // Tables 15 and 17 have fixed titles and need no EXTRAS; every other table must
                // carry EXTRAS JSON with a title, or the exception stops the load and the progress
                // bar stays.
                if (tableIndex == 15 || tableIndex == 17) {
                    setTitle(tableIndex == 15 ? "Most Common Phrase" : "Most Common Words");
                } else {
                    jsonObject = new JSONObject(extras.getString("EXTRAS"));
                    setTitle(jsonObject.getString("title"));
                }
                new GetDataAsyncTask().execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The task reads tableIndex, favorite and jsonObject from the activity when it runs; the
     * Context passed to execute is not read.
     */
    private class GetDataAsyncTask extends AsyncTask<Context, Void, ArrayList<JSONObject>> {
        @Override
        protected ArrayList<JSONObject> doInBackground(Context... contexts) {
            try {
                // The query key depends on the table: tables 16, 18 and 22 use the topic id as
                // text, so id 7 becomes "7"; table 21 uses the topic title; every other table uses
                // "999".
                switch (tableIndex) {
                    case 16:
                    case 18:
                    case 22:
                        return DatabaseIO.database(getApplicationContext()).getItems(tableIndex,
                                Integer.toString(jsonObject.getInt("id")), favorite);

                    case 21:
                        return DatabaseIO.database(getApplicationContext()).getItems(tableIndex,
                                jsonObject.getString("title"), favorite);

                    default:
                        return DatabaseIO.database(getApplicationContext()).getItems(tableIndex,
                                "999", favorite);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null signals a failed query, and onPostExecute then leaves the current list
            // untouched.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The FAB is hidden while loading and shown again only after rows arrive; the banner
            // is requested on every load, including each favorite toggle.
            floatingActionButton.setVisibility(View.GONE);
            if (tableIndex == 15 || tableIndex == 16) {
                MUtil.toastMessage(getApplicationContext(), getString(R.string.touch_phrase_audio_message));
            }
            if (tableIndex == 17 || tableIndex == 18) {
                MUtil.toastMessage(getApplicationContext(), getString(R.string.touch_word_audio_message));
            }

            admobBanner(getApplicationContext(), adsView);
        }

        @Override
        protected void onPostExecute(ArrayList<JSONObject> jsonObjects) {
            super.onPostExecute(jsonObjects);
            if (jsonObjects != null) {
                try {
                    // Both the displayed list and filterList are cleared and refilled together, so
                    // later filtering starts from the full new result.
                    itemAdapter.jsonObjects.clear();
                    itemAdapter.filterList.clear();
                    for (JSONObject row : jsonObjects) {
                        itemAdapter.add(row);
                        itemAdapter.filterList.add(row);
                    }
                    // The table index is set before notifyDataSetChanged so the redraw uses this
                    // table's row layout.
                    itemAdapter.setTableIndex(tableIndex);
                    itemAdapter.notifyDataSetChanged();
                    if (tableIndex != 22) {
                        floatingActionButton.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
