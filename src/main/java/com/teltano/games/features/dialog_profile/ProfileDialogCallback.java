/*
 * Host hooks for DialogProfileFragment, built with the icon picker requester that the dialog
 * passes on. The dialog calls onMultiplayerBadge on each creation, onIdentification after its
 * connexion button closes it, and onDailyGame from the daily button before closing.
 */
package com.teltano.games.features.dialog_profile;

import com.teltano.stimart.common.activities.ProfileIconPickerFragment.ProfileIconPickerRequester;

public abstract class ProfileDialogCallback {
    private final ProfileIconPickerRequester profileIconPickerRequester;

    protected ProfileDialogCallback(ProfileIconPickerRequester profileIconPickerRequester) {
        this.profileIconPickerRequester = profileIconPickerRequester;
    }

    public ProfileIconPickerRequester getProfileIconPickerRequester() {
        return profileIconPickerRequester;
    }

    public abstract void onIdentification();

    public abstract void onDailyGame();

    public abstract void onMultiplayerBadge();
}
