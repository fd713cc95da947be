/*
 * Holds colours, an app name and a contact address, and shows a rate-or-feedback dialog once a
 * screen has been visited enough times. A caller builds it through ThemeConfigBuilder, calls
 * attach on each visit to raise a counter in the default SharedPreferences, and calls
 * showIfNeeded, which checks that counter and an answered flag. Either action button sets the
 * flag, so the prompt never returns. "Later" leaves the flag unset, so the prompt comes back on
 * the next qualifying call.
 */
package pe.talrolor.videocrop.config;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * The rate prompt: counts the visits of a screen and, from the third on and until the user has
 * answered, asks to rate the app, in the given colours.
 */
public class ThemeConfig {
    /**
     * These are keys in the app's default SharedPreferences; renaming them loses the stored
     * counts.
     */
    private static final String VISITS = "rate_visits";
    private static final String ANSWERED = "rate_answered";
    private static final int VISITS_BEFORE_PROMPT = 3;

    private final int statusBarColor, toolbarColor, headerColor, buttonColor, textColor;
    private final String appName, email;

    private ThemeConfig(ThemeConfigBuilder builder) {
        statusBarColor = builder.statusBarColor;
        toolbarColor = builder.toolbarColor;
        headerColor = builder.headerColor;
        buttonColor = builder.buttonColor;
        textColor = builder.textColor;
        appName = builder.appName;
        email = builder.email;
    }

    /**
     * Counts one more visit.
     */
    public void attach(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // apply writes in the background, but the in-memory value changes at once, so a
        // showIfNeeded call straight after sees the new count.
        prefs.edit().putInt(VISITS, prefs.getInt(VISITS, 0) + 1).apply();
    }

    public void showIfNeeded(final Activity activity) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The dialog first appears once three visits are counted, and then on every call until one
        // of the action buttons is pressed.
        if (prefs.getBoolean(ANSWERED, false) || prefs.getInt(VISITS, 0) < VISITS_BEFORE_PROMPT) {
            return;
        }
        // The custom title stacks a bar in the toolbar colour above a header line; the padding
        // values are raw pixels and are not scaled by density.
        TextView title = new TextView(activity);
        title.setText(appName);
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(toolbarColor);
        title.setPadding(32, 24, 32, 24);
        TextView header = new TextView(activity);
        header.setText("Enjoying " + appName + "?");
        header.setTextColor(headerColor);
        header.setPadding(32, 24, 32, 0);
        LinearLayout top = new LinearLayout(activity);
        top.setOrientation(LinearLayout.VERTICAL);
        top.addView(title);
        top.addView(header);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setCustomTitle(top)
                .setMessage("Please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is saved before anything is launched, so it sticks even if the
                        // launch throws.
                        prefs.edit().putBoolean(ANSWERED, true).apply();
                        String appPackageName = activity.getPackageName();
                        try {
                            // The store app's own scheme is tried first; if no app handles it, the
                            // web page is opened instead.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName + "&hl=en")));
                        }
                    }
                })
                .setNegativeButton("Feedback", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(ANSWERED, true).apply();
                        // ACTION_SENDTO with a mailto URI is handled by mail apps, and the subject
                        // is filled in.
                        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
                        mail.putExtra(Intent.EXTRA_SUBJECT, appName + " feedback");
                        activity.startActivity(mail);
                    }
                })
                .setNeutralButton("Later", null)
                .create();
        // Styling comes after show because the dialog's window, message view and buttons are only
        // set up once it has been shown.
        dialog.show();
        dialog.getWindow().setStatusBarColor(statusBarColor);
        ((TextView) dialog.findViewById(android.R.id.message)).setTextColor(textColor);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(buttonColor);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(buttonColor);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(buttonColor);
    }

    /**
     * Values left unset stay 0 for colours, which is fully transparent, and null for strings.
     */
    public static class ThemeConfigBuilder {
        private int statusBarColor, toolbarColor, headerColor, buttonColor, textColor;
        private String appName, email;

        public ThemeConfigBuilder statusBarColor(int color) {
            statusBarColor = color;
            return this;
        }

        public ThemeConfigBuilder toolbarColor(int color) {
            toolbarColor = color;
            return this;
        }

        public ThemeConfigBuilder headerColor(int color) {
            headerColor = color;
            return this;
        }

        public ThemeConfigBuilder buttonColor(int color) {
            buttonColor = color;
            return this;
        }

        public ThemeConfigBuilder textColor(int color) {
            textColor = color;
            return this;
        }

        public ThemeConfigBuilder appName(String name) {
            appName = name;
            return this;
        }

        public ThemeConfigBuilder email(String address) {
            email = address;
            return this;
        }

        public ThemeConfig build() {
            return new ThemeConfig(this);
        }
    }
}
