/*
 * Dialog fragment that shows a four-column grid of profile icons, then reports the tapped icon's
 * drawable name to a requester and closes. Which icon set is used depends on age: setAge must run
 * before onCreate, or age is restored from saved state. initList then copies the names from one of
 * three typed-array resources into a static array. The inner adapter reads that array, resolving
 * each name to a drawable ID when a cell is bound.
 */
package com.teltano.stimart.common.activities;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.stimart.R;

public class ProfileIconPickerFragment extends DialogFragment {
    private RecyclerView iconRecycler;
    /**
     * Static, so every instance shares it and the latest initList call decides what every open
     * picker's adapter shows.
     */
    private static String[] drawableResourceNames;

    private ProfileIconAdapter iconAdapter;

    /**
     * "kids" selects the kid icons, any other non-null value the profile_icons_old set, and null
     * the default set; it is kept across recreation through onSaveInstanceState.
     */
    private String age;

    //callback attributes
    private ProfileIconPickerRequester requester;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a fresh start savedInstanceState is null, so age keeps whatever setAge set before the
        // fragment was created.
        if (savedInstanceState != null) {
            age = savedInstanceState.getString("age");
        }
        initList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("age", age);
    }

    private void initList() {
        TypedArray newResources;
        if (age != null) {
            if (age.equals("kids")) {
                newResources = getResources().obtainTypedArray(R.array.profile_icons_kid);
            }
            else {
                newResources = getResources().obtainTypedArray(R.array.profile_icons_old);
            }
        }
        else {
            newResources = getResources().obtainTypedArray(R.array.profile_icons);
        }
        // The array length matches the resource, so 12 entries give 12 names and three rows of
        // four in the grid.
        drawableResourceNames = new String[newResources.length()];

        for (int i = 0; i < newResources.length(); i ++) {
            drawableResourceNames[i] = newResources.getString(i);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogFullscreen);
        dialog.setContentView(R.layout.dialog_profile_icon_picker);
        iconRecycler = dialog.findViewById(R.id.icon_recycler_view);
        iconRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        // The existing adapter is reused if the dialog is rebuilt for the same fragment instance.
        if (iconAdapter == null) {
            iconAdapter = new ProfileIconAdapter();
        }
        iconRecycler.setAdapter(iconAdapter);

        return dialog;
    }

    public void setAge(String age) {
        this.age = age;
    }

    /**
     * The requester is not saved in onSaveInstanceState, so after recreation it is null and a tap
     * only closes the dialog.
     */
    public void setRequester(ProfileIconPickerRequester r) {
        requester = r;
    }

    public interface ProfileIconPickerRequester {
        void onProfileIconPicked(String iconName);
    }

    private class ProfileIconAdapter extends RecyclerView.Adapter<ProfileIconAdapter.Holder> {
        public static final String TAG = "ProfileIconAdapter";

        @Override
        public ProfileIconAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.profile_icon_item, parent, false);
            Holder holder = new Holder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // Each name is turned into a drawable ID through getIdentifier in the activity's
            // package when its cell is bound.
            holder.icon.setImageResource(
                    getResources().getIdentifier(
                            ProfileIconPickerFragment.drawableResourceNames[position],
                            "drawable",
                            getActivity().getPackageName()));
            holder.icon.setOnClickListener(v -> {
                if (requester != null) {
                    // The position is read when the tap happens, not captured at bind time, so the
                    // reported name matches the cell's current position.
                    requester.onProfileIconPicked(drawableResourceNames[holder.getAdapterPosition()]);
                }
                // The dialog closes on every tap, whether or not a requester is set.
                getDialog().dismiss();
            });
        }

        @Override
        public int getItemCount() {
            return ProfileIconPickerFragment.drawableResourceNames.length;
        }

        private class Holder extends RecyclerView.ViewHolder {
            public ImageView icon;

            public Holder(View itemView) {
                super(itemView);

                icon = itemView.findViewById(R.id.icon);
            }
        }
    }
}
