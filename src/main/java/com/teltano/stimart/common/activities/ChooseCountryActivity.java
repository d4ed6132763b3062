/*
 * Lets the user pick a language, stored under "lang_alter", or skips the choice when one is
 * already stored or can be taken from the app state. onCreate builds a tag-to-label map from a
 * string-array resource and then calls checkSavedLanguage, which may leave the screen at once.
 * Otherwise the layout's buttons call onClick, which opens a confirm dialog. Its yes button stores
 * the tag in default SharedPreferences and in AppManager and then calls goToNextActivity.
 * goToNextActivity reads the target class from the manifest meta-data "next_class_path", sends the
 * tag "an" to ChooseRegionActivity instead, forwards the incoming extras and finishes this
 * activity.
 */
package com.teltano.stimart.common.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.teltano.stimart.R;
import com.brimevel.account.Account;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ImageTextButton;

import java.util.HashMap;
import java.util.Map;

public class ChooseCountryActivity extends Activity {

    static final String TAG = ChooseCountryActivity.class.getSimpleName();
    Context context = this;
    SharedPreferences sharedPreferences;
    AppManager appManager;

    /**
     * Maps a language tag, as held in each button's view tag, to the text shown in the confirm
     * dialog; it is filled once in onCreate.
     */
    Map<String, String> langAlterMap = new HashMap<>();

    /**
     * Extras of the launching intent, kept so they can be forwarded to whichever screen comes
     * next; null when the intent carried none.
     */
    Bundle intentExtra;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.adjustFontScale(context, getResources().getConfiguration());

        setContentView(R.layout.activity_choose_country);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        intentExtra = getIntent().getExtras();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        appManager = AppManager.getAppManager(this);

        String[] langArray = context.getResources().getStringArray(R.array.lang_alter_tab);
        for (String string : langArray) {
            // Splits at the first comma only, so the entry "fr,Français, France" gives key "fr"
            // and label "Français, France". Every entry must contain a comma for tempArray[1] to
            // exist, and a repeated key keeps the later label.
            String[] tempArray = string.split(",",2);
            langAlterMap.put(tempArray[0], tempArray[1]);
            Log.d(TAG, "put "+tempArray[0]+","+tempArray[1]);
        }

        // Runs last, once the map, preferences and AppManager are ready; if it navigates, the
        // activity finishes before the user can choose.
        checkSavedLanguage();
    }

    private void checkSavedLanguage() {
        String savedLang = sharedPreferences.getString("lang_alter", null);
        // An empty stored string is treated the same as no stored language.
        if (savedLang != null && !savedLang.isEmpty()) {
            // The language preference was found, go to next Activity
            goToNextActivity(null);
        } else {
            // When no language is stored, one is applied automatically only for this freemium name
            // or for an account with a non-empty mode; in every other case the screen stays up and
            // waits for a button click.
            if (appManager.getFreemiumName() != null
                    && appManager.getFreemiumName().equals("freemium_tooty")){
                // Imposed lang for this app is French.
                saveLanguagePreferences("fr");
                goToNextActivity("fr");
            }
            else if (!Account.loadAccount(sharedPreferences).getMode().isEmpty()) {
                // User already connected
                saveLanguagePreferences(appManager.getLang());
                // The language comes from AppManager, so if it is "an" the region screen opens
                // next.
                goToNextActivity(appManager.getLang());
            }
        }
    }

    /**
     * Writes the tag to preferences, which checkSavedLanguage reads on later launches, and to
     * AppManager for the running process; apply() writes to disk asynchronously.
     */
    private void saveLanguagePreferences(String language) {
        sharedPreferences.edit().putString("lang_alter", language).apply();
        appManager.setLangAlter(language);
    }

    /**
     * language only decides between the region screen and the manifest target. A stored language
     * reaches this method as null, so a saved "an" goes straight to next_class_path. If any of the
     * three caught exceptions occurs, finish() is skipped and this screen stays visible.
     */
    public void goToNextActivity(String language) {
        try {
            // GET_META_DATA is needed for app.metaData to be filled; without any meta-data the
            // bundle is null, and the NullPointerException this causes is caught below.
            ApplicationInfo app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            String nextActivity = bundle.getString("next_class_path"); // defined in manifest

            Log.d(TAG, "Try to launch "+nextActivity);
            Intent nextActivityIntent = null;
            // With no "next_class_path" entry no intent is built, but the activity still finishes
            // at the end of the try block.
            if (nextActivity != null) {
                if (language != null && language.equals("an")) {
                    // This language needs a region to be chosen first
                    nextActivityIntent = new Intent(ChooseCountryActivity.this, ChooseRegionActivity.class);
                } else {
                    // else launch the next activity
                    nextActivityIntent = new Intent(ChooseCountryActivity.this, Class.forName(nextActivity));
                }
            }

            if (intentExtra != null && nextActivityIntent != null) {
                nextActivityIntent.putExtras(intentExtra);
            }
            if (nextActivityIntent != null) startActivity(nextActivityIntent);
            // Finishing removes this screen from the back stack, so pressing Back on the next
            // screen does not return here.
            finish();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void onClick(View view) {
        // The view's tag must be a String holding a key of langAlterMap; a tag that is not a
        // String fails the cast.
        String tagLang = (String) view.getTag();
        showConfirmDialog(tagLang);
        Log.d(TAG, "chosen country : "+tagLang);
    }

    /**
     * Nothing is stored until yes is pressed; no only closes the dialog and leaves the choice
     * open.
     */
    public void showConfirmDialog(final String tagLang) {
        Log.d(TAG, "chosen country : "+langAlterMap.get(tagLang));
        final Dialog dialogConfirm = new Dialog(this, R.style.DialogFullscreen);
        dialogConfirm.setContentView(R.layout.dialog_confirm_lang);
        TextView textView = (TextView) dialogConfirm.findViewById(R.id.title_dialog_confirm_lang);
        ImageTextButton yesButton = (ImageTextButton) dialogConfirm.findViewById(R.id.yesButton);
        ImageTextButton noButton = (ImageTextButton) dialogConfirm.findViewById(R.id.noButton);

        // A tag missing from langAlterMap gives null, so the dialog title is empty.
        textView.setText(langAlterMap.get(tagLang));

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLanguagePreferences(tagLang);
                dialogConfirm.dismiss();
                // The chosen tag is passed on so that "an" opens ChooseRegionActivity instead of
                // the manifest target.
                goToNextActivity(tagLang);
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogConfirm.dismiss();
            }
        });

        dialogConfirm.show();
    }
}
