package com.teltano.games.legacy.games.memory;

import android.content.Context;

import com.teltano.stimart.utils.MathRandom;

import java.util.ArrayList;
import java.util.Collections;

public abstract class CardProvider {

	/**
	 * Renvoie la liste des cartes disponibles pour le niveau donné
	 * 
	 * @throws Exception : something wrong happened
	 * 
	 */

	protected abstract ArrayList<Card> getListOfCards(int level, Context appContext) throws Exception;


	/**
	 * Renvoie des cartes list aléatoire
	 *
	 * @param context
	 *            : le context de l'appli
	 * @param level
	 *            fixé audébut du jeu
	 * @param nbCells
	 *            nombre de cases de la grille
	 * @return les cartes mélangées, ou null si pas assez de cartes
	 * @throws Exception :
	 *             something wrong happened
	 */
	public ArrayList<Card> getCards(int level, int nbCells, Context context) throws Exception {

		// The provider's own cards are never returned; each chosen picture yields two fresh cards.
		ArrayList<Card> cards = new ArrayList<>();
		ArrayList<Card> listOfCards = getListOfCards(level, context);

		// Tableau rempli avec les images qui seront utilisées
		if (listOfCards == null || listOfCards.size() < nbCells/2)
			return null;

		// Picks nbCells/2 indexes in the range 0 to size-1, one per pair.
		int[] nbRandoms = MathRandom.randomArray(0, listOfCards.size() - 1, nbCells/2); //on choisit n/2 cartes


		for (int i= 0; i < nbCells/2; i++) {

			Card tempCard = null;

			tempCard = listOfCards.get(nbRandoms[i]);

			Card one, two;
			// Both cards of a pair get the loop index as cardId, so ids run 0 to nbCells/2-1 and
			// are unique per pair whatever the provider set.
			one = new Card(tempCard.getImage(),tempCard.getImageId(),i);
			two = new Card(tempCard.getImage(),tempCard.getImageId(),i);

			cards.add(one);
			cards.add(two);
		}
		// Shuffling after dealing keeps pairs apart in the final order.
		Collections.shuffle(cards);
		return cards;
	}

	/**
	 * Creates a provider by reflection from a class name, so the class needs a public no-argument
	 * constructor; a wrong name throws.
	 */
	public static CardProvider getCardProvider(String classPath) throws Exception {
		return (CardProvider) Class.forName(classPath).newInstance();
	}
}
