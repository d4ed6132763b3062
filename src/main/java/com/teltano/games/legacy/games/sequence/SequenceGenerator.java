/*
 * Builds a random list of alphabet indices in which three to six runs of consecutive values, each
 * lengthOfSingleSequence long and ascending, descending or either, are separated by one to three
 * filler entries, with no two neighbours outside a run differing by exactly one.
 * generateAndInitSequence must run once before any query: it creates the SequenceSeries objects,
 * then placeSeriesInSequenceWithFillers writes fillers and series values into currentSequence and
 * records each series' positions. The caller then moves currentEntryIndex forward with
 * goToNextSequenceEntry or skipCurrentSeriesAndGoToNextSequenceEntry. For the entry under the
 * cursor, it can ask whether that entry ends or sits inside a series and how it and its
 * predecessors read in the chosen alphabet.
 */
package com.teltano.games.legacy.games.sequence;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Random;

public class SequenceGenerator {
    /**
     * Both alphabets have 26 entries, and sequence values are indices into whichever one is used,
     * so index 25 is shown as "Z" or "25".
     */
    private static final String[] LETTERS_ALPHABET = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private static final String[] NUMBERS_ALPHABET = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25"};

    private static final int RANGE_FOR_SERIES_PLACEMENT = 4; // number of filler entries before each series is drawn between 1 and RANGE_FOR_SERIES_PLACEMENT - 1
    /**
     * Both bounds are inclusive.
     */
    private static final int MIN_NUMBER_OF_SERIES = 3;
    private static final int MAX_NUMBER_OF_SERIES = 6;

    enum SeriesOrder {
        ONLY_ASCENDING,
        ONLY_DESCENDING,
        ASCENDING_AND_DESCENDING_MIXED
    }

    /**
     * One run of consecutive alphabet indices together with the sequence positions it occupies;
     * the positions stay empty until setPositions runs during placement.
     */
    private static class SequenceSeries {
        private int length;
        private boolean isAscending;
        private ArrayList<Integer> values;
        private ArrayList<Integer> positionsInSequence;


        private SequenceSeries(int length, boolean isAscending, int startValue) {
            this.length = length;
            this.isAscending = isAscending;
            values = new ArrayList<>();
            positionsInSequence = new ArrayList<>();
            setValues(startValue);
        }


        /**
         * Fills length consecutive indices from startValue upward or downward, e.g. start 5,
         * length 3, descending gives 5, 4, 3.
         */
        private void setValues(int startValue) {
            int valueToAdd;
            for (int i = 0; i < length; i++) {
                valueToAdd = isAscending ? startValue + i : startValue - i;
                values.add(valueToAdd);
            }
        }

        public int getFirstValue() {
            // An empty value list, which a length of 0 would give, yields 0.
            return values == null || values.isEmpty() ? 0 : values.get(0);
        }

        /**
         * A series occupies consecutive positions, e.g. start 6 with length 3 gives 6, 7, 8.
         */
        public void setPositions(int startingPosition) {
            for (int i = 0; i < length; i++) {
                positionsInSequence.add(startingPosition + i);
            }
        }

        public boolean positionIsPartOfSeries(int position) {
            boolean result = false;
            for (int i = 0; i < positionsInSequence.size(); i ++) {
                if(position == positionsInSequence.get(i)) {
                    result = true;
                } else {
                    result = false;
                }
                if(result) {
                    break;
                }
            }
            return result;
        }

        public boolean positionIsLastPartOfSeries(int position) {
            // Requires setPositions to have run; on an empty position list, get throws
            // IndexOutOfBoundsException.
            int lastPos = positionsInSequence.get(positionsInSequence.size() - 1);
            return position == lastPos;
        }

        public boolean positionIsPartOfSeriesButNotFirstOrLastPosition(int position) {
            int lengthOfSeriesPositions = positionsInSequence.size();
            boolean result = false;
            // Only series longer than two have interior entries: for length 3 only the middle
            // position qualifies, and for length 2 the result is always false.
            if(lengthOfSeriesPositions > 2) {
                for (int i = 1; i < positionsInSequence.size() - 1; i++) {
                    if (position == positionsInSequence.get(i)) {
                        result = true;
                    } else {
                        result = false;
                    }
                    if (result) {
                        break;
                    }
                }
            }
            return result;
        }

