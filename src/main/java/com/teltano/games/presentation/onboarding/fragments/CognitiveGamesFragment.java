package com.teltano.games.presentation.onboarding.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.presentation.onboarding.base.BaseOnboardingFragment;
import com.teltano.games.presentation.onboarding.viewmodel.OnboardingViewModel;
import com.teltano.games.utils.ScreenOrientation;
import com.teltano.games.utils.ViewsAnimator;
import com.brimevel.utils.StimartTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Onboarding page that shows five random game icons, each framed with its game's color, and
 * animates them.
 */
public class CognitiveGamesFragment extends BaseOnboardingFragment {

    private static final String TAG = "CognitiveGamesFragment";

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        StimartTextView textView = view.findViewById(R.id.onboarding_desc);

        textView.setText(getString(R.string.onboarding_games));

        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(@NonNull View view) {

                // Récupérer le ViewGroup parent
                ViewGroup viewGroup = view.findViewById(R.id.viewAnim);

                // Clears the container each time the view is attached so the icons are not added
                // twice.
                viewGroup.removeAllViews();

                List<Pair<Integer, Integer>> intList  = getAllId(getContext());

                List<View> views = displayInFragment(view, intList);

                int rotation = ((WindowManager) requireContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

                new ViewsAnimator(
                        viewGroup, //ViewAnim
                        views, // iconList
                        1000,
                        ViewsAnimator.CoordType.GAMES,
                        ScreenOrientation.values()[(rotation < 3) ? rotation : 1],
                        requireContext()
                );

            }

            @Override
            public void onViewDetachedFromWindow(@NonNull View v) {
                Log.e(TAG,"onViewDetachedFromWindow");
            }
        });

    }

    private List<View> displayInFragment(View view, List<Pair<Integer, Integer>> list) {

        // liste des vues qui contiennent les icones
        List<View> views = new ArrayList<>();

        // Récupérer la ViewAnim mère tous les enfants affichés
        ViewGroup viewGroup = view.findViewById(R.id.viewAnim);

        for (Pair<Integer, Integer> idsIcons : list) {
            // Ajoute une nouvelle vue à Viewgroup à chaque itération dans une CardView
            LayoutInflater layoutInflater = LayoutInflater.from(requireContext());
            // The card background is replaced, then the foreground stroke is recolored only if
            // that foreground is a GradientDrawable.
            CardView itemLayout = (CardView) layoutInflater.inflate(R.layout.game_icon_card, viewGroup, false);

            itemLayout.setBackgroundResource(R.drawable.game_icon_card_border);

            Drawable drawable = itemLayout.getForeground();
            if (drawable instanceof GradientDrawable) {
                GradientDrawable gradientDrawable = (GradientDrawable) drawable.mutate();
                gradientDrawable.setStroke(8, getResources().getColor(idsIcons.second)); // Modifier la largeur et la couleur de la bordure
            }

            // récup et ajout de l'image de l'icone du jeu
            ImageView imageView = itemLayout.findViewById(R.id.game_icon);
            imageView.setImageResource(idsIcons.first);

            viewGroup.addView(itemLayout);

            // rajoute la vue dans la liste des cartes cognitives
            views.add(itemLayout);
        }

        return views;
    }

    /**
     * Picks five distinct game icons at random. Games with no icon_<name> drawable and LOST_POEM
     * are skipped.
     */
    private List<Pair<Integer, Integer>> getAllId(Context context) {

        String[] gameTypes = getResources().getStringArray(R.array.visible_game_list);
        List<Pair<Integer, Integer>> allIds = new ArrayList<>(); // liste des Ids d'icones à afficher
        Random random = new Random();

        int nTypeGame = gameTypes.length; // nombre de jeu du fichier dont on récupére la taille

        // Loops until five icons are found, so the array needs at least five usable games or this
        // loop never ends.
        while (allIds.size() < 5) {
            // Choisissez un nom de jeu aléatoire dans la liste
            String gameType = gameTypes[random.nextInt(nTypeGame)];

            int iconId = getResources().getIdentifier("icon_" + gameType.toLowerCase(), "drawable", context.getPackageName());

            // vérifier si l'id n'existe pas déjà dans allIds && si iconId n'est pas égal à zéro && si pas jeu Poemes
            if (!containsGameIcon(allIds, iconId) && iconId != 0 && !gameType.equals("LOST_POEM")) {
                // ajout à la liste d'id la paire d'id de l'icone et la couleur du jeu
                Pair<Integer, Integer> idPair = new Pair<>(iconId, Game.getGameByMnemo(gameType).colorGameBackgroundId);
                allIds.add(idPair);
            }
        }

        return allIds;
    }

    private boolean containsGameIcon(List<Pair<Integer, Integer>> list, int targetId) {
        for (Pair<Integer, Integer> pair : list) {
            // Pair fields are Integer, so == compares to the int after unboxing, not by reference.
            if (pair.first == targetId) {
                return true;
            }
        }
        return false;
    }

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
        return R.layout.cognitive_games_fragment;
    }
}
