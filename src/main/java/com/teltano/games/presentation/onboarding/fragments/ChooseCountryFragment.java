/*
 * Lets the user pick a country flag from a string-array list, then routes the choice either
 * through a region dialog or straight to a confirmation dialog. onCreate fetches the
 * activity-scoped OnboardingViewModel and builds a FlagConfirmationComponent from a
 * preferences-backed save-flag use case and the AppManager. onViewCreated then parses the entries
 * into Flag objects and picks a three-column grid or a flexbox layout from the orientation and
 * screen size. It also attaches a FlagAdapter whose click callback drives the dialogs. Two
 * LiveData values steer the screen: a non-empty chosen flag name rewrites the description, and the
 * confirmation dialog opens only while the chosen flag is empty.
 */
package com.teltano.games.presentation.onboarding.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.data.provider.SharedPrefsProvider;
import com.teltano.games.data.repository.SharedPrefsRepository;
import com.teltano.games.domain.use_cases.shared_prefs.SaveFlagUseCaseImpl;
import com.teltano.games.features.confirm_flag.FlagConfirmationComponent;
import com.teltano.games.presentation.onboarding.adapters.FlagAdapter;
import com.teltano.games.presentation.onboarding.base.BaseOnboardingFragment;
import com.teltano.games.presentation.onboarding.fragments.dialog.RegionsDialogFragment;
import com.teltano.games.presentation.onboarding.models.Flag;
import com.teltano.games.presentation.onboarding.viewmodel.OnboardingViewModel;
import com.brimevel.platform.AppManager;
import com.brimevel.utils.StimartTextView;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;
import java.util.List;

public class ChooseCountryFragment extends BaseOnboardingFragment {

    /**
     * Canonical class name exposed as a public constant.
     */
    public static final Object CLASS_NAME = ChooseCountryFragment.class.getCanonicalName();
    private static final String TAG = "ChooseCountryFragment";

    private OnboardingViewModel onboardingViewModel;
    private FlagConfirmationComponent flagConfirmationComponent;

    private List<Flag> countries;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so every fragment of the same activity that asks for
        // OnboardingViewModel gets this same instance and its state.
        onboardingViewModel = new ViewModelProvider(requireActivity()).get(OnboardingViewModel.class);

        // Create the repository instance
        SharedPrefsRepository prefsRepository = SharedPrefsProvider.providePreferencesRepository(requireContext());
        SaveFlagUseCaseImpl saveFlagUseCase = new SaveFlagUseCaseImpl(prefsRepository);
        AppManager teltanoManager = AppManager.getAppManager(getContext());

        // Built in onCreate, before any view exists, so it is ready when the adapter callbacks
        // reach observeCountryChosen.
        flagConfirmationComponent = new FlagConfirmationComponent(saveFlagUseCase, teltanoManager);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        StimartTextView textView = view.findViewById(R.id.onboarding_desc);
        textView.setText(getString(R.string.onboarding_choose_country));

        // The list is rebuilt on every view creation, so recreating the view never duplicates
        // entries.
        countries = new ArrayList<>();

        // récup la liste des langues + pays contenus dans le string-array dans arrays.xml
        // ici doit avoir un format String commen comme suit : "langue,Pays,boolean(true si region)"
        String[] languages = getResources().getStringArray(R.array.lang_alter_tab);

