/*
 * Chooses the app's language and reconfigures the app around it. The available languages come from
 * R.array.languages, with each entry split on "#" into a LanguageModel, and the first entry is the
 * fallback everywhere. getSelectedLanguage returns the saved choice or, on first run, a language
 * matched against a country code detected from the SIM, then the network, then the locale.
 * changeLanguage saves the code, looks up the base URL, XMPP service and Facebook app ID in
 * resources named after it, then applies the locale. When hide_country_selection is set, the plain
 * default resources are used and the locale is left unchanged.
 */
package elvora.com.cracknel.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.models.LanguageModel;
import elvora.com.cracknel.xmpp.XmppClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguagesHelper {
    private static final String TAG = "LanguagesHelper";
    public static final String KEY_LANGUAGE_PREFS = "KEY_LANGUAGE_PREFS";
    public static final String KEY_LANGUAGE_CODE = "KEY_LANGUAGE_CODE";

    /**
     * Each entry needs at least two "#" separators, or split yields fewer than three parts and the
     * indexing throws. The list keeps resource order, which makes index 0 the default.
     */
    public static  List<LanguageModel> getLanguages(Context context){
        String[] languages = context.getResources().getStringArray(R.array.languages);
        List<LanguageModel> languageModels = new ArrayList<>();
        for (String language:languages){
            String[] split = language.split("#");
            languageModels.add(new LanguageModel(split[0], split[1], split[2]));
        }
        return languageModels;
    }


    private static SharedPreferences getLangPrefs(Context context){
        return context.getSharedPreferences(KEY_LANGUAGE_PREFS, Context.MODE_PRIVATE);
    }


    /**
     * Passing ignoreHint as true skips the saved choice and detects again from the device, as on
     * first run.
     */
    public static LanguageModel getSelectedLanguage(Context c, Boolean ignoreHint){
        if (c.getResources().getBoolean(R.bool.hide_country_selection)){
            return getDefaultLanguage(c);
        }
        SharedPreferences langPrefs = getLangPrefs(c);

        //if it is not the first run app than return saved country code
        if (langPrefs.contains(KEY_LANGUAGE_CODE) && !ignoreHint) {
            String savedLanguageCode = langPrefs.getString(KEY_LANGUAGE_CODE, getDefaultCountryCode(c));
            List<LanguageModel> languages = getLanguages(c);
            for (LanguageModel languageModel : languages) {
                if (languageModel.getLanguageCode().equals(savedLanguageCode))
                    return languageModel;
            }
            // A saved code that matches no entry clears the whole language prefs file. The next
            // call then finds no saved key and runs detection instead.
            langPrefs.edit().clear().commit();
            return languages.get(0); // default value


        }

        // determine country code for first run app
        String countryCode = getCountryCode(c);
        for (LanguageModel language: getLanguages(c)) {
            if (language.getLanguageCode().equals(countryCode))
                return language;
        }
        return getDefaultLanguage(c);
    }

    public static LanguageModel getDefaultLanguage(Context context) {
        return getLanguages(context).get(0);
    }


    /**
     * The code is saved with commit, so it is on disk before the dependent configs are rebuilt. On
     * N and later the returned Context is a new one; before N the argument itself is updated and
     * returned.
     */
    public static Context changeLanguage(Context context,LanguageModel language){
        String languageCode = language.getLanguageCode();
        getLangPrefs(context).edit().putString(KEY_LANGUAGE_CODE, languageCode).commit();
        updateBaseUrlConfig(context, languageCode);
        updateXmppConfig(context, languageCode);
        updateFacebookConfig(context, languageCode);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return updateResources(context, languageCode);
        }
        else {
            return updateResourcesLegacy(context, languageCode);
        }
    }


    private static void updateFacebookConfig(Context context, String languageCode) {
        int facebookAppIdRes;
        String facebookAppId;
        // With country selection shown, the ID comes from the string resource
        // facebook_app_id_<code>. getIdentifier returns 0 for a missing name, and getString(0)
        // then throws Resources.NotFoundException, so every listed code needs this resource; the
        // XMPP and base URL lookups below follow the same rule.
        if (!context.getResources().getBoolean(R.bool.hide_country_selection))
            facebookAppIdRes = context.getResources().getIdentifier(String.format("facebook_app_id_%s", languageCode), "string", context.getPackageName());
        else{
            facebookAppIdRes = R.string.facebook_app_id;
        }

        facebookAppId = context.getString(facebookAppIdRes);
        if (MyApplication.getInstance()!=null){
            MyApplication.getInstance().saveString("KEY_FACEBOOK_ID", facebookAppId);
        }

    }
    private static void updateXmppConfig(Context context, String languageCode) {
        int xmppId;
        String xmppService;
        if (!context.getResources().getBoolean(R.bool.hide_country_selection))
            xmppId = context.getResources().getIdentifier(String.format("xmpp_service_%s", languageCode), "string", context.getPackageName());
        else{
            xmppId = R.string.xmpp_service;
        }

        xmppService = context.getString(xmppId);
        // The looked-up service string is passed to XmppClient.init twice, with port 5222. Without
        // an application instance, neither the save nor the init happens.
        if (MyApplication.getInstance()!=null){
            MyApplication.getInstance().saveString("KEY_XMPP_SERVICE", xmppService);
            XmppClient.init(MyApplication.getInstance(), xmppService, 5222, xmppService);

        }
    }
    private static void updateBaseUrlConfig(Context context, String languageCode) {
        int baseUrlId;
        String baseUrl;
        if (!context.getResources().getBoolean(R.bool.hide_country_selection))
            baseUrlId = context.getResources().getIdentifier(String.format("base_url_%s", languageCode), "string", context.getPackageName());
        else{
            baseUrlId = R.string.base_url;
        }
        // Unlike the other two configs, the endpoint is changed even when the application instance
        // is null, and changeEndpoint receives the resource ID rather than the resolved string.
        baseUrl = context.getString(baseUrlId);
        if (MyApplication.getInstance()!=null){
            MyApplication.getInstance().saveString("KEY_BASE_URL", baseUrl);
        }
        VolleyRpcSingleton.onConfigChanged();
        VolleyRpcSingleton.changeEndpoint(baseUrlId);

    }

    private static Context updateResources(Context context, String language) {
        if (context.getResources().getBoolean(R.bool.hide_country_selection))
            return context;
        // A code containing an underscore becomes language plus country, so "en_GB" gives
        // Locale("en", "GB"), while "de" gives a language-only locale. Locale.setDefault also
        // changes the JVM-wide default.
        Locale locale = new Locale(language);
        if (language.contains("_")) {
            String[] split = language.split("_");
            locale = new Locale(split[0], split[1]);
        }
        Locale.setDefault(locale);

        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);

        return context.createConfigurationContext(configuration);
    }
    @SuppressWarnings("deprecation")
    private static Context updateResourcesLegacy(Context context, String language) {
        if (context.getResources().getBoolean(R.bool.hide_country_selection))
            return context;
        Locale locale = new Locale(language);
        if (language.contains("_")) {
            String[] split = language.split("_");
            locale = new Locale(split[0], split[1]);
        }
        Locale.setDefault(locale);

        Resources resources = context.getResources();

        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;

        // Before N the shared Resources object is updated directly, so the same context is
        // returned with its locale changed.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }

    @SuppressWarnings("deprecation")
    private static String getCountryCode(Context context) {
        String countryCode;
        // 1st priority sim country
        countryCode = detectSimCountry(context);
        if (countryCode != null) {
            return countryCode;
        }
        // 2nd priority network country
        countryCode = detectNetworkCountry(context);
        if (countryCode != null) {
            return countryCode;
        }
        // 3rd priority locale country
        countryCode = detectLocaleCountry(context);
        if (countryCode != null) {
            return countryCode;
        }
        return getDefaultCountryCode(context);
    }

    @SuppressWarnings("deprecation")
    private static String detectSimCountry(Context ctx) {
        String countryCode = null;
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return null;
            }

            countryCode = tm.getSimCountryIso();
            // A two-letter SIM country is returned lowercased without being checked against the
            // languages, unlike the CDMA and network paths below.
            if (countryCode != null && countryCode.length() == 2) { // SIM country code is available
                return countryCode.toLowerCase(Locale.US);
            }
            // CDMA phones read the home operator from a system property, and other phones use the
            // network country ISO.
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                countryCode = getCDMACountryIso();
            }
            else {
                countryCode = tm.getNetworkCountryIso();
            }
            if (countryCode != null && countryCode.length() == 2) {
                countryCode = countryCode.toLowerCase(Locale.US);
            }
            // A code whose length is not two is not lowercased, so it matches only an entry equal
            // to it exactly. isInLanguages returns false for null.
            if (isInLanguages(ctx, countryCode))
                return countryCode;
            else
                return null;
        }
        catch (Exception e) {
            // On an exception the method falls through and returns whatever countryCode held at
            // that point, which may not have been checked against the languages.
            Log.e(TAG, "detectSimCountry" +e.getMessage());

        }

        return countryCode;
    }

    private static String detectNetworkCountry(Context ctx) {
        String networkCountry = null;
        try {
            // The network country is used exactly as MyApplication reports it, without
            // lowercasing, and only if it equals a language code.
            networkCountry = MyApplication.getNetworkCountry(ctx);
            if (isInLanguages(ctx, networkCountry))
                return networkCountry;
            else
                return null;
        }
        catch (Exception e) {
            Log.e(TAG, "detectNetworkCountry" +e.getMessage());

        }
        return networkCountry;
    }



    private static Boolean isInLanguages(Context context, String code) {
        for (LanguageModel language : getLanguages(context)) {
            if (language.getLanguageCode().equals(code))
                return true;
        }
        return false;

    }

    private static String getDefaultCountryCode(Context context) {
        return getLanguages(context).get(0).getLanguageCode();
    }

    @SuppressWarnings("deprecation")
    private static String detectLocaleCountry(Context ctx) {
        String localeCountry = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From N on, the first locale in the configured locale list is used.
                localeCountry = ctx.getResources().getConfiguration().getLocales().get(0).getCountry();
            }
            else{
                localeCountry =
                        ctx.getResources().getConfiguration().locale.getCountry();

            }
            if (localeCountry != null && localeCountry.length() == 2 ) {
                localeCountry = localeCountry.toLowerCase(Locale.US);
            }
            if (isInLanguages(ctx, localeCountry))
                return localeCountry;
            else
                return null;
        }
        catch (Exception e) {
            Log.e(TAG, "detectLocaleCountry" +e.getMessage());

        }
        return localeCountry;
    }
    private static String getCDMACountryIso() {
        String providerId = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // The property is read through the hidden SystemProperties.get by reflection; the
            // receiver passed to invoke is ignored for a static method. A reflection failure or a
            // null providerId returns null through the catches below. A value that is too short or
            // not numeric throws exceptions not caught here, and these reach the catch in
            // detectSimCountry.
            providerId = (String) get.invoke(c, "ro.cdma.home.operator.numeric");
            // The first three digits are the mobile country code
            int mcc = Integer.parseInt(providerId.substring(0, 3));
            // For example, a value starting with "310" parses to 310 and gives "US", which
            // detectSimCountry then lowercases to "us". Codes not listed return null.
            switch (mcc) {
                case 204:
                    return "NL";
                case 232:
                    return "AT";
                case 247:
                    return "LV";
                case 255:
                    return "UA";
                case 262:
                    return "DE";
                case 283:
                    return "AM";
                case 310:
                case 311:
                case 312:
                case 316:
                    return "US";
                case 330:
                    return "PR";
                case 414:
                    return "MM";
                case 434:
                    return "UZ";
                case 450:
                    return "KR";
                case 455:
                    return "MO";
                case 460:
                    return "CN";
                case 619:
                    return "SL";
                case 634:
                    return "SD";
                default:
                    return null;
            }
        } catch (ClassNotFoundException ignored) {
        } catch (NoSuchMethodException ignored) {
        } catch (IllegalAccessException ignored) {
        } catch (InvocationTargetException ignored) {
        } catch (NullPointerException ignored) {
        }
        return null;
    }



}
