package com.teltano.stimart.utils;

import android.app.FragmentManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ImageViewCompat;

import com.teltano.stimart.R;
import com.teltano.stimart.common.activities.ProfileIconPickerFragment;
import com.teltano.stimart.common.models.Person;

/**
 * Avatar view built from stacked images: a tinted background, a person icon, an optional full-size
 * image, and a pencil that shows the icon is editable.
 */
public class ProfileIcon extends ConstraintLayout {

    Context context;

    View rootView;
    ImageView icon, background, iconBackground, pencil;
    AttributeSet attrs;

    ProfileIconPickerFragment fragmentProfileIconPicker;

    String age;

    public ProfileIcon(Context context) {
        super(context);
        init(context, null);
    }

    public ProfileIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ProfileIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The layout is inflated with this view as root and attached, so every child lookup goes
        // through rootView.
        rootView = LayoutInflater.from(context).inflate(R.layout.profile_icon_layout, this, true);

        this.context = context;

        icon = rootView.findViewById(R.id.profile_icon);
        background = rootView.findViewById(R.id.background);
        pencil = rootView.findViewById(R.id.pencil);
        iconBackground = rootView.findViewById(R.id.profile_background);

        // One picker per view; showProfileIconPickerDialog checks isAdded() so a second tap does
        // not show it twice.
        fragmentProfileIconPicker = new ProfileIconPickerFragment();

        this.attrs = attrs;

