/*
 * Binds the rows of one table, each with its title and a favourite button. A tap writes the
 * flipped flag through DatabaseIO and, when the write succeeds, flips the row in memory and
 * redraws. jsonObjects is the same list the base adapter shows, so filter changes what is on
 * screen by clearing it and filling it again.
 */
package com.elmerio.talkenglish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elmerio.talkenglish.R;
import com.elmerio.talkenglish.database.DatabaseIO;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The rows of one table: each shows its title and a favourite toggle. jsonObjects is the list the
 * adapter shows; filterList holds all the loaded rows that filter chooses from.
 */
public class MainAdapter extends ArrayAdapter<JSONObject> {

    public ArrayList<JSONObject> jsonObjects;
    /**
     * This must already hold every loaded row before filter runs. While it is empty, any filter
     * leaves the list empty.
     */
    public ArrayList<JSONObject> filterList = new ArrayList<>();
    private final int layout;
    private int tableIndex;

    public MainAdapter(Context context, int layout, ArrayList<JSONObject> jsonObjects) {
        super(context, layout, jsonObjects);
        this.layout = layout;
        this.jsonObjects = jsonObjects;
    }

    public void setTableIndex(int tableIndex) {
        this.tableIndex = tableIndex;
    }

    /**
     * Shows the rows whose title holds the text, in any case; empty text shows them all.
     */
    public void filter(String text) {
        // Lowercasing with Locale.US gives the same result whatever the device language is. For
        // example, " GOOD " becomes "good", which matches "Good Morning" but not "Greeting".
        String query = text.trim().toLowerCase(Locale.US);
        jsonObjects.clear();
        for (JSONObject row : filterList) {
            if (row.optString("title").toLowerCase(Locale.US).contains(query)) jsonObjects.add(row);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        final JSONObject row = getItem(position);
        // The flag is read when the row is bound. It decides both the drawable and the value the
        // button will flip.
        final boolean isFavor = "1".equals(row.optString("favorite"));
        ((TextView) view.findViewById(R.id.title)).setText(row.optString("title"));
        ImageButton btnFavorite = view.findViewById(R.id.btn_favorite);
        btnFavorite.setBackgroundResource(isFavor ? R.drawable.btn_favorited_selector : R.drawable.btn_favorite_selector);
        btnFavorite.setOnClickListener(v -> {
            try {
                // The database row is flipped first, and the row in memory changes only when
                // updateFavorite does not return -1. A row in filterList is the same object as the
                // one shown, so both lists see the change.
                if (DatabaseIO.database(getContext()).updateFavorite(row.getInt("id"), isFavor, tableIndex) != -1) {
                    row.put("favorite", isFavor ? "0" : "1");
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        return view;
    }
}
