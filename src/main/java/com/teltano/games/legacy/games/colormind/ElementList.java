package com.teltano.games.legacy.games.colormind;

import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;

public class ElementList {

    ArrayList<Element> elements;
    int nbElements;
    Context context;

    /**
     * References must contain at least nbElements views; every element starts with the same
     * colour.
     */
    public ElementList(ArrayList<ImageView> references, Color color, int nbElements, Context context) {

        this.context = context;

        // initialisation du tableau des pointeurs sur les objets à paramétrer.
        elements = new ArrayList<Element>();

        // initialisation du tableau par tous les objets de la grille
        this.nbElements = nbElements;
        for (int i = 0; i < nbElements; i++) {
            Element element = new Element(references.get(i), color);
            elements.add(element);
        }
    }


    public ElementList(ImageView[] references, Color color, int nbElements, Context context) {

        this.context = context;

        // initialisation du tableau des pointeurs sur les objets à paramétrer.
        elements = new ArrayList<Element>();

        // initialisation du tableau par tous les objets de la grille
        this.nbElements = nbElements;
        for (int i = 0; i < nbElements; i++) {
            Element element = new Element(references[i], color);
            elements.add(element);
        }
    }


    public ElementList(ArrayList<ImageView> references, ArrayList<Color> colors, int nbElements, Context context) {

        this.context = context;

        // initialisation du tableau des pointeurs sur les objets à paramétrer.
        elements = new ArrayList<Element>();

        // initialisation du tableau par tous les objets de la grille
        this.nbElements = nbElements;
        for (int i = 0; i < nbElements; i++) {
            Element element = new Element(references.get(i), colors.get(i));
            elements.add(element);
        }
    }


    /**
     * Copies the given elements but stops before the one whose position equals nbElements, so at
     * most nbElements - 1 are kept; for 5 elements and nbElements 4, three are copied and
     * nbElements ends at 3.
     */
    public ElementList(ArrayList<Element> elements, int nbElements, Context context) {

        this.context = context;
        this.elements = new ArrayList<Element>();
        this.nbElements = 0;
        for (Element element : elements) {
            this.nbElements++;
            if (this.nbElements == nbElements) {
                this.nbElements--;
                return;
            }
            this.elements.add(element);
        }
    }


    /**
     * Each colour is picked through index: with index {2, 0}, the first view gets colors[2] and
     * the second colors[0].
     */
    public ElementList(ImageView[] references, Color[] colors, int[] index, int nbElements, Context context) {

        this.context = context;

        // initialisation du tableau des pointeurs sur les objets à paramétrer.
        elements = new ArrayList<Element>();

        // initialisation du tableau par tous les objets de la grille
        this.nbElements = nbElements;
        for (int i = 0; i < nbElements; i++) {
            Element element = new Element(references[i], colors[index[i]]);
            elements.add(element);
        }
    }


    /**
     * Element-by-element comparison in order, so the same colours in another order do not match.
     */
    public boolean equals(ElementList elementList) {
        if (nbElements != elementList.nbElements)
            return false;
        for (int i = 0; i < nbElements ; i++){
            if (!elements.get(i).equals(elementList.elements.get(i)))
                return false;
        }
        return true;
    }


    public void load() {
        for (Element element : elements) {
            element.load(context);
        }
    }


    public void setVisibility(int visibility) {
        for (Element element : elements) {
            if (element.getReference() != null)
                element.getReference().setVisibility(visibility);
        }
    }

    public void generate(int nbColors, Color[] colorList) {

        System.out.println(" ======== DEBUT colorList length : " + colorList.length);
        for (int i = 0 ; i < colorList.length ; i++) {
            System.out.println(" colorList : " + i + "," + colorList[i]);
        }


        // remplissage aléatoire des pions.
        System.out.println(" ======== DEBUT nbElements : " + nbElements);

        for (int i = 0 ; i < nbElements ; i++){
            // Math.random() is below 1, so index runs from 0 to nbColors - 1 and colorList needs
            // at least nbColors entries.
            int index = (int) (Math.random() * nbColors);

            System.out.println(" nbColors, colorIndex : " + nbColors + "," + index);

            // Loading both sets the colour and redraws the image, unlike correct, which only
            // changes the colour.
            this.elements.get(i).load(colorList[index], context);
        }
        System.out.println(" ========== FIN : " + nbElements);
    }


    /**
     * Adds one random colour from the first nbColors entries of colorList and keeps nbElements in
     * step with the list size.
     */
    public void enlarge(int nbColors, ImageView imageView, Color[] colorList) {
        int index = (int) (Math.random() * nbColors);
        Color color = colorList[index];
        Element element = new Element(imageView, color);
        elements.add(element);
        nbElements++;
    }


    /**
     * Changes the colour only; the image is not reloaded until load is called.
     */
    public void correct(int i, Color color) {
        elements.get(i).color = color;
    }


    /**
     * Only the first indexMax + 1 entries of colorList are searched; an unmatched colour leaves 0
     * in the result, and with duplicates the last matching index wins.
     */
    public int[] colors(int indexMax, Color[] colorList) {
        int[] result = new int[nbElements];
        for (int i = 0 ; i < nbElements ; i++)
            for (int j = 0 ; j < indexMax+1 ; j++) {
                if (colorList[j].equals(elements.get(i).color))
                    result[i] = j;
            }

        return result;
    }
}