        public ArrayList<Integer> getValues() {
            return values;
        }
    }

    private ArrayList<SequenceSeries> allSeriesInTheSequence;
    private final Random random = new Random();
    private String[] usedAlphabet;

    private int lengthOfSingleSequence;
    private SeriesOrder usedSeriesOrder;

    /**
     * Alphabet indices of all fillers and series entries in display order; null until
     * generateAndInitSequence runs.
     */
    private ArrayList<Integer> currentSequence;
    /**
     * Cursor into currentSequence; it may move past the end, which isSequenceEnd reports.
     */
    private int currentEntryIndex;
    private int numberOfSeriesInSequence;
    private int gameTypeIndex;

    private String tag = "SequenceGenerator";

    public SequenceGenerator(int gameTypeIndex, int shuffleModeIndex, int lengthOfSingleSequence) {
        currentEntryIndex = 0;
        allSeriesInTheSequence = new ArrayList<>();
        usedAlphabet = (gameTypeIndex == 0) ? NUMBERS_ALPHABET : LETTERS_ALPHABET;
        usedSeriesOrder = convertOrderIndexToOrderType(shuffleModeIndex);
        this.lengthOfSingleSequence = lengthOfSingleSequence;
        this.gameTypeIndex = gameTypeIndex;

    }

    private SeriesOrder convertOrderIndexToOrderType(int orderIndex) {
        // Index 1 means descending only, 2 means mixed, and any other value falls back to
        // ascending only.
        SeriesOrder orderType = SeriesOrder.ONLY_ASCENDING;
        if (orderIndex == 1) {
            orderType = SeriesOrder.ONLY_DESCENDING;
        } else if (orderIndex == 2) {
            orderType = SeriesOrder.ASCENDING_AND_DESCENDING_MIXED;
        }
        return orderType;
    }

    public void generateAndInitSequence() {
        // All series are created before placement, so every series exists before any position is
        // assigned.
        numberOfSeriesInSequence = getTotalNumberOfSeries();
        for (int i = 0; i < numberOfSeriesInSequence; i++) {
            createSeriesForSequence();
        }
        placeSeriesInSequenceWithFillers();
    }

    private void createSeriesForSequence() {
        boolean isAscending = true;
        if (usedSeriesOrder == SeriesOrder.ONLY_DESCENDING) {
            isAscending = false;
        } else if (usedSeriesOrder == SeriesOrder.ASCENDING_AND_DESCENDING_MIXED) {
            // In mixed mode each series picks its direction independently.
            isAscending = random.nextBoolean();
        }
        int startIndexOfNewSeries = random.nextInt(usedAlphabet.length);

        int lastRelevantIndex;
        if(isAscending) {
            // A start is accepted only when start + length is at most 25, the last index, so with
            // length 3 an ascending series starts at 22 at most and ends at 24; with a length
            // above 25 no start passes and the loop does not end.
            lastRelevantIndex = startIndexOfNewSeries + lengthOfSingleSequence;
            while (lastRelevantIndex > usedAlphabet.length - 1) { // Prevent IndexOutOfBounds Exception
                startIndexOfNewSeries = random.nextInt(usedAlphabet.length);
                lastRelevantIndex = startIndexOfNewSeries + lengthOfSingleSequence;
            }
        } else {
            // Needs start - length >= 0, so with length 3 a descending series starts at 3 or above
            // and its last value is at least 1.
            lastRelevantIndex = startIndexOfNewSeries - lengthOfSingleSequence;
            while (lastRelevantIndex < 0) {
                startIndexOfNewSeries = random.nextInt(usedAlphabet.length);
                lastRelevantIndex = startIndexOfNewSeries - lengthOfSingleSequence;
            }
        }

        allSeriesInTheSequence.add(
                new SequenceSeries(lengthOfSingleSequence, isAscending, startIndexOfNewSeries)
        );
    }

    private int getTotalNumberOfSeries() {
        // nextInt(4) + 3 gives 3 to 6 series, each count equally likely.
        return random.nextInt(MAX_NUMBER_OF_SERIES - MIN_NUMBER_OF_SERIES + 1) + MIN_NUMBER_OF_SERIES;
    }


