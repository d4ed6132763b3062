/*
 * Backs the onboarding screens by mirroring the "lang_alter" preference into countryChosen,
 * storing per-mode completion flags through SharedPrefsRepository, and building the onboarding
 * fragment list for the current OnboardingType. setOnBoardingType must run before createFragments.
 * createFragments reads the type to pick a string-array resource of class names, hands it to the
 * screen use case and publishes the resulting list through the fragments LiveData. A preference
 * listener registered in the constructor keeps countryChosen current, and onCleared removes it.
 */
package com.teltano.games.presentation.onboarding.viewmodel;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.teltano.games.R;
import com.teltano.games.data.model.MainSharedPrefs;
import com.teltano.games.data.model.MultiPlayerPrefs;
import com.teltano.games.data.model.OfflinePrefs;
import com.teltano.games.data.provider.SharedPrefsProvider;
import com.teltano.games.data.repository.SharedPrefsRepository;
import com.teltano.games.domain.use_cases.onboarding.OnboardingUseCase;
import com.teltano.games.domain.use_cases.onboarding.create_screen.OnboardingScreenUseCaseImpl;
import com.teltano.games.presentation.onboarding.base.BaseOnboardingFragment;
import com.teltano.games.presentation.onboarding.models.OnboardingType;

import java.util.List;

public class OnboardingViewModel extends AndroidViewModel {

    private final SharedPrefsRepository sharedPrefsRepository;
    private OnboardingUseCase onboardingUseCase;
    public int viewPagerIndex = 0;
    public boolean alreadyAnswered = false;
    public boolean requiredDownloadPermission = false;
    public boolean requiredNotificationPermission = false;
    private OnboardingType mOnboardingType;
    private final MutableLiveData<String> countryChosen = new MutableLiveData<>("");
    private final MutableLiveData<String> flagNameChosen = new MutableLiveData<>("");
    private final MutableLiveData<String> countryChosenOnlyForViewHolder = new MutableLiveData<>("");
    private final MutableLiveData<List<BaseOnboardingFragment>> fragments = new MutableLiveData<>();
    private final SharedPreferences sharedPreferences;

    /**
     * Kept in a field because SharedPreferences holds registered listeners weakly, so a lambda
     * passed inline could be collected and stop firing. Only changes to "lang_alter" are
     * forwarded.
     */
    private final OnSharedPreferenceChangeListener preferenceListener = (sharedPreferences, key) -> {
        if ("lang_alter".equals(key)) {
            countryChosen.setValue(sharedPreferences.getString(key, ""));
        }
    };

    public OnboardingViewModel(@NonNull Application application) {
        super(application);
        OnboardingScreenUseCaseImpl onboardingScreenUseCase = new OnboardingScreenUseCaseImpl(application);
        onboardingUseCase = new OnboardingUseCase(
                onboardingScreenUseCase
        );
        this.sharedPrefsRepository = SharedPrefsProvider.providePreferencesRepository(application);
        this.sharedPreferences = sharedPrefsRepository.getDefaultSharedPrefs();
        // Seeds the LiveData with the stored value, or an empty string when it is unset, so
        // observers see the current choice before any change event.
        countryChosen.setValue(
                sharedPreferences.getString(
                        "lang_alter",
                        ""
                )
        );
        // Registration lasts until onCleared, which removes it so the preferences object stops
        // referencing this ViewModel.
        sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    /**
     * Each update method reads the stored prefs object, sets its done flag and writes the whole
     * object back through the repository.
     */
    public void updateMainOnboardingState(boolean isCompleted) {
        MainSharedPrefs mainSharedPrefs = sharedPrefsRepository.getMainSharedPrefs();
        mainSharedPrefs.setDone(isCompleted);
        sharedPrefsRepository.mainSharedPrefs(mainSharedPrefs);
    }

    public void updateMultiPlayerOnboardingState(boolean isCompleted) {
        MultiPlayerPrefs multiPlayerPrefs =
                sharedPrefsRepository.getMultiPlayerSharedPrefs();
        multiPlayerPrefs.setDone(isCompleted);
        sharedPrefsRepository.multiPlayerPrefs(multiPlayerPrefs);
    }

    public void updateOfflineOnboardingState(boolean isCompleted) {
        OfflinePrefs offlinePrefs = sharedPrefsRepository.getOfflinePrefs();
        offlinePrefs.setDone(isCompleted);
        sharedPrefsRepository.offlinePrefs(offlinePrefs);
    }

    /**
     * Returns false for both break-time types even when the stored flag is done, so callers treat
     * those flows as not completed; a null type counts as DEFAULT here.
     */
    public boolean mainOnboardingIsCompleted() {
        return (
                mOnboardingType == null || mOnboardingType == OnboardingType.DEFAULT
        ) && sharedPrefsRepository.getMainSharedPrefs().isDone();
    }

    public boolean multiPlayerOnboardingIsCompleted() {
        return sharedPrefsRepository.getMultiPlayerSharedPrefs().isDone();
    }

    public boolean offlineOnboardingIsCompleted() {
        return sharedPrefsRepository.getOfflinePrefs().isDone();
    }

    /**
     * Backed by countryChosen, which holds the "lang_alter" value, not by flagNameChosen.
     */
    public LiveData<String> getFlagChosen() {
        return countryChosen;
    }

    public LiveData<String> getFlagNameChosen() {
        return flagNameChosen;
    }

    public LiveData<List<BaseOnboardingFragment>> getFragments() {
        return fragments;
    }

    public void setOnBoardingType(OnboardingType mOnboardingType) {
        this.mOnboardingType = mOnboardingType;
    }

    /**
     * Precondition: setOnBoardingType was called with a non-null type, because a null type makes
     * the enum switch throw NullPointerException. Example: BREAK_TIME_FROM_COGNITIVE_MODE selects
     * R.array.onboarding_class_name_break_time_from_think.
     */
    public void createFragments() {
        int classNamesId;
        switch (mOnboardingType) {
            case DEFAULT:
                classNamesId = R.array.onboarding_class_name;
                break;
            case BREAK_TIME_FROM_COGNITIVE_MODE:
                classNamesId = R.array.onboarding_class_name_break_time_from_think;
                break;
            case BREAK_TIME_FROM_BREAK_TIME_MODE:
                classNamesId = R.array.onboarding_class_name_break_time_from_move;
                break;
            default:
                // Reached only if a constant is added without a case here; the throw also lets
                // classNamesId count as definitely assigned.
                throw new IncompatibleClassChangeError();
        }
        List<BaseOnboardingFragment> fragments = onboardingUseCase.getOnboardingScreenUseCase().createFromResource(classNamesId, mOnboardingType);
        System.out.println("createFragments : "+fragments);
        // LiveData.setValue requires the main thread, so createFragments and setFragments must be
        // called from it.
        this.fragments.setValue(fragments);
    }

    public void setFragments(List<BaseOnboardingFragment> fragmentList) {
        fragments.setValue(fragmentList);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Pairs with the registration in the constructor.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    public void setFlagNameChosen(String flagNameChosen) {
        this.flagNameChosen.setValue(flagNameChosen);
    }

}
