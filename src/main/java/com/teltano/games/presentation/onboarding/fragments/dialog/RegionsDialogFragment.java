/*
 * Lets the user pick a region from a grid of flags and passes the choice to a listener. onCreate
 * builds the region list from a string array resource named after the country code in the
 * arguments. onCreateDialog shows that list in a two-column grid inside a wrap-sized, transparent
 * window. A tap forwards the Flag to OnRegionSelectedListener, then dismisses the dialog.
 */
package com.teltano.games.presentation.onboarding.fragments.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.presentation.onboarding.adapters.FlagAdapter;
import com.teltano.games.presentation.onboarding.models.Flag;
import com.teltano.games.utils.GridSpacingItemDecoration;
import com.teltano.stimart.R;

import java.util.ArrayList;
import java.util.List;

public class RegionsDialogFragment extends DialogFragment {

    private OnRegionSelectedListener mListener;
    private final List<Flag> regions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry country_code; for example, code ab looks up the array
        // regions_ab.
        String countryCode = getArguments().getString("country_code");
        String[] flagsArray = getResources().getStringArray(getResources().getIdentifier("regions_" + countryCode, "array", getContext().getPackageName()));
        for (String flag : flagsArray) {
            // Each entry needs a comma: ab,Name gives code ab, name Name and drawable flag_ab. A
            // missing drawable makes getIdentifier return 0, and the Flag stores that 0.
            String[] flagData = flag.split(",");
            String flagCode = flagData[0];
            String flagName = flagData[1];
            int flagResId = getResources().getIdentifier("flag_" + flagCode, "drawable", getContext().getPackageName());
            regions.add(new Flag(flagCode, flagName, flagResId));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.dialog_regions);

        Window window = dialog.getWindow();
        // Copying the current attributes first means only the width and height change.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RecyclerView recyclerView = dialog.findViewById(R.id.recycler_view_regions);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        // The spacing decoration gets the same span count, 2, as the grid layout manager.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 20, true));
        // The listener must be set before a flag is tapped, because this callback calls it without
        // a null check.
        FlagAdapter adapter = new FlagAdapter(regions, null, requireContext(), flag -> {
            mListener.onRegionSelected(flag);
            dismiss();
        });
        recyclerView.setAdapter(adapter);
        return dialog;
    }

    public void setOnRegionSelectedListener(OnRegionSelectedListener listener) {
        mListener = listener;
    }

    public interface OnRegionSelectedListener {
        void onRegionSelected(Flag flag);
    }
}
