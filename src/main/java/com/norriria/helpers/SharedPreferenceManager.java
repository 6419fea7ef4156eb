/*
 * Keeps a single instance that reads and writes the "lang" and "ifsc" values in the langsharedpre
 * preferences. It also applies a language code to the default locale and to the resources
 * configuration.
 */
package com.norriria.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

public class SharedPreferenceManager {


    private static SharedPreferenceManager sInstance;
    /**
     * Replaced on every getInstance call, so language() uses the resources of the most recent
     * caller's context.
     */
    private static Context c;
    public static SharedPreferences sharedPreferences;

    private SharedPreferenceManager(Context context) {
        // The preferences are bound to the first context passed in; later getInstance calls reuse
        // them.
        sharedPreferences = context.getSharedPreferences("langsharedpre", Context.MODE_PRIVATE);

    }

    public static synchronized SharedPreferenceManager getInstance(Context context) {
        // Runs before the null check, so even calls that return the existing instance update c.
        SharedPreferenceManager.c = context;
        if (sInstance == null) {
            sInstance = new SharedPreferenceManager(context);
        }
        return sInstance;
    }

    public void setLanguage(String lang) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lang", lang);
        editor.apply();
    }

    public void setIFSC(String ifsc) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("ifsc", ifsc);
        editor.apply();
    }

    public String getLanguage() {
        // Returns the literal "empty" when no language has been saved; getIFSC uses the same
        // default.
        return sharedPreferences.getString("lang", "empty");
    }

    public String getIFSC() {
        return sharedPreferences.getString("ifsc", "empty");
    }

    public void language(String lang) {
        // Sets both the JVM default locale and the configuration of c's resources; for example,
        // "hi" makes later resource lookups through those resources resolve Hindi strings.
        Locale l = new Locale(lang);
        Locale.setDefault(l);
        Resources re = c.getResources();
        DisplayMetrics dm = re.getDisplayMetrics();
        Configuration conf = re.getConfiguration();
        conf.locale = l;
        re.updateConfiguration(conf, dm);
    }


}
