/*
 * Lets the user pick a region, stored under "app_extension", following the same pattern as the
 * language screen. onCreate builds a tag-to-label map from a string-array resource and calls
 * checkSavedAppExtension, which may leave the screen at once. Otherwise a button click opens a
 * confirm dialog, and yes stores the tag in default SharedPreferences and in AppManager before
 * goToNextActivity. goToNextActivity always targets the manifest meta-data "next_class_path",
 * forwards the incoming extras and finishes.
 */
package com.teltano.stimart.common.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class ChooseRegionActivity extends Activity {

    static final String TAG = ChooseRegionActivity.class.getSimpleName();

    SharedPreferences sp;
    AppManager appManager;

    /**
     * Region tag to the label shown in the confirm dialog; it is filled once in onCreate.
     */
    Map<String, String> appExtensionsRegions = new HashMap<>();
    Bundle intentExtra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.adjustFontScale(this, getResources().getConfiguration());

        setContentView(R.layout.activity_choose_region);

        intentExtra = getIntent().getExtras();
        // Uses the no-argument getAppManager, whereas the language screen passes a context.
        appManager = AppManager.getAppManager();
        sp = PreferenceManager.getDefaultSharedPreferences(this);

        String[] regionsArray = getResources().getStringArray(R.array.regions_app_extensions);
        for (String string : regionsArray) {
            // Split at the first comma only: key before it, label after it; every entry needs a
            // comma, and a repeated key keeps the later label.
            String[] tempArray = string.split(",",2);
            appExtensionsRegions.put(tempArray[0], tempArray[1]);
        }

        // May finish the activity before any region is shown for picking.
        checkSavedAppExtension();
    }

    private void checkSavedAppExtension() {
        String savedAppExtension = sp.getString("app_extension", null);
        if (savedAppExtension != null && !savedAppExtension.isEmpty()) {
            // The app extension was found, go to next Activity
            goToNextActivity();
        } else {
            // For this freemium name, or an account with a non-empty mode, the extension
            // AppManager already holds is written back to preferences, so later launches take the
            // saved-value branch. In every other case the screen waits for a click.
            if (appManager.getFreemiumName() != null
                    && appManager.getFreemiumName().equals("freemium_tooty")){
                saveLanguagePreferences(appManager.getAppExtension());
                goToNextActivity();
            } else if (!Account.loadAccount(sp).getMode().isEmpty()) {
                // User already connected
                saveLanguagePreferences(appManager.getAppExtension());
                goToNextActivity();
            }
        }
    }

    /**
     * Same flow as on the language screen, with no special tags. On any caught exception finish()
     * is skipped and this screen stays visible.
     */
    private void goToNextActivity() {
        try {
            // GET_META_DATA fills app.metaData; a null bundle leads to the NullPointerException
            // caught below.
            ApplicationInfo app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            String nextActivity = bundle.getString("next_class_path"); // defined in manifest

            Log.d(TAG, "Try to launch "+nextActivity);
            Intent nextActivityIntent = null;
            // With no "next_class_path" entry no intent is built, but the activity still finishes.
            if (nextActivity != null) {
                nextActivityIntent = new Intent(ChooseRegionActivity.this, Class.forName(nextActivity));
            }

            if (intentExtra != null && nextActivityIntent != null) {
                nextActivityIntent.putExtras(intentExtra);
            }
            if (nextActivityIntent != null) startActivity(nextActivityIntent);
            finish();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The region is saved only once the user confirms it in the dialog.
     */
    public void onClick(View view) {
        String tagLang = (String) view.getTag();
        showConfirmDialog(tagLang);
        Log.d(TAG, "chosen region : "+tagLang);
    }

    /**
     * Stores the region tag under "app_extension" in preferences, which checkSavedAppExtension
     * reads later, and in AppManager, which the log line then reads back.
     */
    private void saveLanguagePreferences(String regionTag) {
        sp.edit().putString("app_extension", regionTag).apply();
        appManager.setAppExtension(regionTag);
        Log.d(TAG, "saveLanguagePreferences: appExtension : "+appManager.getAppExtension());
    }

    /**
     * "Yes" stores the region and moves on; "no" leaves nothing stored.
     */
    public void showConfirmDialog(final String regionTag) {
        final Dialog dialogConfirm = new Dialog(this, R.style.DialogFullscreen);
        dialogConfirm.setContentView(R.layout.dialog_confirm_lang);
        TextView textView = (TextView) dialogConfirm.findViewById(R.id.title_dialog_confirm_lang);
        ImageTextButton yesButton = (ImageTextButton) dialogConfirm.findViewById(R.id.yesButton);
        ImageTextButton noButton = (ImageTextButton) dialogConfirm.findViewById(R.id.noButton);

        // A tag missing from the map leaves the title empty.
        textView.setText(appExtensionsRegions.get(regionTag));

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before saving and navigating; goToNextActivity then
                // finishes the activity.
                dialogConfirm.dismiss();
                saveLanguagePreferences(regionTag);
                goToNextActivity();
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
