package com.teltano.games.legacy.games.popballoon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * One balloon: its image view, the file name of its colour used for matching, and whether it has
 * been popped.
 */
public class Element
{
    private ImageView image;
    private String fileName;
    private boolean popped = false;

    private Element(Drawable bg, String fileName, Context context)
    {
        image = new ImageView(context);
        image.setBackground(bg);
        this.fileName = fileName;
    }

    /**
     * renvoie un ArrayList d'éléments dans lequel il y a un nombre variable
     *  (si le nombre de couleur est inférieur au nombre d'élément).
     *  Le nombre de couleur est variable.
     * @param nbOfColors le nombre de couleur à disposition pour remplir l'arraylist (peut être 1)
     * @param numberOfElements le nombre d'élément à renvoyer
     * @param fileNames un tableau de strings vers les images de chaque couleur
     * @param bgs un tableau de drawable de chaque couleur
     * @param background le background auquel on ajoutera les images
     * @param targetColor l'index de la couleur cible
     */
    public static ArrayList<Element> createElementsNbColors(int nbOfColors, int numberOfElements, String[] fileNames, Drawable[] bgs, RelativeLayout background, Context context, int targetColor)
    {
        ArrayList<Element> elements = new ArrayList<>();

        int nbOfTargets;

        // With one colour every element is a target; otherwise the level-based minimum from
        // resources is used.
        if(nbOfColors == 1) {
            nbOfTargets = numberOfElements;
        } else {
            // Game.currentGame.level is 1-based here; if this minimum exceeds numberOfElements,
            // only targets are created and the second loop does nothing.
            nbOfTargets = context.getResources().getIntArray(R.array.popballoon_min_number_elements_to_pop)[(Game.currentGame.level - 1)];
        }

        for(int i = 0; i < nbOfTargets; i++)
        {
            createElement(targetColor, fileNames, bgs, background, context, elements);
        }
        for(int i = nbOfTargets; i < numberOfElements; i++)
        {
            // Fillers may still be the target colour, so the target count is a minimum, not exact.
            int choice = getRandomElementNum(nbOfColors, targetColor);
            createElement(choice, fileNames, bgs, background, context, elements);
        }

        // Targets are created first, so shuffling stops them all appearing at the front of the
        // list.
        Collections.shuffle(elements);
        return elements;
    }

    /**
     * Crée un élément de la couleur i, l'ajoute à la liste elements et au background.
     */
    private static void createElement(int i, String[] fileNames, Drawable[] bgs, RelativeLayout background, Context context, ArrayList<Element> elements)
    {
        // i must be a valid index in both arrays; each image starts invisible and is already
        // attached to the background.
        Element element = new Element(bgs[i], fileNames[i], context);
        elements.add(element);
        background.addView(element.image);
        element.image.setVisibility(View.INVISIBLE);
    }

