/*
 * Lists the lessons of one screen type, given by the TABLE_INDEX extra, and routes each tap by
 * that type: to ContentActivity, to ItemActivity, to text-to-speech, to a meaning dialog, or to
 * DetailActivity. GetDataAsyncTask loads rows through DatabaseIO.getLessons off the main thread
 * and refills MainAdapter. It also sets the title and, after each load, requests ads and the
 * storage permission. tableIndex, favorite and jsonObject are shared with the task, so getExtras
 * must set them before the first load. A RESULT_OK returning from DetailActivity, and each FAB
 * toggle, start a fresh load.
 */
package com.elmerio.talkenglish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.elmerio.talkenglish.adapter.MainAdapter;
import com.elmerio.talkenglish.common.Config;
import com.elmerio.talkenglish.common.EntryItem;
import com.elmerio.talkenglish.database.DatabaseIO;
import com.elmerio.talkenglish.listener.LVScrollListener;
import com.elmerio.talkenglish.parent.BASEActivity;
import com.elmerio.talkenglish.player.PlayerService;
import com.elmerio.talkenglish.util.DialogUtil;
import com.elmerio.talkenglish.util.MUtil;
import com.elmerio.talkenglish.util.SpeechUtil;
import com.elmerio.talkenglish.util.StorageUtil;
import com.elmerio.talkenglish.util.UIUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainActivity extends BASEActivity {
    // screen type of main activity
    private int tableIndex = 0;

    // hold the listView
    @BindView(android.R.id.list)
    ObservableListView mListView;

    @BindView(android.R.id.empty)
    ProgressBar progressBar;

    @BindView(R.id.adsView)
    LinearLayout adsView;

    @BindView(R.id.fab)
    FloatingActionButton floatingActionButton;

    /**
     * Starts false and is flipped by the FAB; every load passes it to getLessons.
     */
    private boolean favorite;

    /**
     * Holds the parent entry for tables up to 14, which supplies the lesson id and the title; it
     * stays null for higher tables.
     */
    private JSONObject jsonObject;

    // the adapter of listView
    private MainAdapter mainAdapter;

    /**
     * Exceptions from any branch are caught and printed, so a bad row only makes that tap do
     * nothing.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                switch (tableIndex) {
                    // Content tables open ContentActivity with the tapped position, the table and
                    // the row's JSON.
                    case 4:
                    case 6:
                    case 30:
                    case 31:
                    case 32:
                        showInterstitialAd();
                        JSONObject contentItem = mainAdapter.getItem(position);
                        Intent intent = new Intent(getBaseContext(), ContentActivity.class);
                        intent.putExtra("EXTRAS_POS", position);
                        intent.putExtra("TABLE_INDEX", tableIndex);
                        intent.putExtra("EXTRAS", contentItem.toString());
                        startActivity(intent);
                        break;

                    // Topic tables open ItemActivity, which keys its query on this row's id for
                    // tables 16, 18 and 22 and on its title for table 21.
                    case 16:
                    case 18:
                    case 21:
                    case 22:
                        showInterstitialAd();
                        JSONObject topicItem = mainAdapter.getItem(position);
                        Intent itemIntent = new Intent(getBaseContext(), ItemActivity.class);
                        itemIntent.putExtra("TABLE_INDEX", tableIndex);
                        itemIntent.putExtra("EXTRAS", topicItem.toString());
                        startActivity(itemIntent);
                        break;

                    case 20:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                        try {
                            JSONObject row = mainAdapter.getItem(position);
                            SpeechUtil speechUtil = SpeechUtil.getInstance(getApplicationContext());
                            if (speechUtil != null) {
                                speechUtil.say(row.getString("title"));
                            }
                        } catch (Exception e) {
                        }
                        break;

                    case 33:
                        JSONObject meaningItem = mainAdapter.getItem(position);
                        // Table 33 looks up the row's content by id; an empty or null result shows
                        // no dialog.
                        String result = DatabaseIO.database(getApplicationContext()).getContentWithId(meaningItem.getInt("id"), tableIndex);
                        if (!TextUtils.isEmpty(result)) {
                            DialogUtil.meaningDialog(MainActivity.this, result).show();
                        }
                        break;

                    default:
                        // Without a running PlayerService the tap is ignored entirely, before any
                        // ad is shown.
                        if (PlayerService.getInstance() == null) {
                            return;
                        }
                        showInterstitialAd();

                        JSONObject json = mainAdapter.getItem(position);
                        if (json != null) {
                            // The tapped position is saved as "audioIndex" and the adapter's
                            // jsonObjects list is written as "recent" in the background; request
                            // code 100 is the one onActivityResult checks.
                            StorageUtil.storeInt(getApplicationContext(), "audioIndex", position);
                            new WriteDataAsyncTask().execute(mainAdapter.jsonObjects);
                            Intent detailIntent = new Intent(getBaseContext(), DetailActivity.class);
                            detailIntent.putExtra("EXTRAS", json.toString());
                            startActivityForResult(detailIntent, 100);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String text) {
            // The list is filtered on every keystroke; submitting does nothing extra.
            mainAdapter.filter(text);
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    // initial the activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        if (searchView != null) {
            searchView.setOnQueryTextListener(onQueryTextListener);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 100 with RESULT_OK reloads the list; any other request or result leaves it
        // unchanged.
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    new GetDataAsyncTask().execute();
                }
                break;
        }
    }

    /**
     * The adapter starts empty, so the progress bar shows until rows arrive; getExtras runs last
     * because it starts the load.
     */
    private void initViews() {
        mainAdapter = new MainAdapter(this, R.layout.main_list_item, new ArrayList<>());
        mListView.setAdapter(mainAdapter);
        mListView.setEmptyView(progressBar);

        configViews();

        // get extras information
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
                // The FAB never reappears on scroll for tables 16, 18, 21, 22, 25, 30 and 32, the
                // same set onPostExecute keeps it hidden for.
                switch (tableIndex) {
                    case 16:
                    case 18:
                    case 21:
                    case 22:
                    case 25:
                    case 30:
                    case 32:
                        break;

                    default:
                        floatingActionButton.show();
                }
            }
        }));

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips before the reload so the task reads the new value; the icon swaps
                // between the favorite and list icons to match.
                favorite = !favorite;
                UIUtil.setImageResource(floatingActionButton, !favorite ? R.drawable.ic_fab_favorite : R.drawable.ic_fab_list);
                new GetDataAsyncTask().execute(getApplicationContext());
            }
        });
    }

    // get extras information
    private void getExtras() {
        try {
            // retrieves extras
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                tableIndex = extras.getInt("TABLE_INDEX");
                // Only tables up to 14 carry a parent JSON; for example, table 3 with id 5 loads
                // getLessons(3, false, 5), while table 25 keeps a null jsonObject and loads with
                // id 0.
                if (tableIndex <= 14) {
                    jsonObject = new JSONObject(extras.getString("EXTRAS"));
                }
                new GetDataAsyncTask().execute(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first list passed in is stored, and any storage failure is ignored.
     */
    private class WriteDataAsyncTask extends AsyncTask<ArrayList<JSONObject>, Context, Void> {
        @Override
        protected Void doInBackground(ArrayList<JSONObject>... jsonObjects) {
            try {
                if (jsonObjects != null && jsonObjects.length != 0) {
                    StorageUtil.storeAudio(getApplicationContext(), jsonObjects[0], "recent");
                }
            } catch (Exception e) {

            }
            return null;
        }
    }

    /**
     * The Context passed to execute is not read; the task uses the activity's application context
     * and shared fields.
     */
    private class GetDataAsyncTask extends AsyncTask<Context, Void, ArrayList<JSONObject>> {
        @Override
        protected ArrayList<JSONObject> doInBackground(Context... contexts) {
            try {
                int id = tableIndex <= 14 ? jsonObject.getInt("id") : 0;
                return DatabaseIO.database(getApplicationContext()).getLessons(tableIndex, favorite, id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            floatingActionButton.setVisibility(View.GONE);

            // Topic tables get a hint to tap for detail, and table 33 a hint to tap for the
            // meaning.
            switch (tableIndex) {
                case 16:
                case 18:
                case 21:
                case 22:
                    MUtil.toastMessage(getApplicationContext(), getString(R.string.touch_to_detail_message));
                    break;

                case 33:
                    MUtil.toastMessage(getApplicationContext(), getString(R.string.touch_mean_message));
                    break;
            }

            // The banner is requested again on every load.
            admobBanner(getApplicationContext(), adsView);
        }

        @Override
        protected void onPostExecute(ArrayList<JSONObject> jsonObjects) {
            super.onPostExecute(jsonObjects);
            try {
                if (jsonObjects != null) {
                    // Both the displayed list and filterList are cleared and refilled together, so
                    // filtering starts from the full new result.
                    mainAdapter.clear();
                    mainAdapter.filterList.clear();
                    for (JSONObject row : jsonObjects) {
                        mainAdapter.add(row);
                        mainAdapter.filterList.add(row);
                    }
                    mainAdapter.setTableIndex(tableIndex);
                    mainAdapter.notifyDataSetChanged();

                    switch (tableIndex) {
                        case 16:
                        case 18:
                        case 21:
                        case 22:
                        case 25:
                        case 30:
                        case 32:
                            break;
                        default:
                            floatingActionButton.setVisibility(View.VISIBLE);
                    }
                }
                // The title is set even when the load returned null.
                if (tableIndex <= 14) {
                    // get title get pass from previous activity
                    setTitle(jsonObject.getString("title"));
                } else {
                    // Higher tables take their title from Config.mores offset by 14, so table 16
                    // uses entry 2.
                    EntryItem entryItem = Config.mores.get(tableIndex - 14);
                    setTitle(entryItem.getTitle());
                }

                // load ads content
                loadADS(getApplicationContext());
                // checking the storage permission
                MUtil.isStoragePermissionGranted(MainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
