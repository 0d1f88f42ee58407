/*
 * Robolectric tests that open the first launcher entry's lesson list and check the adsView
 * container. The container holds one AdView when no purchase flag is stored. It is gone and empty
 * when Config.ITEM_SKU is stored as true before the screen opens.
 */
package com.elmerio.talkenglish;

import static com.elmerio.talkenglish.TestSupport.openFromLauncher;
import static com.elmerio.talkenglish.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elmerio.talkenglish.common.Config;
import com.elmerio.talkenglish.util.StorageUtil;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A banner shows under the lists, and none once the purchase flag is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private static ViewGroup openLessons() {
        Activity main = openFromLauncher(0, "Travel Talk");
        // Waits for the two Travel Talk rows, so the list screen has finished loading before the
        // banner container is read.
        waitFor(() -> ((ListView) main.findViewById(android.R.id.list)).getCount() == 2);
        return main.findViewById(R.id.adsView);
    }

    @Test
    public void bannerShowsWithoutThePurchase() {
        ViewGroup ads = openLessons();
        // The banner may appear later than the list, so the test polls for visibility before
        // counting children.
        waitFor(() -> ads.getVisibility() == View.VISIBLE);
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);
    }

    @Test
    public void noBannerOnceThePurchaseIsStored() {
        // The flag is stored before openLessons, so the screen starts with the purchase already
        // recorded.
        StorageUtil.storeBool(RuntimeEnvironment.getApplication(), Config.ITEM_SKU, true);
        ViewGroup ads = openLessons();
        assertEquals(View.GONE, ads.getVisibility());
        assertEquals(0, ads.getChildCount());
    }
}
