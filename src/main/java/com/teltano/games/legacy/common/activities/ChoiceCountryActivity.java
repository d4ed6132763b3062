/*
 * Lets the user choose an alternate language once, then hands off to the activity named in the
 * app's manifest meta-data. On creation it builds a map from each language key to its display
 * label. If a language is already saved under the lang_alter preference, or one can be set because
 * the freemium name is freemium_tooty or the account mode is not empty, it saves that language and
 * forwards at once. Otherwise onClick takes the language key from the tapped view's tag and shows
 * a confirmation dialog; on yes, the choice is stored and the app forwards. Any extras this
 * activity received are passed on to the next one.
 */
package com.teltano.games.legacy.common.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltano.games.R;
import com.brimevel.account.Account;
import com.brimevel.platform.AppManager;

import java.util.HashMap;
import java.util.Map;

public class ChoiceCountryActivity extends Activity {

    static final String TAG = "ChoiceCountryActivity";
    SharedPreferences sp;
    AppManager appManager;
    Map<String, String> langAlterMap = new HashMap<>();
    String tagLang;
    Bundle notificationExtra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        notificationExtra = getIntent().getExtras();

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        appManager = AppManager.getAppManager(this);

        // charger tab alter
        String[] langAlterTab = getResources().getStringArray(R.array.lang_alter_tab);

        for (String s : langAlterTab) {
            // Each array entry is split at its first comma only, so the label may itself contain
            // commas. An entry with no comma fails at arrayLang[1].
            String[] arrayLang = s.split(",", 2);
            langAlterMap.put(arrayLang[0], arrayLang[1]);
            Log.d(TAG, "put " + arrayLang[0] + "," + arrayLang[1]);
        }

        // launch activity if langAlter is set, else present ChoiceCountryActivity
        String langAlter = sp.getString("lang_alter", null);
        // A stored non-empty value means the choice was already made, so the picker is skipped.
        if (langAlter != null && !langAlter.equals("")) {

            returnMainAppliActivity();

        } else {

            // The freemium_tooty name sets French without asking the user.
            if (appManager.getFreemiumName() != null && appManager.getFreemiumName().equals("freemium_tooty")) {
                sp.edit().putString("lang_alter", "fr").apply();
                appManager.setLangAlter("fr");
                returnMainAppliActivity();
            } else if (!Account.loadAccount(sp).getMode().equals("")){

                // if connected and no preference: use language
                sp.edit().putString("lang_alter", appManager.getLang()).apply();
                appManager.setLangAlter(appManager.getLang());
                returnMainAppliActivity();
            }
        }
    }

    public void onClick(View v){
        tagLang = (String) v.getTag();
        Log.d(TAG, "chosen country : " + tagLang);
        showConfirmDialog();
    }

    public void showConfirmDialog(){

        Dialog dialogConfirm = new Dialog(this, R.style.DialogFullscreen);
        dialogConfirm.setContentView(R.layout.dialog_confirm_lang);

        TextView titleView = dialogConfirm.findViewById(R.id.title_dialog_confirm_lang);
        Log.d(TAG, "chosen country : " + langAlterMap.get(tagLang));
        titleView.setText(langAlterMap.get(tagLang));

        Button yesButton = dialogConfirm.findViewById(R.id.yesButton);
        Button noButton = dialogConfirm.findViewById(R.id.noButton);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commit writes the preference synchronously, before the app manager is updated
                // and the next activity starts.
                sp.edit().putString("lang_alter", tagLang).commit();
                appManager.setLangAlter(tagLang);
                dialogConfirm.dismiss();
                returnMainAppliActivity();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogConfirm.dismiss();
            }
        });

        dialogConfirm.show();
    }


    public void returnMainAppliActivity(){

        try {
            // Reads next_class_path from the application's manifest meta-data and loads that class
            // by name. If the meta-data bundle is missing, the resulting NullPointerException is
            // caught and logged, and this activity stays open.
            String nextClassPath = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("next_class_path");
            Log.d(TAG, "try to launch " + nextClassPath);
            Intent nextActivityIntent = new Intent(this, Class.forName(nextClassPath));

            if (this.notificationExtra != null){
                nextActivityIntent.putExtras(this.notificationExtra);
            }

            startActivity(nextActivityIntent);
            // Finishing removes this screen from the back stack, so pressing back on the next
            // screen does not return here.
            finish();

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }  catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
