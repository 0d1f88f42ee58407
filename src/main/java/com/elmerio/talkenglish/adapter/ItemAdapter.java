/*
 * Uses MainAdapter's title rows, favourite toggles and filter with no changes; tableIndex stays 0
 * unless setTableIndex is called.
 */
package com.elmerio.talkenglish.adapter;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * ItemActivity's rows, shown as MainAdapter shows them.
 */
public class ItemAdapter extends MainAdapter {

    public ItemAdapter(Context context, int layout, ArrayList<JSONObject> jsonObjects) {
        super(context, layout, jsonObjects);
    }
}