    private void placeSeriesInSequenceWithFillers() {
        ArrayList<Integer> fullSequence = new ArrayList<>();
        int numberOfSequenceEntriesUntilNextValidEntry;
        int sequenceEntryPositionIndexToSetForNextSeries;
        int firstValueOfNextSeries;

        for (SequenceSeries series : allSeriesInTheSequence) {
            numberOfSequenceEntriesUntilNextValidEntry = random.nextInt(RANGE_FOR_SERIES_PLACEMENT);
            while (numberOfSequenceEntriesUntilNextValidEntry == 0) { // Each series must be preceded by at least one filler entry
                numberOfSequenceEntriesUntilNextValidEntry = random.nextInt(RANGE_FOR_SERIES_PLACEMENT);
            }
            // Target position of the series' first entry, e.g. with 5 entries so far and a gap of
            // 1, a filler takes position 5 and the series starts at 6.
            sequenceEntryPositionIndexToSetForNextSeries = fullSequence.size() + numberOfSequenceEntriesUntilNextValidEntry;

            // Adds fillers up to the target, then places the series and breaks; e.g. 3 series of
            // length 3 with gaps 2, 1, 3 sit at 2-4, 6-8 and 12-14 in a 15-entry sequence.
            for (int sequencePositionIndex = fullSequence.size(); sequencePositionIndex <= sequenceEntryPositionIndexToSetForNextSeries; sequencePositionIndex++) {

                if(!(sequencePositionIndex < sequenceEntryPositionIndexToSetForNextSeries)) {
                    // Place first entry of the next serie so that it doesn't create a valid pair with the last entry
                    firstValueOfNextSeries = series.getFirstValue();
                    // The list is never empty here, because the gap always adds at least one
                    // filler first.
                    if (fullSequence.size() == 1) {
                        // the last value (which is the only in this case) must not form a pair with the first value of the next series. Place the last value appropriately
                        int valueToFit = fullSequence.get(0);
                        while (isPredecessorOrSuccessor(valueToFit, firstValueOfNextSeries)) {
                            valueToFit = random.nextInt(usedAlphabet.length);
                        }
                        fullSequence.set(0, valueToFit);
                    } else if (fullSequence.size() > 1) {
                        // Here, the last value must not form a pair with the first value of the next series, nor with the second-to-last value. Place the last value appropriately
                        int valueToFit = fullSequence.get(fullSequence.size() - 1);
                        int secondToLastValueToFit = fullSequence.get(fullSequence.size() - 2);
                        while (isPredecessorOrSuccessor(valueToFit, firstValueOfNextSeries) || isPredecessorOrSuccessor(secondToLastValueToFit, valueToFit)) {
                            valueToFit = random.nextInt(usedAlphabet.length);
                        }
                        fullSequence.set(fullSequence.size() - 1, valueToFit);
                    }
                    // The size before appending is the series' first position, which setPositions
                    // records.
                    int firstPositionOfThisSeriesInSeq = fullSequence.size();
                    for (Integer entry : series.getValues()) {
                        fullSequence.add(entry);
                    }
                    series.setPositions(firstPositionOfThisSeriesInSeq);
                    // Stops the loop once the series is placed; the next series' fillers start
                    // right after its last entry.
                    break;
                }
                // else, this next entry is not a serie but a placeholder. Choose a value that does not form a pair with the one before
                int newEntry;
                do { // draw again until the new entry does not form a pair with its predecessor
                    newEntry = random.nextInt(usedAlphabet.length);
                } while (isPredecessorOrSuccessor(fullSequence, newEntry));
                fullSequence.add(newEntry);
            }
        }

        // The copy becomes the playable sequence; it has no trailing fillers, so it ends with the
        // last entry of the last series.
        currentSequence = new ArrayList<>(fullSequence);
    }

    /**
     * Compares value only with the last list element; a null or empty list has no predecessor, so
     * the first filler is accepted as drawn.
     */
    private static boolean isPredecessorOrSuccessor(ArrayList<Integer> sortedList, int value) {
        boolean result = false;
        if (sortedList != null && !sortedList.isEmpty()) {
            int valueInNumbers = sortedList.get(sortedList.size() - 1);
            result = (value + 1 == valueInNumbers) || (value - 1 == valueInNumbers);
        }
        return result;
    }

