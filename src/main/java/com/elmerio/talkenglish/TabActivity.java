/*
 * Shows the launcher: a pager of three TabFragment pages under a tab strip, and a menu whose
 * settings item opens SettingsActivity. Before it builds the pages it starts PlayerService, so the
 * player's instance exists before any lesson screen asks for it. The three titles decide how many
 * pages there are, and page n is TabFragment.newInstance(n), so the titles must stay in step with
 * pages 0 to 2 of TabFragment.
 */
package com.elmerio.talkenglish;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.elmerio.talkenglish.common.Config;
import com.elmerio.talkenglish.fragment.TabFragment;
import com.elmerio.talkenglish.parent.BASEActivity;
import com.elmerio.talkenglish.player.PlayerService;

/**
 * The launcher: tabs of lessons, pronunciation lessons and the other lists. It starts
 * PlayerService, and its menu opens the settings.
 */
public class TabActivity extends BASEActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        // The intent carries no action, so onStartCommand does nothing with it; the call only
        // brings the service up, and its onCreate sets getInstance.
        startService(new Intent(this, PlayerService.class));

        // The middle title is the first entry of Config.mores, which is the pronunciation list
        // (table 14) that page 1 shows.
        final CharSequence[] titles = {getString(R.string.tab_lessons), Config.mores.get(0).getTitle(), getString(R.string.tab_more)};
        ViewPager viewPager = findViewById(R.id.viewPager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen reaches resumed.
        // getItem runs only when the fragment manager has no fragment for that position yet.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return TabFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                // This count sets how many pages the pager has, so three titles means pages 0, 1
                // and 2.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tab, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled here; any other item goes on to the base activity.
        if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
