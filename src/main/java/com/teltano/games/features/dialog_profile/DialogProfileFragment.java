/*
 * Full-screen profile menu for Person.currentPerson. It shows the name, sex, birthdate and a pie
 * chart of the most played games, then wires each menu button the layout shows to open an activity
 * or call the host through ProfileDialogCallback. All views are built in onCreateDialog, and
 * optional sections are filled only when their view exists in the layout. The connexion, daily
 * game and return buttons are required. The Account's user id decides whether statistics open, and
 * the daily game mnemo is cached in a field.
 */
package com.teltano.games.features.dialog_profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MultiplayerDialogActivity;
import com.teltano.games.legacy.common.activities.TrophyActivity;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.fragments.ScoreFragmentTabs;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.GameSelector;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.utils.ProfileIcon;
import com.brimevel.account.Account;
import com.brimevel.tools.Tools;
import com.brimevel.utils.StimartTextView;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;

public class DialogProfileFragment extends DialogFragment {
    private static final String TAG = DialogProfileFragment.class.getSimpleName();
    private final Account account;
    private ProfileIcon profileIconLayout;
    /**
     * Daily game mnemo, fetched from GameSelector on the first dialog creation and reused when the
     * same instance builds its dialog again.
     */
    private String dailyGameMnemo;
    private final ProfileDialogCallback profileDialogCallback;
    /**
     * The dialog built by onCreateDialog; button listeners dismiss it directly.
     */
    private Dialog dialogProfile;

    /**
     * Both fields exist only through this constructor; the system recreates the dialog through the
     * empty one, without them.
     */
    public DialogProfileFragment(Account account, ProfileDialogCallback profileDialogCallback) {
        this.account = account;
        this.profileDialogCallback = profileDialogCallback;
    }

