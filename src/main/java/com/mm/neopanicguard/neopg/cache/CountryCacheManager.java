/*
 * Keeps the country list used for choosing a phone prefix. cacheCountryInformation loads a JSON
 * map from country keys to number prefixes. reloadCountryInformation then builds two parallel
 * arrays, prefixes and localized names, with the settings' top countries first and every other
 * country sorted by localized name. The arrays stay empty until a reload succeeds. A reload runs
 * only when the device locale differs from the last one used and stored settings exist.
 * cacheCountryInformation has to run before the first reload.
 */
package com.mm.neopanicguard.neopg.cache;

import android.content.Context;
import android.util.Log;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryCacheManager {

    public static final CountryCacheManager INSTANCE = new CountryCacheManager();

    /**
     * These hold the parsed key-to-prefix JSON and its key names, and stay null until
     * cacheCountryInformation succeeds.
     */
    private static JSONObject mapping;
    private static List<String> mappingKeys;
    /**
     * The two arrays are parallel: countryNameCache[i] is the localized name of the country whose
     * prefix is numberPrefixCache[i].
     */
    private String[] countryNameCache;
    private String[] numberPrefixCache;
    private Locale localeCache;

    private CountryCacheManager() {
    }

    public String[] getCountryCodes() {
        // Before the first successful reload, callers get an empty array rather than null.
        return numberPrefixCache == null ? (new String[0]) : numberPrefixCache;
    }

    public String[] getCountryNames() {
        return countryNameCache == null ? (new String[0]) : countryNameCache;
    }

    public String getDefaultCountryPrefix() {
        // Index 0 is the first non-blank top country from settings when there is one, otherwise
        // the first country in collator order.
        return (numberPrefixCache != null && numberPrefixCache.length > 0) ? numberPrefixCache[0] : "";
    }

    public void cacheCountryInformation(Context applicationContext) {
        try {
            InputStream stream = applicationContext.getResources().openRawResource(R.raw.countries_prefix_mapping);
            String mappingRaw = IOUtils.toString(stream);
            IOUtils.closeQuietly(stream);
            stream = applicationContext.getResources().openRawResource(R.raw.countries_order);
            IOUtils.closeQuietly(stream);
            // An IOException or JSONException is only logged, so the static fields may keep their
            // earlier values, which are null on the first run.
            mapping = new JSONObject(mappingRaw);
            mappingKeys = new ArrayList<>();
            for (int i = 0; i < mapping.names().length(); i++) {
                mappingKeys.add(mapping.names().getString(i));
            }
        } catch (IOException | JSONException e) {
            Log.e("Globals", "cacheCountryInformation error", e);
        }

    }

    public void reloadCountryInformation(Context applicationContext) {
        Locale currentLocale = applicationContext.getResources().getConfiguration().locale;
        // localeCache is set only after this check passes. A call made while settings are missing
        // therefore runs again on the next call with the same locale.
        if (currentLocale.equals(localeCache) || Session.getInstance().getSettingsData() == null) return;
        if (!currentLocale.equals(localeCache)) {
            localeCache = currentLocale;
        }

        CollatorBasedComparator comparator = new CollatorBasedComparator(localeCache);

        try {
            List<String> stringList = new ArrayList<>();

            // Top countries keep their order from settings, and blank entries are dropped. For
            // example, ["a", "", "b"] puts a and then b at the front.
            List<String> topCountries = Session.getInstance().getSettingsData().top_countries;
            for (int i = 0; i < topCountries.size(); i++) {
                if (topCountries.get(i).length() > 0) {
                    stringList.add(topCountries.get(i));
                }
            }
            Map<String, String> localizedStrings = new HashMap<>();
            Map<String, String> sortedCountryNames = new HashMap<>();
            for (String countryKey: mappingKeys) {
                String localized = Utils.getString(countryKey);
                localizedStrings.put(countryKey, localized);
                // Keys already added as top countries are left out of the sorted part, so no
                // country appears twice.
                if (! stringList.contains(countryKey)) {
                    // If the key contains no '_', lastIndexOf returns -1 and substring throws. The
                    // outer catch then empties both caches.
                    if (localized == null) {
                        // fall back to the key without its part after the last '_'
                        localized = Utils.getString(countryKey.substring(0, countryKey.lastIndexOf('_')));
                    }
                    // The map is keyed by localized name, so when two keys share a name only the
                    // last one put survives.
                    sortedCountryNames.put(localized, countryKey);
                }
            }

            List<String> sortedKeys = new ArrayList<String>(sortedCountryNames.keySet());
            // The collator compares only base letters, so accents and letter case do not change
            // the order. In a German locale, for example, "Österreich" sorts among the O names.
            Collections.sort(sortedKeys, comparator);
            for(String sortedName: sortedKeys) {
                stringList.add(sortedCountryNames.get(sortedName));
            }

            // The arrays are sized for every listed key. When a prefix lookup fails, nextIndex
            // does not advance, so the last slots stay null.
            numberPrefixCache = new String[stringList.size()];
            countryNameCache = new String[stringList.size()];

            int nextIndex = 0;

            for (String country: stringList) {
                try {
                    numberPrefixCache[nextIndex] = mapping.getString(country);
                    countryNameCache[nextIndex] = localizedStrings.get(country);
                    nextIndex++;
                } catch (JSONException e) {
                    Log.e("Globals", "reloadCountryInformation error", e);
                }
            }

        } catch (Exception e) {
            // clearing the cache, using empty arrays instead
            numberPrefixCache = new String[0];
            countryNameCache = new String[0];
            // This catch also handles a null mappingKeys when cacheCountryInformation was never
            // run. Because localeCache is already set, a later call with the same locale returns
            // early instead of retrying.
            Log.e("Globals", "reloadCountryInformation error", e);
        }
    }

    /**
     * Wraps a Collator at primary strength with canonical decomposition, so composed and
     * decomposed accented forms compare equal and only base letters decide the order.
     */
    private class CollatorBasedComparator implements Comparator<String> {
        private Collator collator;

        public CollatorBasedComparator(Locale locale) {
            collator = Collator.getInstance(locale);
            collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
            collator.setStrength(Collator.PRIMARY);
        }

        @Override
        public int compare(String a, String b) {
            return collator.compare(a, b);
        }
    }
}
