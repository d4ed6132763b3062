package com.teltano.games.legacy.games.calculus.models;

import android.util.Log;

import com.teltano.games.legacy.games.ChallengeQuestion;

import java.lang.reflect.Array;
import java.util.Hashtable;

/**
 * Génère les calculs : niveaux 1 et 2 en addition et soustraction,
 * niveaux supérieurs avec aussi multiplication et division
 */
public class ChallengeProvider implements com.teltano.games.legacy.games.ChallengeProvider {

  // Si niveau faible, les signes + et - sinon multiplications et divisions
  static char[] simpleOperators = new char[]{'+', '-'};
  /**
   * Levels 1 and 2 pick from simpleOperators only; higher levels pick from all four.
   */
  static char[] allOperators = new char[]{'+', '-', 'x', ':'};

  // Valeur minimale des nombres générés, par opérateur
  static Hashtable<Character, Integer> minByOperator;

  static {
    minByOperator = new Hashtable<>();
    minByOperator.put('+', 4);
    minByOperator.put('-', 4);
    minByOperator.put('x', 2);
    minByOperator.put(':', 2);
  }

  @Override
  public ChallengeQuestion[] getChallenges(int level, int numberOfChallenges, boolean isDifficult) {
    ChallengeQuestion[] challenges = new ChallengeQuestion[numberOfChallenges];
    ChallengeQuestion currentChallenge;
    char currentOperator;

    for (int i = 0; i < numberOfChallenges; i++) {
      currentOperator = getOperator(level, isDifficult);
      // The operator stays fixed while retrying, so only the numbers change until the question
      // text is new.
      do {
        currentChallenge = generateChallenge(currentOperator, level, isDifficult);
      } while (isSameChallenge(challenges, currentChallenge));  // Regenerate if already present
      challenges[i] = currentChallenge;
    }

    // randomize answers place
    return ChallengeQuestion.randomizeAnswers(challenges);
  }

  protected char getOperator(int level, boolean isDifficult) {
    char[] operators = (level == 1 || level == 2) ? simpleOperators : allOperators;
    return operators[(int) (Math.random() * operators.length)];
  }

  protected ChallengeQuestion generateChallenge(char operator, int level, boolean isDifficult) {
    int num1, num2, answer;

    // One min value by operator
    int minValue = minByOperator.get(operator);

    num1 = generateNumberForLevel(level, isDifficult, minValue);
    if (operator == '+') {
      num2 = generateNumberForLevel(level, isDifficult, minValue);
      answer = num1 + num2;
    } else if (operator == 'x') {
      // Second factor uses level 1 whatever the level, e.g. 2 to 6 when not difficult.
      num2 = generateNumberForLevel(1, isDifficult, minValue);    // In this way, the answer is low
      answer = num1 * num2;
    } else if (operator == '-') {
      // Pour éviter les réponses négatives, on échange les termes suivant leur valeur
      num2 = generateNumberForLevel(level, isDifficult, minValue);
      if (num1 < num2) {
        int temp = num1;
        num1 = num2;
        num2 = temp;
      }
      // Keeps the answer at least minValue, e.g. 9 - 8 becomes 19 - 8 = 11.
      if (num1 - num2 < minValue) {
        num1 += 10; // If the difference is too small, the first term is raised
      }
      answer = num1 - num2;
    } else {   // Division
      int max = isDifficult ? 8 : 4;

      // for ":", we generate the divisor and multiply it by a random factor
      // to have a dividend
      num2 = generateNumberForLevel(level, isDifficult, minValue);
      // The factor ranges 2 to max + 1, so the division is always exact, e.g. 5 x 3 = 15 gives 15
      // : 5 = 3.
      num1 = num2 * (int) (Math.random() * max + 2);
      answer = num1 / num2;
    }

    String question = num1 + " " + operator + " " + num2 + " = ?";

    // Options index 0 holds the correct answer until randomizeAnswers shuffles them.
    return new ChallengeQuestion(question, setOptionsForChallenge(answer), 0);    // By default, the good answer is set to the first element
  }

  protected int generateNumberForLevel(int level, boolean isDifficult, int minValue) {

    Log.d("value level ", level + "test : " + (isDifficult ? "true" : "false") + "min value : " + minValue);

    double value;

    // Level 1 with min 4 gives 5 to 9; difficult level 1 gives 15 to 39.
    if (!isDifficult) {
      // Valeur dans l'intervalle [minValue + 5 * level - 4 ; minValue + 5 * level + 1[
      value = (minValue) + (Math.random() * 5 + 5 * level - 4);
    } else {
      value = (minValue) + (Math.random() * 25 + 25 * level - 14);
    }

    return (int) value;
  }

  protected String[] setOptionsForChallenge(int correctAnswer) {
    String[] answers = new String[ChallengeQuestion.NB_OPTIONS];
    int[] values = new int[ChallengeQuestion.NB_OPTIONS];
    values[0] = correctAnswer;

    // i advances only when a value is accepted, so the loop retries until every option is filled.
    for (int i = 1; i < ChallengeQuestion.NB_OPTIONS; ) {
      // Écart aléatoire : petit écart autour de la réponse ou de plus ou moins 10
      int step = 0;
      int randomTypeOfStep = (int) (Math.random() * 2);
      int randomStepNum = (int) (Math.random() * 3);

      if (randomTypeOfStep == 0) {
        if (randomStepNum == 0) step = -1 - i;
        else if (randomStepNum == 1) step = i;
        else step = 2 * i - 1;
      } else if (randomTypeOfStep == 1) {
        // randomStepNum 2 leaves step at 0, so that draw is skipped.
        if (randomStepNum == 0) step = 10;
        else if (randomStepNum == 1) step = -10;
      }

      if (step != 0) {
        int wrongAnswer = correctAnswer + step;

        // Ensure wrong values is positive and not already inserted
        if (wrongAnswer > 0) {
          boolean alreadyGenerated = false;
          for (int j = 1; j < i; j++) {
            if (values[j] == wrongAnswer) {
              alreadyGenerated = true;
              break;
            }
          }
          if (!alreadyGenerated) {
            values[i] = wrongAnswer;
            i++;    // Increment this index at the end and only in this case
          }
        }
      }
    }

    for (int i = 0; i < ChallengeQuestion.NB_OPTIONS; i++) {
      answers[i] = String.valueOf(values[i]);
    }

    return answers;
  }

  protected boolean isSameChallenge(ChallengeQuestion[] _allChallenges, ChallengeQuestion newChallenge) {
    if (_allChallenges == null
        || newChallenge == null) {
      return false;
    }

    // Null slots are skipped because the array fills as the loop goes.
    for (ChallengeQuestion cha : _allChallenges) {
      if (cha != null && newChallenge.getQuestion().equals(cha.getQuestion())) {
        return true;
      }
    }
    return false;
  }

  public String[][] listTwoOperators(int nbElem) {
    String[] operators = new String[]{"+", "-", "x", ":"};
    // Each row holds two operators chosen independently, so both can be the same.
    String[][] stringOperators = (String[][]) Array.newInstance(String.class, nbElem, 2);
    for (int i = 0; i < nbElem; i++) {
      int rand = (int) (Math.random() * operators.length);
      stringOperators[i][0] = operators[rand];
      rand = (int) (Math.random() * operators.length);
      stringOperators[i][1] = operators[rand];
    }
    return stringOperators;
  }
}
