/*
 * Holds fixed names for the purchase flag and the two ad slots, and the ordered list of entries
 * that the launcher pages turn into screens.
 */
package com.elmerio.talkenglish.common;

import java.util.Arrays;
import java.util.List;

/**
 * Fixed settings of the app. Entry n of mores belongs to table n + 14.
 */
public class Config {

    /**
     * The stored flag of the ad-free purchase. Nothing in the app sets it.
     */
    public static final String ITEM_SKU = "ITEM_SKU";

    public static final String ADMOB_BANNER_ADS_ID = "banner";
    public static final String ADMOB_INTER_ADS_ID = "interstitial";

    /**
     * The order is meaningful: index 0 titles launcher page 1 (table 14), and TabFragment maps
     * index i to table i + 14. For example, "Stories" at index 5 opens table 19. The list from
     * Arrays.asList has a fixed size.
     */
    public static final List<EntryItem> mores = Arrays.asList(
            new EntryItem("Pronunciation"),
            new EntryItem("Most Common Phrase"),
            new EntryItem("Phrase Topics"),
            new EntryItem("Most Common Words"),
            new EntryItem("Word Topics"),
            new EntryItem("Stories"),
            new EntryItem("Tongue Twisters"),
            new EntryItem("Idioms"),
            new EntryItem("Phrasal Verbs"),
            new EntryItem("Proverbs"),
            new EntryItem("Greetings"),
            new EntryItem("Numbers"),
            new EntryItem("Days and Months"),
            new EntryItem("Colours"),
            new EntryItem("Family"),
            new EntryItem("Food"),
            new EntryItem("Grammar"),
            new EntryItem("Writing"),
            new EntryItem("Tips"),
            new EntryItem("Meanings"));
}
