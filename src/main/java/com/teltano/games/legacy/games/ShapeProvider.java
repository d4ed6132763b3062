package com.teltano.games.legacy.games;

import com.teltano.stimart.utils.MathRandom;

/**
 * Provider de shape
 */
public class ShapeProvider {

	private int nbRounds;
	private int nbShapes;
	private int gameMode;

	/**
	 * Instancie le Provide pour le jeux.
	 *
	 * @param nbRounds le nombre de question pour le jeux
	 * @param gameMode le mode de jeux (MODE_COLOR, MODE_FORM, MODE_COLORFORM)
	 */
	public ShapeProvider(int nbRounds, int nbInitShapes, int gameMode) {
		this.nbRounds = nbRounds;
		this.nbShapes = nbInitShapes;
		this.gameMode = gameMode;
	}

	/**
	 * Données pour un jouer seul
	 *
	 * @return les questions de le jeux
	 */
	public ChallengeShape[] getChallenges() {
		int currentMode = gameMode;
		//On prepare nbRond questions
		ChallengeShape[] challengeShapes = new ChallengeShape[nbRounds];
		//Pour chaque question
		for (int i = 0; i < nbRounds; i++) {
			// In combined mode each round draws a mode from 0 to 2, so rounds may also be
			// color-only or form-only.
			if (gameMode == Shape.MODE_COLORFORM) {
				currentMode = MathRandom.chooseRandom(Shape.MODE_COLOR, Shape.MODE_COLORFORM);
			}
			//On genere les possibilitees de questions
			Shape shapes[] = Shape.generateRandomShapes(nbShapes);
			// On choisit une question parmi les possibilités
			Shape questionShape = Shape.generateQuestion(shapes, currentMode);
			//On creer notre question
			challengeShapes[i] = new ChallengeShape(questionShape, shapes, currentMode);
		}
		return challengeShapes;
	}

	/**
	 * Données pour un jouer Multijoueur. On aura besoin de avoir [nbPlayers][nbShapes]
	 *
	 * @return les questions de le jeux
	 */
	public ChallengeShape[][] getChallenges(int nbPlayers) {
		int currentMode = gameMode;
		// Row 0 holds the reference shapes; other rows are shuffled copies so every player sees
		// the same set in a different order.
		Shape[][] multiplayerShapes = new Shape[nbPlayers][nbShapes];
		//On prepare nbRond questions
		ChallengeShape[][] challengeShapes = new ChallengeShape[nbRounds][nbPlayers];
		//Pour chaque question
		for (int i = 0; i < nbRounds; i++) {
			if (gameMode == Shape.MODE_COLORFORM) {
				currentMode = MathRandom.chooseRandom(Shape.MODE_COLOR, Shape.MODE_COLORFORM);
			}
			//On genere les possibilitees de questions
			//au premier indice on a nbShapes differentes
			multiplayerShapes[0] = Shape.generateUniqueRandomShapes(nbShapes);
			//et on duplique et on melange ce tableaux ce tableaux pour les autres
			//joueurs et on ajoute seulement cela au tableau
			for (int j = 1; j < nbPlayers; j++) {
				try {
					// On failure the row keeps the previous round's shapes.
					multiplayerShapes[j] = (Shape[]) MathRandom.shuffleArray(Shape.deepCopy(multiplayerShapes[0]));
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
			// On choisit une question parmi les possibilités
			Shape questionShape = Shape.generateQuestion(multiplayerShapes[0], currentMode);
			//On creer les différentes question pour chaque joueurs
			for (int j = 0; j < nbPlayers; j++) {
				challengeShapes[i][j] = new ChallengeShape(questionShape, multiplayerShapes[j], currentMode);
			}
		}
		return challengeShapes;
	}

}
