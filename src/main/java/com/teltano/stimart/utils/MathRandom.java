/*
 * All methods share one Random. Most build a shuffled list of the whole range with shuffledRange
 * and take its first elements, so their cost grows with the size of the range, not with n.
 * chooseRandom and chooseRandomN draw with replacement; the others draw without it, apart from
 * randomArray, which reshuffles once the range is used up.
 */
package com.teltano.stimart.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Random helpers of the games. Every range is inclusive: [min, max] holds max - min + 1 values,
 * so chooseRandom(0, array.length - 1) is a valid index of array.
 */
public class MathRandom {

    /**
     * Unseeded, so results differ from run to run and cannot be replayed.
     */
    private static final Random random = new Random();

    /**
     * A value between min and max, both included (min when max is not above min).
     */
    public static int chooseRandom(int min, int max) {
        if (max <= min) {
            return min;
        }
        // nextInt(k) gives 0..k-1, so adding min gives min..max; e.g. min 3, max 5: nextInt(3)
        // gives 0..2, result 3..5.
        return min + random.nextInt(max - min + 1);
    }

    /**
     * n values between min and max, each drawn on its own, so values may repeat.
     */
    public static int[] chooseRandomN(int min, int max, int n) {
        // A negative n makes the array creation throw NegativeArraySizeException.
        int[] result = new int[n];
        for (int i = 0; i < n; i++) {
            result[i] = chooseRandom(min, max);
        }
        return result;
    }

    /**
     * n distinct values between min and max, in random order; when the range holds fewer than n
     * values, all of them (max - min + 1 values).
     */
    public static int[] chooseUniqueRandomArray(int min, int max, int n) {
        List<Integer> values = shuffledRange(min, max);
        // Example: min 1, max 3, n 5 gives three values, a shuffle of 1, 2, 3.
        int size = Math.min(n, values.size());
        int[] result = new int[size];
        for (int i = 0; i < size; i++) {
            result[i] = values.get(i);
        }
        return result;
    }

    /**
     * n values between min and max in random order, distinct as long as the range holds at least
     * n values; beyond that the range is drawn again in a new order, so values then repeat.
     * randomArray(0, k - 1, k) is a permutation of 0..k-1.
     */
    public static int[] randomArray(int min, int max, int n) {
        int[] result = new int[n];
        List<Integer> values = null;
        int position = 0;
        for (int i = 0; i < n; i++) {
            // A new shuffle starts when the previous one is used up; e.g. range 0..2 with n 5
            // gives a permutation of 0..2, then two values of a fresh one. With max below min the
            // list is empty and get throws for any n above 0.
            if (values == null || position == values.size()) {
                values = shuffledRange(min, max);
                position = 0;
            }
            result[i] = values.get(position);
            position++;
        }
        return result;
    }

    /**
     * n distinct values between min and max, other than drop, in random order; null when the
     * range does not hold n such values.
     */
    public static int[] randomArrayWithDrop(int min, int max, int n, int drop) {
        List<Integer> values = shuffledRange(min, max);
        // Integer.valueOf makes this remove the value drop, not the element at index drop; a drop
        // outside the range removes nothing.
        values.remove(Integer.valueOf(drop));
        // Example: range 0..4 without 2 leaves four values, so n 5 returns null.
        if (values.size() < n) {
            return null;
        }
        int[] result = new int[n];
        for (int i = 0; i < n; i++) {
            result[i] = values.get(i);
        }
        return result;
    }

    /**
     * count distinct values between 0 and maxIndex (all of them when count is larger).
     */
    public static Set<Integer> pickRandom(int count, int maxIndex) {
        List<Integer> values = shuffledRange(0, maxIndex);
        // LinkedHashSet keeps the shuffled order of the values taken.
        Set<Integer> result = new LinkedHashSet<>();
        for (int i = 0; i < count && i < values.size(); i++) {
            result.add(values.get(i));
        }
        return result;
    }

    /**
     * Shuffles the array in place and returns it.
     */
    public static int[] shuffleArray(int[] array) {
        // Each position from the end swaps with a random one at or before it, which gives every
        // order the same chance.
        for (int i = array.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int tmp = array[i];
            array[i] = array[j];
            array[j] = tmp;
        }
        return array;
    }

    /**
     * Shuffles the array in place and returns it.
     */
    public static <T> T[] shuffleArray(T[] array) {
        // Same shuffle for object arrays; null elements move like any other.
        for (int i = array.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            T tmp = array[i];
            array[i] = array[j];
            array[j] = tmp;
        }
        return array;
    }

    // values min..max in random order (empty when max < min)
    private static List<Integer> shuffledRange(int min, int max) {
        List<Integer> values = new ArrayList<>();
        for (int value = min; value <= max; value++) {
            values.add(value);
        }
        // Shuffled with the shared Random, so all draws come from one sequence.
        Collections.shuffle(values, random);
        return values;
    }
}
