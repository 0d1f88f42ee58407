/*
 * Binds the rows of a pronunciation lesson, one title per JSON row. The play control of each row
 * hands that row's JSONObject to the screen's AdapterCallback. jsonObjects is the same list that
 * the base ArrayAdapter shows.
 */
package com.elmerio.talkenglish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elmerio.talkenglish.R;
import com.elmerio.talkenglish.listener.CallbackListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The rows of a pronunciation lesson; a row's play control hands the row to the callback.
 */
public class DetailAdapter extends ArrayAdapter<JSONObject> {

    public ArrayList<JSONObject> jsonObjects;
    private final int layout;
    private final CallbackListener.AdapterCallback callback;

    public DetailAdapter(Context context, int layout, ArrayList<JSONObject> jsonObjects, CallbackListener.AdapterCallback callback) {
        super(context, layout, jsonObjects);
        this.layout = layout;
        this.jsonObjects = jsonObjects;
        this.callback = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused when the list offers one; otherwise a new one is inflated
        // from the layout that was passed in.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        final JSONObject row = getItem(position);
        ((TextView) view.findViewById(R.id.title)).setText(row.optString("title"));
        // The listener is set again on every bind, so a recycled view always reports its current
        // row and never the row it showed before.
        view.findViewById(R.id.btn_play).setOnClickListener(v -> callback.onCallback(row));
        return view;
    }
}
