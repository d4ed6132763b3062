/*
 * Shows a list of flags, each with a name and an image, and passes row clicks to the supplied
 * listener. Each row highlights itself when its flag code equals the string held by the view
 * model's flagChosen LiveData. Every holder keeps at most one forever-observer on that LiveData.
 * Binding replaces it and recycling removes it, which keeps the observer count tied to the live
 * holders.
 */
package com.teltano.games.presentation.onboarding.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.presentation.onboarding.listener.IFlagClickListener;
import com.teltano.games.presentation.onboarding.models.Flag;
import com.teltano.games.presentation.onboarding.viewmodel.OnboardingViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FlagAdapter extends RecyclerView.Adapter<FlagAdapter.CountryViewHolder> {

    /**
     * The adapter keeps the list it was given, so later changes to that list must be followed by a
     * notify call to show up.
     */
    private final List<Flag> countries;
    private final OnboardingViewModel onboardingViewModel;
    private final Context context;
    /**
     * The field has the same name as its interface type. In onBindViewHolder the simple name
     * resolves to this field, so the call goes to the instance passed in.
     */
    private final IFlagClickListener IFlagClickListener;

    public FlagAdapter(List<Flag> countries, OnboardingViewModel onboardingViewModel, Context context, IFlagClickListener flagClickListener) {
        this.countries = countries;
        this.onboardingViewModel = onboardingViewModel;
        this.context = context;
        this.IFlagClickListener = flagClickListener;
    }

    static class CountryViewHolder extends RecyclerView.ViewHolder {
        private final CircleImageView countryFlag;
        private final TextView countryName;
        /**
         * Read from the freshly inflated view before any highlight is applied, so clearing a
         * highlight restores the layout's own colors.
         */
        private final int defaultBorderColor;
        private final int defaultCircleBackgroundColor;
        /**
         * The observer currently registered for this holder, or null when there is none.
         */
        private Observer<String> flagObserver;

        public CountryViewHolder(View itemView) {
            super(itemView);
            countryFlag = itemView.findViewById(R.id.flag);
            countryName = itemView.findViewById(R.id.flag_name);
            defaultBorderColor = countryFlag.getBorderColor();
            defaultCircleBackgroundColor = countryFlag.getCircleBackgroundColor();
        }
    }

    @NonNull
    @Override
    public CountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.flag_item, parent, false);
        return new CountryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CountryViewHolder holder, int position) {
        Flag flag = countries.get(position);
        holder.countryName.setText(flag.getName());
        holder.countryFlag.setImageResource(flag.getFlagResId());

        // The lambda captures this bind's flag, so a rebound row reports its new flag.
        holder.itemView.setOnClickListener(v -> IFlagClickListener.onFlagClicked(flag));

        // Update appearance (highlight) when chosen
        Observer<String> stringObserver = flagChosen -> {
            if (!flagChosen.isEmpty() && flagChosen.equals(flag.getCode())) {
                holder.countryFlag.setBorderColor(context.getResources().getColor(com.teltano.stimart.R.color.menu_background_dark));
                holder.countryFlag.setCircleBackgroundColor(context.getResources().getColor(com.teltano.stimart.R.color.menu_background_dark));
            } else {
                holder.countryFlag.setBorderColor(holder.defaultBorderColor);
                holder.countryFlag.setCircleBackgroundColor(holder.defaultCircleBackgroundColor);
            }
        };

        // Without a view model nothing is observed, and rows keep their default colors.
        if (onboardingViewModel != null) {
            // The holder's previous observer is removed before a new one is added, so observers
            // don't build up as rows scroll and rebind.
            if (holder.flagObserver != null) {
                onboardingViewModel.getFlagChosen().removeObserver(holder.flagObserver);
            }
            holder.flagObserver = stringObserver;
            // observeForever delivers the current value right away if one is set, so a freshly
            // bound row shows the right highlight at once.
            onboardingViewModel.getFlagChosen().observeForever(stringObserver);
        }
    }

    @Override
    public void onViewRecycled(@NonNull CountryViewHolder holder) {
        super.onViewRecycled(holder);
        if (onboardingViewModel != null && holder.flagObserver != null) {
            onboardingViewModel.getFlagChosen().removeObserver(holder.flagObserver);
            holder.flagObserver = null;
        }
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }
}
