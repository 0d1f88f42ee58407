/*
 * Base activity that adds night mode, up navigation and scroll-driven hiding of the action bar to
 * ADSActivity's ads. onCreate applies the stored NIGHT_MODE flag before the activity builds
 * itself. Every activity except TabActivity gets an up button that finishes it. The observable
 * scroll callbacks hide the bar on an upward scroll and show it on a downward one.
 */
package com.elmerio.talkenglish.parent;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.elmerio.talkenglish.TabActivity;
import com.elmerio.talkenglish.database.KEYConstants;
import com.elmerio.talkenglish.util.StorageUtil;

@SuppressWarnings("ALL")
public class BASEActivity extends ADSActivity implements ObservableScrollViewCallbacks, KEYConstants {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // NIGHT_MODE picks the night resources, such as a dark colorBackground, for every screen.
        getDelegate().setLocalNightMode(StorageUtil.loadBool(this, "NIGHT_MODE", false)
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        // Night mode is set before super.onCreate so the chosen mode is already in place when the
        // activity first builds its views.
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs from onCreateOptionsMenu and requires a support action bar to have been set.
     */
    public void restoreActionBar() {

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowTitleEnabled(true);

        // TabActivity keeps a plain title bar with no up or home icon.
        if (!(this instanceof TabActivity)) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        restoreActionBar();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            // The item is still passed to super after finishing, and TabActivity ignores the up
            // press.
            if (!(this instanceof TabActivity)) finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {


    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        ActionBar ab = getSupportActionBar();
        // UP hides and DOWN shows, while any other state leaves the bar as it is; the isShowing
        // checks skip calls that would change nothing.
        if (scrollState == ScrollState.UP) {
            if (ab.isShowing()) {
                ab.hide();
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (!ab.isShowing()) {
                ab.show();
            }
        }
    }

}
