/*
 * Builds one launcher page as a plain list of titles. Each title is paired with the Intent its tap
 * starts, and both come from DatabaseIO rows or from Config.mores. The page number from
 * newInstance decides which rows are loaded. A tap shows an interstitial through ADSFragment and
 * then starts the paired Intent.
 */
package com.elmerio.talkenglish.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elmerio.talkenglish.ItemActivity;
import com.elmerio.talkenglish.MainActivity;
import com.elmerio.talkenglish.PronDeActivity;
import com.elmerio.talkenglish.common.Config;
import com.elmerio.talkenglish.database.DatabaseIO;
import com.elmerio.talkenglish.parent.ADSFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the launcher. Page 0 lists the categories of tables 0-13, page 1 the pronunciation
 * lessons (table 14), page 2 the entries of Config.mores for tables 15 and up. A tap opens the
 * screen of the row.
 */
public class TabFragment extends ADSFragment {

    /**
     * The two lists are kept index-aligned by add, so the row at position p starts intents.get(p).
     */
    private final List<String> titles = new ArrayList<>();
    private final List<Intent> intents = new ArrayList<>();

    public static TabFragment newInstance(int page) {
        TabFragment fragment = new TabFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("PAGE", page);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment can build its view more than once, and these lists are fields, so without
        // clearing every rebuild would list each row again.
        titles.clear();
        intents.clear();
        try {
            loadRows(requireArguments().getInt("PAGE"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The ad is asked for before the screen starts, on every tap.
            showInterstitialAd(getActivity());
            startActivity(intents.get(position));
        });
        loadADS(getContext());
        return listView;
    }

    private void loadRows(int page) throws JSONException {
        DatabaseIO database = DatabaseIO.database(getContext());
        if (page == 0) {
            // Tables 0 to 13 are read in order, and each top row (parent "0") becomes one entry
            // that carries its table index and the row as JSON text.
            for (int table = 0; table < 14; table++) {
                for (JSONObject category : database.getLessons(table, false, 0)) {
                    add(category.getString("title"), new Intent(getContext(), MainActivity.class)
                            .putExtra("TABLE_INDEX", table).putExtra("EXTRAS", category.toString()));
                }
            }
        } else if (page == 1) {
            for (JSONObject lesson : database.getLessons(14, false, 0)) {
                add(lesson.getString("title"), new Intent(getContext(), PronDeActivity.class).putExtra("EXTRAS", lesson.toString()));
            }
        } else {
            // The loop starts at 1 because entry 0 is page 1's list. For example, i = 1 gives
            // table 15 and i = 19, the last entry, gives table 33.
            for (int i = 1; i < Config.mores.size(); i++) {
                int table = i + 14;
                // Only tables 15 and 17 open ItemActivity; table 16, for example, opens
                // MainActivity.
                Class<?> screen = table == 15 || table == 17 ? ItemActivity.class : MainActivity.class;
                add(Config.mores.get(i).getTitle(), new Intent(getContext(), screen).putExtra("TABLE_INDEX", table));
            }
        }
    }

    private void add(String title, Intent intent) {
        titles.add(title);
        intents.add(intent);
    }
}
