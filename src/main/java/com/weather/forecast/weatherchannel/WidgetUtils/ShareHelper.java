package com.weather.forecast.weatherchannel.WidgetUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.MPL.DriftRacerMPLTournament.R;
import com.utility.SharedPreference;

public class ShareHelper {
    /**
     * When null or empty, shareApp builds a default text from the app name and the web store
     * details page for this package.
     */
    public static String sharedText = "";
    private static final String KEY_MORE_APPS = "KEY_MORE_APPS";
    private static final String STORE_WEB = "https://play.google.com/store/";

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void openStore(Context context, String query) {
        try {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query)));
        } catch (ActivityNotFoundException e) {
            WeatherFormatter.openUrl(context, STORE_WEB + "apps/" + query);
        }
    }

    public static void shareApp(Context context) {
        String text = sharedText == null || sharedText.isEmpty()
                ? context.getString(R.string.app_name) + " " + STORE_WEB + "apps/details?id=" + context.getPackageName()
                : sharedText;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(context, Intent.createChooser(intent, context.getString(R.string.app_name)));
    }

    public static void rateApp(Context context) {
        openStore(context, "details?id=" + context.getPackageName());
    }

    public static void openFullVersion(Context context) {
        // Targets this package name with ".pro" appended.
        openStore(context, "details?id=" + context.getPackageName() + ".pro");
    }

    public static void saveMoreApps(Context context, String moreApps) {
        SharedPreference.setString(context, KEY_MORE_APPS, moreApps);
    }

    public static void openMoreApps(Context context) {
        String moreApps = SharedPreference.getString(context, KEY_MORE_APPS, "");
        // A saved value starting with "http" is opened as a URL. Anything else, including the
        // empty default, becomes a URI-encoded publisher search.
        if (moreApps.startsWith("http")) {
            WeatherFormatter.openUrl(context, moreApps);
        } else {
            openStore(context, "search?q=pub:" + Uri.encode(moreApps));
        }
    }

    public static void reportProblem(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.report_problem_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // Prefills the device maker, model and Android release, followed by a blank line for the
        // user's text. If no email app exists, the error is printed rather than thrown.
        intent.putExtra(Intent.EXTRA_TEXT, Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + "\n\n");
        try {
            start(context, intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