    /**
     * Renvoie la taille des ballons
     */
    private static RelativeLayout.LayoutParams getElementParams(Context context, boolean signsGame)
    {
        RelativeLayout.LayoutParams params;
        // A true flag gives a 100 by 200 dp box; the fallback for both branches is 200 by 160 px.
        if(signsGame)
        {
            try
            {
                params = new RelativeLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.dp100), (int) context.getResources().getDimension(R.dimen.dp200));
            }
            catch (Exception e)
            {
                params = new RelativeLayout.LayoutParams(200, 160);
            }
        }
        else
        {
            try
            {
                params = new RelativeLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.dp200), (int) context.getResources().getDimension(R.dimen.dp160));
            }
            catch (Exception e)
            {
                params = new RelativeLayout.LayoutParams(200, 160);
            }
        }
        return params;
    }

    /**
     * Renvoie la position du ballon
     */
    private static RelativeLayout.LayoutParams setParamsMarginAndRules(Context context, int direction, RelativeLayout.LayoutParams params)
    {
        Random random = new Random();
        int constraint1;
        int constraint2;
        try
        {
            // Vertical movers get a random left margin and horizontal movers a random top margin;
            // the balloon starts at the edge opposite its travel.
            if (direction == AnimatorMaker.goDown || direction == AnimatorMaker.goUp)
            // Mouvement du ballon de bas en haut ou de haut en bas
            {
                constraint1 = (int) context.getResources().getDimension(R.dimen.dp850); // Étendue de la marge aléatoire
                constraint2 = (int) context.getResources().getDimension(R.dimen.dp100); // Marge minimale

                // Example with the fallback values: margin is 100 to 649 px.
                params.setMargins(random.nextInt(constraint1) + constraint2, 0, 0, 0);

                if (direction == AnimatorMaker.goUp)
                {
                    // Up movers start at the bottom edge; down movers keep the default top
                    // alignment.
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
            }
            else
            // Mouvement du ballon vers la droite ou la gauche
            {
                constraint1 = (int) context.getResources().getDimension(R.dimen.dp550); // Étendue de la marge aléatoire
                constraint2 = (int) context.getResources().getDimension(R.dimen.dp50);  // Marge minimale

                params.setMargins(0, random.nextInt(constraint1) + constraint2, 0, 0);

                if (direction == AnimatorMaker.goLeft)
                {
                    // Left movers start at the right edge; right movers keep the default left
                    // alignment.
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
            }
        }
        catch (Exception e)
        // Valeurs par défaut si les dimensions ne sont pas disponibles
        {
            if (direction == AnimatorMaker.goDown || direction == AnimatorMaker.goUp)
            // Mouvement du ballon de bas en haut ou de haut en bas
            {
                constraint1 = 550; // Étendue de la marge aléatoire
                constraint2 = 100; // Marge minimale

                params.setMargins(random.nextInt(constraint1) + constraint2, 0, 0, 0);

                if (direction == AnimatorMaker.goUp)
                {
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
            }

            else
            // Mouvement du ballon vers la droite ou la gauche
            {
                constraint1 = 260; // Étendue de la marge aléatoire
                constraint2 = 50;  // Marge minimale

                params.setMargins(0, random.nextInt(constraint1) + constraint2, 0, 0);

                if (direction == AnimatorMaker.goLeft)
                {
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
            }
        }
        return params;
    }

    /**
     * Fait le placement des ballons
     */
    public static RelativeLayout.LayoutParams setParams(Context context, boolean normal, int direction)
    {
        return setParamsMarginAndRules(context, direction, getElementParams(context, normal));
    }

    /**
     * Commence par créer un nombre aléatoire qui donnera approximativement une chance sur nbOfColors
     * de tomber sur 0. Si c'est 0, on renvoie la couleur cible, sinon on fait un nouveau choix
     * parmi les nbOfColors - 1 premières couleurs
     * @param nbOfColors le nombre de couleur parmi lequel choisir
     * @return l'index d'un ballon qui pourra être utilisé
     */
    private static int getRandomElementNum(int nbOfColors, int target)
    {
        int choice;
        Random random = new Random();
        int newChoice = random.nextInt(nbOfColors);
        random = new Random();
        // With nbOfColors of 1 the bound is 0 and nextInt throws; createElementsNbColors never
        // calls this then, since all elements are targets.
        choice = random.nextInt(nbOfColors - 1);
        // About (n-1)/n of the time the pick comes from the first n-1 colours, which can still
        // include the target.
        if(newChoice != 0)
        {
            return choice;
        }
        return target;
    }

    public boolean isEqual(String fileName)
    {
        // Matches by image file name, so two elements of the same colour compare equal.
        return fileName.equals(this.fileName);
    }

    public String getFileName()
    {
        return fileName;
    }

    public ImageView getImage()
    {
        return image;
    }

    public boolean isPopped()
    {
        return popped;
    }

    public void setImage(ImageView image)
    {
        this.image = image;
    }

    public void setPopped(boolean popped)
    {
        this.popped = popped;
    }
}