        initBackground();
    }

    /**
     * Reinitialize the view to the base configuration : invisible (except background icon)
     */
    private void initBackground()
    {
        background.setVisibility(View.VISIBLE);
        background.setImageResource(R.drawable.background_button_raw);
        iconBackground.setVisibility(View.GONE);
        // attrs may be null when the view is built from code; the tint then stays at its default
        // of 0 and is not applied.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProfileIcon, 0, 0);
        try {
            int iconTint = a.getInt(R.styleable.ProfileIcon_ProfileIconBackgroundTint, 0);
            // Set the icon tint based on the style defined in the XML
            if (iconTint != 0) {
                ImageViewCompat.setImageTintList(background, ColorStateList.valueOf(iconTint));
            }
        } finally {
            a.recycle(); // Don't forget to recycle the TypedArray
        }

    }

    /**
     * This one is mainly used to set the icon of the current logged in person AND OPEN PROFILE ICON PICKER WHEN CLICKED
     *
     * @param packageName Name of observing app
     * @param manager FragmentManager to show the ProfileIconPickerFragment on click
     * @param requester Usually the fragment that created and shows the profile_icon_layout
     */
    public void setProfileIconForPerson(String packageName,
                                        ProfileIconPickerFragment.ProfileIconPickerRequester requester, FragmentManager manager) {
        setProfileIconForPerson(packageName, requester, manager, null);
    }

    /**
     * This one is mainly used to set the icon of any person
     * and NOT TO OPEN PROFILE ICON PICKER WHEN CLICKED
     * @param packageName Name of observing app
     * @param person Target person
     */
    public void setProfileIconForPerson(String packageName, Person person) {
        setProfileIconForPerson(packageName, null, null, person);
    }

    /**
     * This one is to set the icon of the current logged in person
     * and NOT TO OPEN PROFILE ICON PICKER WHEN CLICKED
     * @param packageName Name of observing app
     */
    public void setProfileIconForPerson(String packageName) {
        setProfileIconForPerson(packageName, null, null, null);
    }

    /**
     * Same as {@link #setProfileIconForPerson(String)}; the int argument is not used.
     * @param packageName Name of observing app
     */
    public void setProfileIconForPerson(String packageName, int unused) {
        setProfileIconForPerson(packageName, null, null, null);
    }

    /**
     * This one is to set the icon of any person AND OPEN PROFILE ICON PICKER WHEN CLICKED
     * @param packageName Name of observing app
     * @param requester Usually the fragment that created and shows the profile_icon_layout
     * @param manager FragmentManager to show the ProfileIconPickerFragment on click
     * @param person Target person
     */

    public void setProfileIconForPerson(String packageName, ProfileIconPickerFragment.ProfileIconPickerRequester requester, FragmentManager manager, Person person) {
        if (person == null)
            person = Person.currentPerson;
        // Reset first, because a recycled view may still show a full image from
        // setProfileIconFull.
        initBackground();
        rootView.setVisibility(VISIBLE);

        int iconId = R.drawable.avatar_default;
        if (person.hasIcon())
        {
            // Check if the Drawable exists
            int id = getResources().getIdentifier(person.getIconResourceName(), "drawable", packageName);
            // If it does, set the icon
            if (id != 0)
                iconId = id;
        }
        icon.setImageResource(iconId);

        // The click listener and pencil are added only when both are given. An earlier listener is
        // never removed, so a recycled view keeps it.
        if (requester != null && manager != null) {
            Person finalPerson = person;
            rootView.setOnClickListener(view -> {
                // Animators cannot change their icon; the tap is ignored.
                if (finalPerson.isAnimator())
                    return;

                showProfileIconPickerDialog(requester, manager);
            });
            pencil.setVisibility(VISIBLE);
        }
    }

    public void setProfileIconForPerson(String packageName, ProfileIconPickerFragment.ProfileIconPickerRequester requester, FragmentManager manager, Person person, ProfileIconListNewAdapter adapter){
        // The original argument is kept, possibly null, so the adapter is told the actual picked
        // person rather than the current-person fallback.
        Person adapterPerson = person;
        if (person == null)
            person = Person.currentPerson;
        initBackground();
        rootView.setVisibility(VISIBLE);

        int iconId = R.drawable.avatar_default;
        if (person.hasIcon())
        {
            // Check if the Drawable exists
            int id = getResources().getIdentifier(person.getIconResourceName(), "drawable", packageName);
            // If it does, set the icon
            if (id != 0)
                iconId = id;
        }
        icon.setImageResource(iconId);

        if (requester != null && manager != null) {
            Person finalPerson = person;
            rootView.setOnClickListener(view -> {
                if (finalPerson.isAnimator())
                    return;
                // adapter must be non-null whenever requester and manager are given, or this click
                // throws.
                adapter.setCurrentPersonIconPicker(adapterPerson);
                showProfileIconPickerDialog(requester, manager);
            });
            pencil.setVisibility(VISIBLE);
        }
    }


    public void setProfileIconFull(Uri iconPath) {
        rootView.setVisibility(VISIBLE);
        // Setting null first makes ImageView reload even when the same Uri is given again, so an
        // image that changed on disk is shown.
        iconBackground.setImageURI(null);
        iconBackground.setImageURI(iconPath);
        iconBackground.setVisibility(VISIBLE);
        // Clearing the person icon leaves only the full image visible. This overload keeps the
        // round background visible.
        icon.setImageResource(0);
    }

    public void setProfileIconFull(int id) {
        rootView.setVisibility(VISIBLE);
        iconBackground.setImageURI(null);
        iconBackground.setImageResource(id);
        iconBackground.setVisibility(VISIBLE);
        background.setVisibility(GONE);
        icon.setImageResource(0);
    }

    public void setProfileIconFull(Bitmap bitmap){
        rootView.setVisibility(VISIBLE);
        iconBackground.setImageURI(null);
        iconBackground.setImageResource(0);
        iconBackground.setImageBitmap(bitmap);
        iconBackground.setVisibility(VISIBLE);
        background.setVisibility(GONE);
        icon.setImageResource(0);
    }

    public void setProfileIconWithRoundBackground(int id) {
        setProfileIconWithRoundBackground(id, null, null);
    }

    public void setProfileIconWithRoundBackground(int id, ProfileIconPickerFragment.ProfileIconPickerRequester requester, FragmentManager manager) {
        initBackground();
        rootView.setVisibility(VISIBLE);
        icon.setImageResource(id);
        // open profile icon picker when icon clicked

        if (requester != null || manager != null) {
            rootView.setOnClickListener(view -> {

                // set age to match to display the correct icons
                fragmentProfileIconPicker.setAge(age);
                showProfileIconPickerDialog(requester, manager);
            });
            pencil.setVisibility(VISIBLE);
        }
    }

    public void showProfileIconPickerDialog(ProfileIconPickerFragment.ProfileIconPickerRequester requester, FragmentManager manager) {
        // Show the dialog
        if (!fragmentProfileIconPicker.isAdded()) {
            fragmentProfileIconPicker.setRequester(requester);
            fragmentProfileIconPicker.show(manager, "Pick profile icon");
        }
    }

    public void showMedal() {
        rootView.findViewById(R.id.medal).setVisibility(VISIBLE);
    }

    public void setAge(String age) {
        this.age = age;
    }
}
