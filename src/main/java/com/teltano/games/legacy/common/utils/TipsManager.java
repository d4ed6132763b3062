/*
 * Picks the next daily tip from tips.json in the app resources folder and shows it in a dialog.
 * getNextTip reads the array under "messages" and uses the stored "lastTipShown" index to pick the
 * next entry. It advances that index only when shouldShowPopUpDialog allows a tip, which needs a
 * recorded first-launch date other than today and more than 24 hours since the last tip.
 * getGameOfTheDay and getDialog both go through getNextTip and return null once the user has
 * turned tips off with the dialog's checkbox. The static Tip.nbTips carries the array length from
 * the picker to the dialog.
 */
package com.teltano.games.legacy.common.utils;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.teltano.stimart.common.models.ScreenSize;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipsManager {

    /**
     * Returns null when tips are off, the file is missing or unreadable, the tips are exhausted,
     * or the daily rule blocks one. Each non-null result uses up a tip, because getNextTip
     * advances the stored index.
     */
    public Tip getGameOfTheDay(SharedPreferences prefs, Context ctx) {
        boolean showTips = prefs.getBoolean("showTips", true);
        if (showTips) {
            Tip tip = getNextTip(prefs, ctx);
            if (tip != null) {
                Log.e("GameOfTheDay", "GameOfTheDay" + tip.shortMessage);
            }
            return tip;
        }
        return null;
    }


    /**
     * Same selection as getGameOfTheDay, wrapped in a fragment the caller must show. Calling both
     * methods on one day gives at most one tip, because the first successful call stamps
     * lastTipShownTime.
     */
    public DialogFragment getDialog(SharedPreferences prefs, Context ctx) {
        boolean showTips = prefs.getBoolean("showTips", true);
        if (showTips) {
            Tip tip = getNextTip(prefs, ctx);
            if (tip != null) {
                TipDialogFragment dialog = new TipDialogFragment();
                dialog.setPreferences(prefs);
                dialog.setTip(tip);


                return dialog;
            }
        }
        return null;
    }


    /**
     * Has a side effect: returning true records the current time, so a second call within 24 hours
     * returns false.
     */
    public boolean shouldShowPopUpDialog(SharedPreferences prefs, Context ctx) {

        boolean shouldShowDialog = false;
        // Only the text before the first space is kept, so a stored date-and-time value is
        // compared by its date part alone; that part must follow the date_format_en pattern for
        // the equality test to match.
        String firstDate = prefs.getString("firstLaunch", null);
        if (firstDate != null) {
            firstDate = firstDate.split(" ")[0];
        }


        final String currentDate = new SimpleDateFormat(ctx.getResources().getString(R.string.date_format_en)).format(new Date());

        // No tip on the day that matches the first launch, and none at all until firstLaunch is
        // stored.
        if (firstDate != null && !currentDate.equals(firstDate)) {

            long lastTipShownTime = 0L;
            try {
                // A value stored under this key with another type makes getLong throw
                // ClassCastException; falling back to 0 then lets a tip through.
                lastTipShownTime = prefs.getLong("lastTipShownTime", 0L);
            } catch (ClassCastException e) {
                // nothing : will return 0 !
            }
            Log.d("lastTipShownTime", "get lastTipShownTime : " + lastTipShownTime);

            // at most one tip every 24h
            final long currentTime = new Date().getTime();
            // 1000*60*60*24 = 86,400,000 ms, which fits in an int. For example, a last tip at
            // 10:00 yesterday checked at 09:00 today is 23 hours, so false; at 10:01 today it is
            // just over 24 hours, so true.
            if (currentTime - lastTipShownTime > 1000*60*60*24) {
                prefs.edit().putLong("lastTipShownTime", currentTime).apply();
                shouldShowDialog = true;
            }
        }

        return shouldShowDialog;
    }

    /**
     * Reads and parses the file on every call; any exception along the way is caught, and null is
     * returned.
     */
    public Tip getNextTip(SharedPreferences prefs, Context ctx) {
        String PATH = AppResourcesManager.getAppResourcesManager().getPathResources() + "/tips.json";
        Tip tip = null;
        if (Tools.fileExists(PATH)) {
            try {
                String content = Tools.loadFileContent(PATH);
                if (content != null) {
                    Log.d("TipsManager", content);
                    JSONObject jsonFileMessages = new JSONObject(content);

                    JSONArray jsonArrayMessages = jsonFileMessages.optJSONArray("messages");
                    if (jsonArrayMessages != null) {


                        // Defaults to -1, so the first call reads index 0.
                        final int lastTipIndex = prefs.getInt("lastTipShown", -1);
                        Log.d("LastTip", "get lastTipShown : " + lastTipIndex);
                        // Once every tip has been shown, lastTipIndex + 1 equals the array length
                        // and getJSONObject below throws JSONException; the catch turns that into
                        // null from then on.
                        Log.d("TipsManager", "jsonArrayMessages :" + jsonArrayMessages.length() + ", " + lastTipIndex);

                        // take next messages, only if has pass one day
                        JSONObject jsonTip = jsonArrayMessages.getJSONObject(lastTipIndex + 1);
                        Log.d("TipsManager", "jsonTip :" + jsonTip);
                        if (jsonTip != null) {
                            // The daily check runs only after an entry exists at the next index,
                            // so its timestamp write happens only when a tip can be returned.
                            boolean showPopUp = shouldShowPopUpDialog(prefs, ctx);
                            if (showPopUp) {
                                // Stored statically so the dialog can show 'day/total' and detect
                                // the last tip.
                                Tip.nbTips = jsonArrayMessages.length();
                                // The index is advanced only when a tip is returned; a blocked day
                                // leaves it unchanged, so the same tip is offered next time.
                                prefs.edit().putInt("lastTipShown", lastTipIndex + 1).apply();
                                Log.d("LastTip", "set lastTipShown : " + (lastTipIndex + 1));
                                tip = new Tip(jsonTip);
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tip;
    }

    /**
     * The opt getters turn a missing key into 0 for day and into an empty string for the texts and
     * the icon.
     */
    public static class Tip {
        /**
         * Shared by all tips; set from the array length in getNextTip, or from saved state in the
         * dialog's onCreate.
         */
        static int nbTips;
        public int day;
        public String shortMessage;
        public String message;
        public String icon;

        public Tip(JSONObject json) {
            this.day = json.optInt("day");
            this.shortMessage = json.optString("shortMessage");
            this.message = json.optString("message");
            this.icon = json.optString("icon");
        }

        /**
         * True when the tip's day equals nbTips, e.g. day 10 in a 10-entry array.
         */
        public boolean isLastTip() {
            return day == nbTips;
        }

    }

    /**
     * Shows one Tip. The tip and preferences are normally injected through the setters before
     * showing; onCreate restores them when the fragment is recreated without them.
     */
    public static class TipDialogFragment extends DialogFragment {

        protected Tip tip;
        protected SharedPreferences preferences;


        @Override
        public void onResume() {
            super.onResume();
            // Sizes the window to 80% of the screen each way, e.g. a width of 1080 becomes 864 px;
            // this is done in onResume, when the dialog's window exists.
            getDialog().getWindow().setLayout((int) (ScreenSize.screenWidth * .8f), (int) (ScreenSize.screenHeight * .8f));
        }

        @Override
        public void onCancel(final DialogInterface dialog) {
            Log.d("TipDialog", " ------------------ ON CANCEL DIALOG --------------------");
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A recreated fragment loses the injected preferences, so the default shared
            // preferences are used instead.
            if (preferences == null) {
                preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            }
            // Rebuilds the tip from the keys written in onSaveInstanceState and restores the
            // static count shown as the total.
            if (tip == null && savedInstanceState != null && savedInstanceState.containsKey("tipDay")) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("day", savedInstanceState.getInt("tipDay"));
                    json.put("shortMessage", savedInstanceState.getString("tipShortMessage"));
                    json.put("message", savedInstanceState.getString("tipMessage"));
                    json.put("icon", savedInstanceState.getString("tipIcon"));
                    tip = new Tip(json);
                    Tip.nbTips = savedInstanceState.getInt("tipCount");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Saved only when a tip is set; onCreate checks for "tipDay" before reading the other
            // keys.
            if (tip != null) {
                outState.putInt("tipDay", tip.day);
                outState.putString("tipShortMessage", tip.shortMessage);
                outState.putString("tipMessage", tip.message);
                outState.putString("tipIcon", tip.icon);
                outState.putInt("tipCount", Tip.nbTips);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Every line below dereferences tip, so it must come from setTip or from restored
            // state.
            View v = inflater.inflate(R.layout.dialog_tip_layout, container, false);
            TextView shortMessageView = (TextView) v.findViewById(R.id.content_dialog_short_message);
            TextView messageView = (TextView) v.findViewById(R.id.content_dialog_message);
            TextView numberMessageView = (TextView) v.findViewById(R.id.content_dialog_number_message);
            ImageView imageView = (ImageView) v.findViewById(R.id.content_dialog_icon);

            // API 24 and later take the FROM_HTML_MODE_LEGACY flag; older versions use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= 24) {
                shortMessageView.setText(Html.fromHtml(tip.shortMessage, Html.FROM_HTML_MODE_LEGACY));
                messageView.setText(Html.fromHtml(tip.message, Html.FROM_HTML_MODE_LEGACY));
            } else {
                //noinspection deprecation
                shortMessageView.setText(Html.fromHtml(tip.shortMessage));
                //noinspection deprecation
                messageView.setText(Html.fromHtml(tip.message));
            }

            numberMessageView.setText(tip.day + "/" + Tip.nbTips);
            // An empty icon name leaves the image view as the layout defines it.
            if (!tip.icon.isEmpty()) {
                imageView.setImageResource(getActivity().getResources().getIdentifier(tip.icon, "drawable", getActivity().getPackageName()));
                imageView.setVisibility(View.VISIBLE);
            }

            final CheckBox checkBox = (CheckBox) v.findViewById(R.id.input_refuse_tips);
            // The last tip has no opt-out box.
            if (tip.isLastTip()) {
                checkBox.setVisibility(View.GONE);
            }

            Button closeButton = (Button) v.findViewById(R.id.closeButton);
            Log.d("TipManager", "icon :" + tip.icon);
            closeButton.setOnClickListener(view -> {
                // A checked box stores showTips=false, which makes getGameOfTheDay and getDialog
                // return null from then on.
                if (checkBox.isChecked()) {

                    preferences.edit().putBoolean("showTips", false).apply();
                }
                getDialog().dismiss();
            });

            return v;
        }


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            // The title is removed here, before the fragment's view becomes the dialog content,
            // because requestFeature must come before content is added.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            return dialog;

        }

        public void setPreferences(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public void setTip(Tip tip) {
            this.tip = tip;
        }
    }

}
