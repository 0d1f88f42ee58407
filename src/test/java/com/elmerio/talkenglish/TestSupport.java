/*
 * Helpers that let the screen tests use lists as a user would: find a row by its title, tap it and
 * build whatever screen the tap starts. Lists fill on background threads and only show once the
 * results reach the main looper, so every lookup first goes through waitFor, which keeps idling
 * the main looper and polling. The calls chain as openFromLauncher to tap to tapIntent to
 * position. texts and titles read back what a view or list shows.
 */
package com.elmerio.talkenglish;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Helpers for the screen tests: the screens load on background threads and report on the main
 * looper.
 */
public class TestSupport {

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline uses the wall clock because the background threads advance in real time,
        // not on the paused looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling first runs whatever the background threads have posted, then the condition is
            // checked. A condition that already holds returns without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                // The 20 ms sleep gives background threads time to progress, allowing at most
                // about 500 polls in the ten seconds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes an assertion failure that ends the test.
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /**
     * The texts of the shown text views under a view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE contributes nothing, and neither does anything under it.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // Only non-empty text is kept. Buttons are TextViews, so their labels are included too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first: a view's own text comes before its children's, in child order.
            for (int i = 0; i < group.getChildCount(); i++) texts.addAll(texts(group.getChildAt(i)));
        }
        return texts;
    }

    /**
     * Opens the launcher on one of its pages and taps the row with this title; gives the screen
     * that the tap opens.
     */
    public static Activity openFromLauncher(int page, String title) {
        TabActivity launcher = Robolectric.buildActivity(TabActivity.class).setup().get();
        ((ViewPager) launcher.findViewById(R.id.viewPager)).setCurrentItem(page);
        // Idling lets the pager attach the chosen page's fragment before the fragments are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : launcher.getSupportFragmentManager().getFragments()) {
            // Fragments are matched by their "PAGE" argument rather than by order.
            // requireArguments throws for a fragment with none, and the fragment's root view must
            // be the ListView.
            if (fragment.requireArguments().getInt("PAGE") == page) return tap(launcher, (ListView) fragment.getView(), title);
        }
        throw new AssertionError("no page " + page);
    }

    /**
     * Taps the row with this title once the list shows it; gives the screen that the tap opens,
     * started and resumed, or null when it opens none.
     */
    public static Activity tap(Activity activity, AdapterView<?> list, String title) {
        Intent next = tapIntent(activity, list, title);
        // A tap that starts no activity returns null without building anything.
        if (next == null) return null;
        try {
            // The started component's class is loaded by name. setup() then creates, starts and
            // resumes it.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Taps the row with this title once the list shows it; gives the intent of the screen that
     * the tap starts, or null.
     */
    public static Intent tapIntent(Activity activity, AdapterView<?> list, String title) {
        // Waits until the row is shown, then looks its position up again, because the supplier's
        // result is not kept.
        waitFor(() -> position(list, title) >= 0);
        int position = position(list, title);
        // What the screen started before the tap, such as the permission request, is not the tap's.
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        // No row view is passed, but the adapter's id for that position is, so click listeners
        // that rely on the id get the real one.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        // After the queue was drained, the next started activity can only be the one the tap
        // started, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Where the row with this title is in the list, or -1.
     */
    public static int position(AdapterView<?> list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            // JSON rows match on their "title" field and any other row on String.valueOf, so plain
            // string rows such as ".." in the chooser match as they read.
            String text = row instanceof JSONObject ? ((JSONObject) row).optString("title") : String.valueOf(row);
            if (title.equals(text)) return i;
        }
        return -1;
    }

    /**
     * The titles that the list shows.
     */
    public static List<String> titles(AdapterView<?> list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            // Only JSON rows are collected, so an index in this list can differ from the row's
            // position in the adapter.
            if (row instanceof JSONObject) titles.add(((JSONObject) row).optString("title"));
        }
        return titles;
    }
}
