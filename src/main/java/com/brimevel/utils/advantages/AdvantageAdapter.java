package com.brimevel.utils.advantages;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brimevel.models.Advantage;
import com.example.brimevel.R;

import java.util.ArrayList;
import java.util.List;

public class AdvantageAdapter extends RecyclerView.Adapter<AdvantageAdapter.AdvantageViewHolder> {

    private static final String TAG = "AdvantageAdapter";
    private List<Advantage> advantages;

    private final Context context;

    public AdvantageAdapter(Context context, List<Advantage> advantages) {
        this.context = context;
        this.advantages = advantages;
    }

    @NonNull
    @Override
    public AdvantageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.advantage_item, parent, false);
        return new AdvantageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdvantageViewHolder holder, int position) {
        // RecyclerView reports Integer.MAX_VALUE items, so the position is wrapped into the list;
        // with three advantages, position 7 shows index 1. An empty list has no item to bind.
        position = position % advantages.size();
        Advantage advantage = advantages.get(position);
        holder.bind(advantage);
    }

    @Override
    public int getItemCount() {
        // Reporting the largest int lets the list scroll on and repeat its entries, and it never
        // shrinks to the real size; an empty list reports no item.
        return advantages.isEmpty() ? 0 : Integer.MAX_VALUE; // Pour une boucle infinie
    }

    public void setAdvantages(List<Advantage> advantages) {
        // The list is copied here, so later changes to the caller's list are not seen, unlike the
        // list passed to the constructor.
        this.advantages = new ArrayList<>(advantages);
        notifyDataSetChanged();
    }

    public class AdvantageViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView titleView;
        private final TextView descriptionView;
        private final TextView bannerView;

        public AdvantageViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.advantage_icon);
            titleView = itemView.findViewById(R.id.advantage_title);
            descriptionView = itemView.findViewById(R.id.advantage_description);
            bannerView = itemView.findViewById(R.id.advantage_banner);
        }

        private void bind(Advantage advantage) {
            // An advantage missing its icon or text leaves the recycled views showing whatever the
            // last bound item set.
            if (!advantage.hasIcon() || !advantage.hasText()){
                return;
            }
            iconView.setImageResource(advantage.getIconId());

            // The string holds a title and an optional description split by a pipe;
            // "Title|Details" gives two parts, and with no pipe the description is cleared.
            String[] text = context.getResources().getString(advantage.getTextId()).split("\\|");
            Log.e(TAG, "TRACK advantage hasText : " + text[0]);
            titleView.setText(text[0]);

            if (text.length == 2) {
                descriptionView.setText(text[1]);
            } else {
                descriptionView.setText("");
            }

            Log.e(TAG, "TRACK advantage hasIsProId : " + advantage.hasIsProId());
            // The banner is shown for pro advantages and hidden otherwise, so a recycled row does
            // not keep it.
            if (advantage.hasIsProId() && context.getResources().getBoolean(advantage.getIsProId())) {
                bannerView.setVisibility(View.VISIBLE);
            } else {
                bannerView.setVisibility(View.GONE);
            }
        }
    }
}