    private static boolean isPredecessorOrSuccessor(int firstValue, int secondValue) {
        // True for values exactly one apart in either direction; equal values do not count, so a
        // filler may repeat its neighbour.
        return (secondValue + 1 == firstValue) || (secondValue - 1 == firstValue);
    }

    /**
     * Moves the cursor past the series containing it, e.g. index 7 in a series at 6-8 becomes 9;
     * if no series contains the cursor, it stays put.
     */
    public void skipCurrentSeriesAndGoToNextSequenceEntry() {
        SequenceSeries currentSeries = null;
        for (SequenceSeries series : allSeriesInTheSequence) {
            if (series.positionIsPartOfSeries(currentEntryIndex)) {
                currentSeries = series;
                break;
            }
        }
        if (currentSeries != null) {
            while (currentSeries.positionIsPartOfSeries(currentEntryIndex)) {
                currentEntryIndex++;
            }
        }
    }

    public boolean isSequenceEnd() {
        return currentEntryIndex >= currentSequence.size();
    }

    public String getCurrentSequenceRepresentation() {
        String result = null;
        // The window covers up to lengthOfSingleSequence entries ending at the cursor, clipped at
        // 0: with length 3 and cursor 7 it joins entries 5, 6 and 7, with cursor 0 only entry 0;
        // the cursor must lie inside the sequence or get throws.
        for (int i = Math.max(currentEntryIndex - lengthOfSingleSequence + 1, 0); i <= currentEntryIndex; i++) {
            String currentValueAsString = usedAlphabet[currentSequence.get(i)];
            if (result == null) {
                result = currentValueAsString;
            } else {
                result = result + ", " + currentValueAsString;
            }
        }
        return result;
    }

    public String getCurrentSequenceEntryRepresentation() {
        // Returns null past the end instead of throwing.
        return currentEntryIndex < currentSequence.size() ? usedAlphabet[currentSequence.get(currentEntryIndex)] : null;
    }

    /**
     * Checks each series in turn and stops at the first whose last position equals the cursor.
     */
    public boolean isCurrentEntryLastPartOfAValidSeries() {
        boolean result = false;
        for (SequenceSeries series : allSeriesInTheSequence) {
            result = series.positionIsLastPartOfSeries(currentEntryIndex);
            if(result) {
                break;
            }
        }
        return result;
    }

    /**
     * The activity uses this to decide whether a wrong click skips the rest of a series.
     */
    public boolean isCurrentEntryPartOfAValidSeriesButNotFirstOrLastPosition() {
        boolean result = false;
        for (SequenceSeries series : allSeriesInTheSequence) {
            result = series.positionIsPartOfSeriesButNotFirstOrLastPosition(currentEntryIndex);
            if(result) {
                break;
            }
        }
        return result;
    }

    public int getNumberOfSeriesInSequence() {
        return numberOfSeriesInSequence;
    }

    /**
     * Builds a string resource name from the settings, e.g. length 3, numbers, ascending gives
     * instruction_3_numbers_asc; getIdentifier returns 0 when no such string exists, and getString
     * then throws Resources.NotFoundException.
     */
    public String getRuleHintText(Resources resources, String packageName) {
        String referenceName = "instruction_" + lengthOfSingleSequence;
        referenceName += ((gameTypeIndex == 0) ? "_numbers" : "_letters");

        if(usedSeriesOrder == SeriesOrder.ONLY_ASCENDING) {
            referenceName += "_asc";
        } else if(usedSeriesOrder == SeriesOrder.ONLY_DESCENDING)  {
            referenceName += "_desc";
        } else if (usedSeriesOrder == SeriesOrder.ASCENDING_AND_DESCENDING_MIXED) {
            referenceName += "_asc_or_desc";
        }
        int identifierId = resources.getIdentifier(referenceName, "string", packageName);
        return resources.getString(identifierId);
    }

    public void goToNextSequenceEntry() {
        // No bounds check here; the caller consults isSequenceEnd after each step.
        currentEntryIndex++;
    }
}