    public DialogProfileFragment() {
        this(null, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog recreated by the system has no host callback: it closes, and the menu opens it
        // again.
        if (profileDialogCallback == null) dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        dialogProfile = super.onCreateDialog(savedInstanceState);

        Log.d(TAG, "OnCreateDialogProfileFragment");
        dialogProfile.setContentView(R.layout.dialog_profile_menu);

        Window window = dialogProfile.getWindow();
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        // Match-parent width and height plus a transparent window background let the layout fill
        // the screen with no default dialog frame.
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Cancelling by back press or outside touch only dismisses; no host callback runs.
        dialogProfile.setOnCancelListener(dialogInterface -> dialogProfile.dismiss());

        //Changing the title
        StimartTextView title = dialogProfile.findViewById(R.id.dialog_title);
        // Person.currentPerson must be set before the dialog is created, because every profile
        // section reads it.
        title.setText(Person.currentPerson.getNameAndFirstname(requireContext()));

        // Host hook run on each dialog creation, before the profile views are filled.
        profileDialogCallback.onMultiplayerBadge();
        profileIconLayout = (ProfileIcon) dialogProfile.findViewById(R.id.profile_icon_layout);
        // The icon view is optional. When present, it gets the package name, the host's picker
        // requester and the platform FragmentManager.
        if (profileIconLayout != null) {
            profileIconLayout.setProfileIconForPerson(
                    requireContext().getPackageName(),
                    profileDialogCallback.getProfileIconPickerRequester(),
                    requireActivity().getFragmentManager());
        }

        // If the profile view exists, fill in its information
        if(dialogProfile.findViewById(R.id.profilView)!=null){
            //display the person's name
            String firstname = Person.currentPerson.getFirstName();
            String name = Person.currentPerson.getName();
            TextView firstnameTV = dialogProfile.findViewById(com.teltano.stimart.R.id.firstname);
            firstnameTV.setText(firstname);
            TextView nameTV = dialogProfile.findViewById(com.teltano.stimart.R.id.name);
            nameTV.setText(name);
            // display the person's sex
            TextView sex = dialogProfile.findViewById(com.teltano.stimart.R.id.sex);
            String strSex = Person.currentPerson.getSexString(requireContext());
            // With no sex string, the whole sex row is hidden rather than left blank.
            if (strSex != null) {
                sex.setText(strSex);
            }
            else{
                dialogProfile.findViewById(R.id.sexLL).setVisibility(View.GONE);
            }
            //display the person's birthdate
            TextView birthday = dialogProfile.findViewById(com.teltano.stimart.R.id.birthday);
            // The birthdate row is set visible or gone explicitly, depending on whether a
            // birthdate exists.
            if (Person.currentPerson.getBirthdate() != null){
                birthday.setText(Person.currentPerson.getBirthdateStr());
                dialogProfile.findViewById(R.id.birthdayLL).setVisibility(View.VISIBLE);
            }
            else{
                dialogProfile.findViewById(R.id.birthdayLL).setVisibility(View.GONE);
            }
        }

        // Statistic chart
        if (dialogProfile.findViewById(R.id.basic_statistic) != null) {
            TextView noDataPieChartTV = dialogProfile.findViewById(R.id.noDataPieChartTV);
            PieChart pieChart = dialogProfile.findViewById(R.id.chart_person_stats);

            ExtractorGames extractorGames = new ExtractorGames(requireContext());
            extractorGames.open();
            // Row 0 holds game numbers and row 1 the matching play counts, read pairwise by index
            // below. The extractor is closed right after this single read.
            int[][] nbPlaysPerGames = extractorGames.getNbPlaysPerGames(Person.currentPerson.getId(), -1);
            extractorGames.close();

            // An empty row 0 means no plays, so the placeholder text is shown instead of the
            // chart.
            if (nbPlaysPerGames[0].length != 0) {
                noDataPieChartTV.setVisibility(View.GONE);
                pieChart.setVisibility(View.VISIBLE);
                ArrayList<PieEntry> entries = new ArrayList<>();
                final ArrayList<Integer> colors = new ArrayList<>();

                // At most 10 slices: with 14 games, only indices 0 to 9 are drawn, in the order
                // the extractor returned them.
                int maxGame = Math.min(nbPlaysPerGames[0].length, 10);
                for (int g = 0; g < maxGame; g++) {
                    // Each game number maps to a mnemo and then to a Game. Its title, with line
                    // breaks turned into spaces, labels the slice, and its background color fills
                    // it.
                    Game game = Game.getGameByMnemo(Game.getGameMnemoByNumber(nbPlaysPerGames[0][g]));
                    String gameName = getResources().getString(game.levelTitleTextId).replace("\n", " ");
                    entries.add(new PieEntry(nbPlaysPerGames[1][g], gameName));
                    colors.add(getResources().getColor(game.colorGameBackgroundId));
                }

                PieDataSet dataSet = new PieDataSet(entries, "");
                dataSet.setColors(colors);
                dataSet.setSliceSpace(getResources().getDimension(R.dimen.text_size_10));
                dataSet.setDrawValues(false);
                PieData data = new PieData(dataSet);
                pieChart.setData(data);
                pieChart.setDrawEntryLabels(false);
                pieChart.getDescription().setEnabled(false);
                pieChart.getLegend().setEnabled(false);
                pieChart.setRotationEnabled(false);
                pieChart.setTouchEnabled(true);
                pieChart.setDrawHoleEnabled(true);
                pieChart.setHoleColor(Color.TRANSPARENT);
                // Entry labels, values and legend are all off, so the center text is the chart's
                // only label. It starts as the favorite games title and changes on selection.
                pieChart.setDrawCenterText(true);
                pieChart.setCenterText(getResources().getString(R.string.favorite_games));
                pieChart.setCenterTextSize(getResources().getDimension(R.dimen.text_size_20));
                pieChart.animateXY(2000, 2000);
                pieChart.setHoleRadius(50);
                pieChart.valuesToHighlight();
                pieChart.invalidate();
                pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry e, Highlight h) {
                        // A null entry leaves the current center text and ring color unchanged.
                        if (e == null) {
                            return;
                        }
                        PieEntry pieEntry = (PieEntry) e;
                        // The label is lowercased and then passed through Tools.capitalize for the
                        // center text.
                        pieChart.setCenterText(Tools.capitalize(pieEntry.getLabel().toLowerCase()));
                        // The highlight's x is the slice index, so the ring takes that slice's
                        // color at full opacity.
                        int colorForValue = dataSet.getColor((int)h.getX());
                        pieChart.setTransparentCircleColor(colorForValue);
                        pieChart.setTransparentCircleAlpha(255);
                    }

                    @Override
                    public void onNothingSelected() {
                        // Deselecting restores the title and a white ring at alpha 50.
                        pieChart.setCenterText(getResources().getString(R.string.favorite_games));
                        pieChart.setTransparentCircleColor(Color.WHITE);
                        pieChart.setTransparentCircleAlpha(50);
                    }
                });

            } else {
                noDataPieChartTV.setVisibility(View.VISIBLE);
                pieChart.setVisibility(View.GONE);


            }
        }

        //Manage the buttons

        //Identify
        View button_id = dialogProfile.findViewById(R.id.button_connexion);
        // button_connexion is not null-checked, so the layout must contain it. Its listener
        // dismisses first and then calls onIdentification.
        if (button_id.getVisibility() == View.VISIBLE) {
            Log.d(TAG, "menu_button_connexion available");
            button_id.setOnClickListener(view -> {
                dialogProfile.dismiss();
                profileDialogCallback.onIdentification();
            });

        }
        //Trophies
        View button_trophies = dialogProfile.findViewById(R.id.menu_button_trophies);
        // Optional buttons get a listener only when they exist in the layout and are VISIBLE;
        // hidden ones do nothing.
        if (button_trophies != null && button_trophies.getVisibility() == View.VISIBLE) {
            Log.d(TAG, "play_with_trophies available");
            //Listener : change activity
            button_trophies.setOnClickListener(view -> {
                // requireActivity is read at click time, so it throws if the fragment is detached
                // by then.
                Activity currentActivity = requireActivity();
                nextActivity(currentActivity, TrophyActivity.class);
                dialogProfile.dismiss();
            });
        }
        // Statis
        View button_statis = dialogProfile.findViewById(R.id.menu_button_statis);
        if (button_statis != null && button_statis.getVisibility() == View.VISIBLE) {
            Log.d(TAG, "play_with_statis available");
            //Listener : change activity
            button_statis.setOnClickListener(view -> {
                // A user id of -1 blocks statistics with a toast and leaves the dialog open.
                if (account.getUserId() == -1) {
                    Tools.showToastBackgroundWhite(requireContext(), getString(com.teltano.stimart.R.string.no_stats_in_visit_mode));
                } else {
                    Activity currentActivity = requireActivity();
                    nextActivity(currentActivity, ScoreFragmentTabs.class);
                    dialogProfile.dismiss();
                }
            });
        }
        // Challenge
        View button_multiplayer = dialogProfile.findViewById(R.id.menu_button_multiplayer);
        if (button_multiplayer != null && button_multiplayer.getVisibility() == View.VISIBLE) {
            Log.d(TAG, "play_with_challenges available");
            //Listener : change activity
            button_multiplayer.setOnClickListener(view -> {
                nextActivity(requireActivity(), MultiplayerDialogActivity.class);
                dialogProfile.dismiss();
            });
        }

        // Daily
        View dailyButton = dialogProfile.findViewById(R.id.menu_button_daily_game);
        // Like the connexion button, the daily game view must exist in the layout.
        if (dailyButton.getVisibility() == View.VISIBLE) {
            ImageView dailyImage = dialogProfile.findViewById(R.id.button_daily_game);
            if (dailyGameMnemo == null) {
                GameSelector gameSelector = new GameSelector(requireContext());
                dailyGameMnemo = gameSelector.getDailyGameMnemo();
            }
            // The boolean string resource picks the drawable prefix. With true and mnemo ABC, the
            // name is icon_dailygame_abc; with false, it is icon_abc.
            boolean specificDailyGameIcon = Boolean.parseBoolean(getResources().getString(R.string.daily_game_specific_icon));
            String resourceName = specificDailyGameIcon ? "icon_dailygame_" : "icon_";
            // getIdentifier returns 0 when no drawable has that name.
            dailyImage.setImageResource(getResources().getIdentifier(resourceName + dailyGameMnemo.toLowerCase(), "drawable", requireContext().getPackageName()));

            dailyButton.setOnClickListener(view -> {
                // If onDailyGame throws, dismiss is skipped and the dialog stays open. Any
                // exception is logged with the same message.
                try {
                    profileDialogCallback.onDailyGame();
                    dialogProfile.dismiss();


                } catch (Exception e) {
                    Log.e(TAG, "Class not found");
                }
            });
        }


        // Score
        View button_score = dialogProfile.findViewById(R.id.menu_button_score);
        if (button_score != null && button_score.getVisibility() == View.VISIBLE) {
            //Listener : change activity
            button_score.setOnClickListener(view -> {
                // Unlike the statistics button, this one dismisses the dialog whether or not the
                // user id is -1.
                if (account.getUserId() == -1) {
                    Tools.showToastBackgroundWhite(requireContext(), getString(com.teltano.stimart.R.string.no_stats_in_visit_mode));
                } else {
                    nextActivity(requireActivity(), ScoreFragmentTabs.class);
                }
                dialogProfile.dismiss();
            });
        }

        // Manage the button return
        Button buttonReturn = dialogProfile.findViewById(R.id.button_return);
        // button_return is also not null-checked, so the layout must contain it.
        buttonReturn.setOnClickListener(view -> {
            dialogProfile.dismiss();
        });

        return dialogProfile;
    }

    // NEXT ACTIVITY
    private void nextActivity(Activity previousActivity, Class nextActivity) {
        // The activity starts through the fragment, and then the host activity's pending
        // transition is set to fade in and fade out.
        Intent intent = new Intent(previousActivity, nextActivity);
        startActivity(intent);
        previousActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
