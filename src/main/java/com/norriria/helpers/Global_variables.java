package com.norriria.helpers;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The application class named in the manifest. It holds the locale helper that keeps the
 * language chosen on the language screens and applies it to every screen as it starts.
 */
public class Global_variables extends Application {

    public static LocaleHelper mLocaleHelper = new LocaleHelper();

    @Override
    public void onCreate() {
        super.onCreate();
        mLocaleHelper.onAttach(this);
    }

    /**
     * Saves the chosen language code ("en", "hi", "ml", "mr") in the "locale" preferences and
     * gives contexts a configuration in that language. English is used until one is chosen.
     */
    public static class LocaleHelper {

        private static final String PREF_LOCALE = "locale";
        private static final String SELECTED_LANGUAGE = "language";

        private SharedPreferences preferences;

        /**
         * Returns the context to attach, in the saved language. The preferences read here are
         * kept for getLanguage.
         */
        public Context onAttach(Context context) {
            preferences = context.getSharedPreferences(PREF_LOCALE, Context.MODE_PRIVATE);
            return updateResources(context, getLanguage());
        }

        /**
         * Saves the language and switches the given context to it. Screens started afterwards
         * come up in the new language; open ones keep their text until they are recreated.
         */
        public Context setNewLocale(Context context, String language) {
            preferences = context.getSharedPreferences(PREF_LOCALE, Context.MODE_PRIVATE);
            preferences.edit().putString(SELECTED_LANGUAGE, language).apply();
            return updateResources(context, language);
        }

        public String getLanguage() {
            return preferences.getString(SELECTED_LANGUAGE, "en");
        }

        private Context updateResources(Context context, String language) {
            // Only resources change language. The default Locale stays the device's, so amounts
            // and dates formatted for the server keep their digits.
            Locale locale = new Locale(language);
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(locale);
            return context.createConfigurationContext(config);
        }
    }
}