        for (String country : languages)  {
            // Example: the entry 'fr,France,false' gives language 'fr', name 'France', no sub flag
            // and the drawable name 'flag_fr'. An entry with fewer than three fields makes the
            // indexing below throw, and parseBoolean yields true only for 'true' in any letter
            // case.
            String[] data = country.split(","); // Sépare les données par la virgule

            String language = data[0];
            String name = data[1];
            boolean hasSubFlag = Boolean.parseBoolean(data[2]);

            // récup du nom de l'image correspondant au code de la langue dans le drawable
            String drawableResourceName = "flag_" + language;
            // getIdentifier returns 0 when no drawable of that name exists, and that 0 is stored
            // in the Flag as is.
            int drawableResourceId = getResources().getIdentifier(drawableResourceName, "drawable", getContext().getPackageName());

            // crée et initialise le pays
            Flag flag = new Flag(language, name, hasSubFlag, drawableResourceId);
            countries.add(flag);
        }

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_countries);

        // Example: a 1080 x 1920 screen in portrait gets the three-column grid. The same screen in
        // landscape, or a 1600 x 2560 screen in any orientation, gets the flexbox row layout with
        // even spacing.
        if (isDeviceAndPort()) {

            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(requireContext(), 3); // 3 colonnes
            recyclerView.setLayoutManager(layoutManager);

        } else {

            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext());
            layoutManager.setFlexDirection(FlexDirection.ROW);
            layoutManager.setJustifyContent(JustifyContent.SPACE_EVENLY);
            recyclerView.setLayoutManager(layoutManager);

        }

        // The callback receives the tapped Flag. A flag with sub flags opens RegionsDialogFragment
        // with its code under 'country_code', then confirms with the picked region's code. Any
        // other flag confirms at once with a null region code.
        recyclerView.setAdapter(new FlagAdapter(countries, onboardingViewModel, requireContext(), flag -> {
            if (flag.hasSubFlag()) {
                // Afficher le fragment pour choisir la région
                Bundle bundle = new Bundle();
                bundle.putString("country_code", flag.getCode());

                RegionsDialogFragment regionsFragment = new RegionsDialogFragment();
                regionsFragment.setArguments(bundle);
                regionsFragment.setOnRegionSelectedListener(region -> {
                    // Puis afficher le pop-up de confirmation avec le nom correct
                    observeCountryChosen(flag, region.getCode());
                });
                // Shown with the child fragment manager, which ties the dialog to this fragment's
                // lifecycle.
                regionsFragment.show(getChildFragmentManager(), "regions_dialog");
            } else {
                // Sinon afficher directement le pop-up de confirmation avec le nom correct
                observeCountryChosen(flag, null);
            }
        }));

        // Bound to the view lifecycle, so the observer is dropped with the view; an empty name
        // leaves the current description untouched.
        onboardingViewModel.getFlagNameChosen().observe(getViewLifecycleOwner(), flagName -> {
            if(!flagName.isEmpty()) {
                // chnager le texte dynamique
                textView.setText(String.format(getString(R.string.you_chose), flagName));
            }
        });
    }

    /**
     * Opens the confirmation dialog for the flag and optional region code only while the chosen
     * flag in the view model is empty. LiveData hands a new observer its current value at once, so
     * the check runs immediately when a value is set, and again on each change.
     */
    private void observeCountryChosen(Flag flag, String regionCode) {
        onboardingViewModel.getFlagChosen().observe(getViewLifecycleOwner(), flagChosen -> {
            if (flagChosen.isEmpty()) {
                flagConfirmationComponent.dialogConfirmation(flag, regionCode, getChildFragmentManager());
            }
        });
    }

    /**
     * True only in portrait on a screen that isPhone counts as a phone.
     */
    private boolean isDeviceAndPort() {
        int orientation = getResources().getConfiguration().orientation;
        return (orientation == Configuration.ORIENTATION_PORTRAIT) && isPhone();
    }

    private boolean isPhone() {

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // Uses the longer pixel side so orientation does not matter; a longer side of 1920 or less
        // counts as a phone.
        double screenSize = Math.max(screenWidth, screenHeight);
        return screenSize <= 1920;

    }

    /**
     * No extra action and no custom button label are declared for this page.
     */
    @Override
    public boolean requiredAction() {
        return false;
    }

    @Override
    public boolean requiredActionBtn() {
        return false;
    }

    @Override
    public String onboardingActionBtn(OnboardingViewModel onboardingViewModel, Context context) {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.choose_country_fragment;
    }
}
