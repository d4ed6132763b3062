/*
 * Binds a list of Tangram models to RecyclerView rows. onCreateViewHolder inflates the row layout,
 * and the holder caches its name text and shape container. onBindViewHolder empties that
 * container, then runs a TangramBuilder with a fresh 80 by 80 GridPositioner sized to the
 * container, which adds black silhouette images. Row clicks go from the holder to the optional
 * ItemClickListener with the item's current adapter position.
 */
package com.teltano.games.legacy.games.tangram.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.legacy.games.tangram.models.GridPositioner;
import com.teltano.games.legacy.games.tangram.models.Tangram;
import com.teltano.games.legacy.games.tangram.models.TangramBuilder;

import java.util.List;

/**
 * instantiate widgets pour l'affichage
 * binder des données provenant d'une source de b et de l'afficher dans une recyclerview
 * TODO optim: ? on pourrait garder en mémoire les images déjà recup quand on recrée le ViewHolder
 * pour un autre Tangram dans la liste
 */
public class TangramAdapter extends RecyclerView.Adapter<TangramAdapter.TangramViewHolder> {
    /**
     * Held by reference as given, so getItemCount, getItem and binding all read the caller's list
     * directly.
     */
    private List<Tangram> tangramList;
    private Context context;
    /**
     * Stays null until setClickListener is called; onClick checks for null, so clicks are ignored
     * until then.
     */
    private TangramAdapter.ItemClickListener clickListener;

    public TangramAdapter(List<Tangram> tangramList, Context context){
        this.tangramList = tangramList;
        this.context = context;
    }

    // binder les infos à l'élément TangramViewHolder
    @Override
    public void onBindViewHolder(TangramViewHolder tangramViewHolder, int position) {
        // Holders are recycled, so the previous tangram's shape views must be removed first or two
        // silhouettes would pile up in one container.
        tangramViewHolder.tangramSpace.removeAllViews();

        // current Tangram
        Tangram tangram = tangramList.get(position);

        // texte
        tangramViewHolder.tangramName.setText(tangram.getName());

        GridPositioner gridPositioner;
        // The grid spans 0..width and 0..height of the container's layout params, e.g. a 400x400
        // container gives 5 px cases.
        gridPositioner =  new GridPositioner
                (80, 80, 0.f, tangramViewHolder.tangramSpace.getLayoutParams().width,
                        0.f, tangramViewHolder.tangramSpace.getLayoutParams().height);
        // Passing null shapes makes the builder create its default seven pieces sized from this
        // grid; the list buildTangram returns is dropped, only the views it adds matter.
        TangramBuilder tangramBuilder = new TangramBuilder
                (tangramViewHolder.tangramSpace, null, tangram, context, gridPositioner);


        tangramBuilder.buildTangram();

    }

    @Override
    public int getItemCount() {
        return tangramList.size();
    }

    public Tangram getItem(int id){
        return tangramList.get(id);
    }

    @Override
    public TangramAdapter.TangramViewHolder onCreateViewHolder(ViewGroup viewGroup, int could)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.game_tangram_view_holder, viewGroup, false);

        return new TangramAdapter.TangramViewHolder(view);
    }


    // TangramViewHolder la sous-classe du ViewHolder qui possède les widgents pour l'affichage
    public class TangramViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public AppCompatTextView tangramName;
        public RelativeLayout tangramSpace;

        public TangramViewHolder(View tangramView) {
            super(tangramView);
            this.tangramName = tangramView.findViewById(R.id.tangram_name);
            this.tangramSpace = tangramView.findViewById(R.id.tangram_space);


            tangramView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time, so it reflects where the item sits now rather
            // than where it was bound.
            if (clickListener != null) clickListener.onItemClick(view, getAdapterPosition());
        }
    }

    public void setClickListener(TangramAdapter.ItemClickListener itemClickListener){
        this.clickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }


}
