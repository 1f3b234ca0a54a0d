/*
 * Static helpers that share no state: random picks that skip excluded values, color and drawable
 * tinting, null-tolerant equality checks for int arrays, lists and sets, country lists and maps
 * built from the available locales, default-locale lookups, file-backed drawables and screen size.
 * Every country helper iterates Locale.getAvailableLocales() and skips locales without a display
 * country. All of them except getAllCountriesMap also skip codes that parse as integers.
 */
package com.dalvaro.engine.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import com.dalvaro.engine.EngineContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Util {
    /**
     * Returns a value in [pMin, pMax), e.g. (1, 50) yields 1 to 49; pMax must exceed pMin or
     * nextInt throws IllegalArgumentException.
     */
    private static int getRandom(int pMin, int pMax) {
        Random random = new Random();
        return random.nextInt(pMax-pMin) + pMin;
    }
    
    /**
     * ColorStateList takes the first matching row: selected wins, then not-activated, and the
     * empty set matches everything else. This order maps the rows to the three colors in
     * getColorState.
     */
    private static final int[][] COLOR_STATES = {{android.R.attr.state_selected}, {-android.R.attr.state_activated}, {}};
    
    public static ColorStateList getColorState(int pColorSelected, int pColorDisabled, int pColorDefault) {
        return new ColorStateList(COLOR_STATES, new int[]{pColorSelected, pColorDisabled, pColorDefault});
    }
    
    public static int getDarkerColor(int pColor) {
        float[] hsvColor = new float[3];
        Color.colorToHSV(pColor, hsvColor);
        // Scales the HSV value to 80% and keeps hue and saturation: a value of 1.0 becomes 0.8.
        hsvColor[2] *= 0.8f;
        return Color.HSVToColor(hsvColor);
    }
    
    public static Drawable tintDrawable(Drawable pDrawable, int pTintColor) {
        // Uses a new, mutated instance from the constant state, so the filter does not change
        // other drawables that share that state.
        Drawable tintedDrawable = pDrawable.getConstantState().newDrawable().mutate();
        tintedDrawable.setColorFilter(pTintColor, PorterDuff.Mode.MULTIPLY);
        return tintedDrawable;
    }
    
    public static Drawable tintDrawable(Context pContext, int pDrawableId, int pTintColor) {
        return tintDrawable(pContext.getResources().getDrawable(pDrawableId), pTintColor);
    }
    
    public static Drawable tintDrawableId(Context pContext, int pDrawableId, int pTintColorId) {
        // Unlike the overload above, the tint argument here is a color resource id, which is
        // resolved first.
        return tintDrawable(pContext.getResources().getDrawable(pDrawableId), pContext.getResources().getColor(pTintColorId));
    }
    
    public static Set<Integer> intArrayToSet(int[] pArray) {
        Set<Integer> set = new HashSet<>();
        for(int i:pArray) set.add(i);
        return set;
    }
    
    public static int getRandom(int pMin, int pMax, Set<Integer> pExcluded) {
        // Draws again recursively until the value is not excluded; the excluded set must leave at
        // least one value in [pMin, pMax) free.
        int number = getRandom(pMin, pMax);
        
        if(pExcluded.contains(number)) {
            number = getRandom(pMin, pMax, pExcluded);
        }
        
        return number;
    }
    
    public static boolean intArraysEquals(int[] pArrayA, int[] pArrayB) {
        boolean retval = false;
        // A null on either side or a length mismatch gives false; two empty arrays are equal.
        if(pArrayA != null && pArrayB != null && pArrayA.length == pArrayB.length) {
            for(int i=0; i<pArrayA.length; i++) {
                if(pArrayA[i] != pArrayB[i]) {
                    return retval;
                }
            }
            retval = true;
        }
        
        return retval;
    }
    
    public static boolean intListEquals(List<Integer> pListA, List<Integer> pListB) {
        // Mutual containment ignores order and counts: [1, 1, 2] equals [2, 1].
        return pListA != null && pListB != null && pListA.containsAll(pListB) && pListB.containsAll(pListA);
    }
    
    public static boolean intSetEquals(Set<Integer> pSetA, Set<Integer> pSetB) {
        return pSetA != null && pSetB != null && pSetA.containsAll(pSetB) && pSetB.containsAll(pSetA);
    }
    
    public static boolean stringSetEquals(Set<String> pSetA, Set<String> pSetB) {
        return pSetA != null && pSetB != null && pSetA.containsAll(pSetB) && pSetB.containsAll(pSetA);
    }
    
    public static Map<String, String> getAllCountriesMap() {
        final Locale[] locale = Locale.getAvailableLocales();
        final Map<String, String> countries = new HashMap<>();
        for (Locale loc : locale) {
            String country = loc.getDisplayCountry();
            if (country.length() > 0) {
                // Keyed by code; a later locale with the same code overwrites the earlier entry.
                countries.put(loc.getCountry(), country);
            }
        }
        return countries;
    }
    
    public static List<Pair<String, String>> getSortedCountries() {
        List<Pair<String, String>> countries = new ArrayList<>();
        
        Map<String, String> countryMap = getAllCountriesMap();
        for (String key : countryMap.keySet()) {
            countries.add(Pair.create(key, countryMap.get(key)));
        }
        
        // Sorts by display name, not by code.
        Collections.sort(countries, new Comparator<Pair<String, String>>() {
            @Override
            public int compare(Pair<String, String> pLeft, Pair<String, String> pRight) {
                return pLeft.second.compareTo(pRight.second);
            }
        });
        
        return countries;
    }
    
    public static Map<String, String> getAllCountryCodesMap() {
        final Locale[] locale = Locale.getAvailableLocales();
        final Map<String, String> countries = new HashMap<>();
        for (Locale loc : locale) {
            String country = loc.getDisplayCountry();
            if (country.length() > 0) {
                try {
                    // Only the exception path stores the entry, so codes that parse as integers
                    // are skipped. This map is keyed by display name.
                    Integer.parseInt(loc.getCountry());
                } catch (NumberFormatException e) {
                    EngineContext.log("Country:" + loc.getCountry());
                    countries.put(country, loc.getCountry());
                }
            }
        }
        return countries;
    }
    
    private static List<String> getAllCountries(boolean pCountryCodes) {
        final Locale[] locale = Locale.getAvailableLocales();
        final ArrayList<String> countries = new ArrayList<>();
        for (Locale loc : locale) {
            String country;
            if (pCountryCodes) {
                // Code mode collects codes and name mode collects display names; the integer test
                // below checks the code in both modes.
                country = loc.getCountry();
            } else {
                country = loc.getDisplayCountry();
            }
            // A linear contains check drops duplicates that several locales share.
            if (country.length() > 0 && !countries.contains(country)) {
                try {
                    Integer.parseInt(loc.getCountry());
                } catch (NumberFormatException e) {
                    countries.add(country);
                }
            }
        }
        // The case-insensitive sort ignores capitalization in both codes and names.
        Collections.sort(countries, String.CASE_INSENSITIVE_ORDER);
        return countries;
    }
    
    public static List<String> getAllCountries() {
        return getAllCountries(false);
    }
    
    public static List<String> getAllCountryCodes() {
        return getAllCountries(true);
    }
    
    public static String getDefaultCountryCode() {
        return Locale.getDefault().getCountry();
    }
    
    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }
    
    public static String getDefaultCountryName() {
        // The locale display name includes the language, e.g. "English (United States)", not only
        // the country.
        return Locale.getDefault().getDisplayName();
    }
    
    public static String getDefaultCountryNameForCode(String pCode) {
        // Returns null when no available locale has that code or the locale has no display
        // country.
        return getAllCountriesMap().get(pCode);
    }

    public static int getColorIdWithAlpha(Context pContext, int pColorId, int pAlpha) {
        return getColorWithAlpha(pContext.getResources().getColor(pColorId), pAlpha);
    }
    
    public static int getColorWithAlpha(int pColor, int pAlpha) {
        // Keeps RGB and replaces alpha; pAlpha ranges from 0 to 255.
        return Color.argb(pAlpha, Color.red(pColor), Color.green(pColor), Color.blue(pColor));
    }
    
    public static int getColorFromDecimal(int pColor) {
        // Unpacks 0xRRGGBB with alpha forced to 255: 0x336699 gives red 0x33, green 0x66 and blue
        // 0x99.
        return Color.rgb(pColor >> 16 & 0xFF, pColor >> 8 & 0xFF, pColor & 0xFF);
    }
    
    public static Drawable getDrawable(EngineContext pContext, String pFileName) {
        // The directory and name are joined with no separator added, so the directory string must
        // end with one; a missing file gives null.
        String file = pContext.getDownloadDirectory() + pFileName;
        File f = new File(file);
        return (f.exists()) ? new BitmapDrawable(BitmapFactory.decodeFile(file)) : null;
    }

    
    /**
     * Returns screen size.
     * @param pContext activity or application context
     */
    public static Pair<Integer, Integer> getScreenSize(Context pContext) {
        WindowManager wm = (WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // getSize exists from API 13; earlier devices use the older width and height getters.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
        } else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return Pair.create(size.x, size.y);
    }
    
    public static int getDisplayWidth(Context pContext) {
        // The width is the pair's first element.
        return Util.getScreenSize(pContext).first;
    }
}
