/*
 * Defines the fixed set of trophies and decides when a person gains or loses them. There are
 * generic trophies and one trophy per game and level, and each registers itself in trophyMap under
 * a mnemonic. awardTrophies and removeObsoleteTrophies compare counts returned by ExtractorGames
 * with resource thresholds, using win thresholds to gain a trophy and separate keep thresholds to
 * lose it, and record each change through award or remove. updateTrophiesAfterSynchronization
 * reloads the stored state, drops lost trophies, then searches back day by day for the date each
 * trophy was earned. Gained or lost trophies are handed to GameActivity lists under its lock, and
 * initTrophies must run before any game-trophy check reads gamesTrophy.
 */
package com.teltano.games.legacy.common.models;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.Log;
import android.widget.ImageView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuAppliActivity;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.stimart.common.models.Person;
import com.brimevel.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Instances are created once each in the static block below and shared across the app. The only
 * per-person state is the awarded flag, which holds whichever person initializeAwardedTrophies
 * last loaded, as changed since by award and remove for the current person.
 */
public class Trophy {
    public final String TAG = "Trophy";
    // Trophy list
    public static Trophy EXPLORER, PROFESSIONAL, ASSIDUOUS;
    public static Trophy QUIZZLE_EASY, QUIZZLE_MEDIUM, QUIZZLE_EXPERT;
    public static Trophy SEQUENCE_EASY, SEQUENCE_MEDIUM, SEQUENCE_EXPERT;
    public static Trophy CASCADE_EASY, CASCADE_MEDIUM, CASCADE_EXPERT;
    public static Trophy PUZZLE_EASY, PUZZLE_MEDIUM, PUZZLE_EXPERT;
    public static Trophy CALCULUS_EASY, CALCULUS_MEDIUM, CALCULUS_EXPERT;
    public static Trophy SUDOKU_EASY, SUDOKU_MEDIUM, SUDOKU_EXPERT;
    public static Trophy INTRUS_EASY, INTRUS_MEDIUM, INTRUS_EXPERT;
    public static Trophy PANURGE_EASY, PANURGE_MEDIUM, PANURGE_EXPERT;
    public static Trophy SIMILI_EASY, SIMILI_MEDIUM, SIMILI_EXPERT;
    public static Trophy COLORFORM_EASY, COLORFORM_MEDIUM, COLORFORM_EXPERT;
    public static Trophy SHAPEBOX_EASY, SHAPEBOX_MEDIUM, SHAPEBOX_EXPERT;
    public static Trophy QUIZZ_MUSICAL_EASY, QUIZZ_MUSICAL_MEDIUM, QUIZZ_MUSICAL_EXPERT;

    /**
     * Keyed by mnemonic, e.g. "SUDOKU-EASY" or "EXPLORER". It must be declared before the static
     * block: static initializers run in textual order, and each constructor call adds itself to
     * this map.
     */
    public static HashMap<String, Trophy> trophyMap = new HashMap<>();

    /**
     * Either a generic name or GAME-LEVEL. The methods split it on "-" and read index 1 as the
     * level, so the game part must not itself contain a hyphen.
     */
    protected String mnemonic;
    protected int trophyNameId, trophyExplanationId;
    protected int trophyDrawableId;
    /**
     * Only trophies with this set are rechecked, and possibly taken back, by
     * removeObsoleteTrophies; every trophy built in the static block passes true.
     */
    protected boolean obsolescence;
    /**
     * Null for EXPLORER, PROFESSIONAL and ASSIDUOUS. This null decides which branch a trophy
     * follows in awardTrophies, updateTrophiesAfterSynchronization, colorTrophy and the
     * comparator.
     */
    protected Game assocGame;
    /**
     * Starts false in the constructor. initializeAwardedTrophies sets it from the stored list, and
     * award and remove flip it only when they act on Person.currentPerson.
     */
    protected boolean awarded;
    /**
     * Game mnemonics read from the trophy_list array resource. It stays null until initTrophies
     * runs, and both existsTrophyForGame and the game branch of checkAndAward read it.
     */
    public static String[] gamesTrophy;

    /**
     * Maps the level part of a mnemonic to the level number passed to ExtractorGames; 1 also
     * selects the easy win threshold. An unlisted level makes get return null, and unboxing it
     * into an int throws.
     */
    static HashMap<String, Integer> levelsTranslation;

    static {
        levelsTranslation = new HashMap<>();
        levelsTranslation.put("EASY", 1);
        levelsTranslation.put("MEDIUM", 2);
        levelsTranslation.put("EXPERT", 3);

        // Generic trophies pass null as their game and each gets its own drawable, while game
        // trophies share trophylevel1 to trophylevel3 according to their level.
        EXPLORER = new Trophy(R.string.explorer_trophy, R.string.explorer_explanation,
                "EXPLORER", null, true, R.drawable.explorer);

        PROFESSIONAL = new Trophy(R.string.professional_trophy, R.string.professional_explanation,
                "PROFESSIONAL", null, true, R.drawable.professional);

        ASSIDUOUS = new Trophy(R.string.assiduous_trophy, R.string.assiduous_explanation,
                "ASSIDUOUS", null, true, R.drawable.assiduous);

        // The string before the hyphen is what the game branches look up in gamesTrophy and
        // GameParameters.allGamesByName, so it has to match the game's own mnemonic. It is also
        // how getTrophyByMnemonic(Game, String) rebuilds the key.
        QUIZZLE_EASY = new Trophy(R.string.quizzle_easy_trophy, R.string.quizzle_easy_explanation,
                "QUIZZLE-EASY", Game.QUIZZLE, true, R.drawable.trophylevel1);
        QUIZZLE_MEDIUM = new Trophy(R.string.quizzle_medium_trophy, R.string.quizzle_medium_explanation,
                "QUIZZLE-MEDIUM", Game.QUIZZLE, true, R.drawable.trophylevel2);
        QUIZZLE_EXPERT = new Trophy(R.string.quizzle_expert_trophy, R.string.quizzle_expert_explanation,
                "QUIZZLE-EXPERT", Game.QUIZZLE, true, R.drawable.trophylevel3);

        SEQUENCE_EASY = new Trophy(R.string.sequence_easy_trophy, R.string.sequence_easy_explanation,
                "SEQUENCE-EASY", Game.SEQUENCE, true, R.drawable.trophylevel1);
        SEQUENCE_MEDIUM = new Trophy(R.string.sequence_medium_trophy, R.string.sequence_medium_explanation,
                "SEQUENCE-MEDIUM", Game.SEQUENCE, true, R.drawable.trophylevel2);
        SEQUENCE_EXPERT = new Trophy(R.string.sequence_expert_trophy, R.string.sequence_expert_explanation,
                "SEQUENCE-EXPERT", Game.SEQUENCE, true, R.drawable.trophylevel3);

        CASCADE_EASY = new Trophy(R.string.cascade_easy_trophy, R.string.cascade_easy_explanation,
                "CASCADE-EASY", Game.CASCADE, true, R.drawable.trophylevel1);
        CASCADE_MEDIUM = new Trophy(R.string.cascade_medium_trophy, R.string.cascade_medium_explanation,
                "CASCADE-MEDIUM", Game.CASCADE, true, R.drawable.trophylevel2);
        CASCADE_EXPERT = new Trophy(R.string.cascade_expert_trophy, R.string.cascade_expert_explanation,
                "CASCADE-EXPERT", Game.CASCADE, true, R.drawable.trophylevel3);

        PUZZLE_EASY = new Trophy(R.string.puzzle_easy_trophy, R.string.puzzle_easy_explanation,
                "PUZZLE-EASY", Game.PUZZLE, true, R.drawable.trophylevel1);
        PUZZLE_MEDIUM = new Trophy(R.string.puzzle_medium_trophy, R.string.puzzle_medium_explanation,
                "PUZZLE-MEDIUM", Game.PUZZLE, true, R.drawable.trophylevel2);
        PUZZLE_EXPERT = new Trophy(R.string.puzzle_expert_trophy, R.string.puzzle_expert_explanation,
                "PUZZLE-EXPERT", Game.PUZZLE, true, R.drawable.trophylevel3);

        CALCULUS_EASY = new Trophy(R.string.calculus_easy_trophy, R.string.calculus_easy_explanation,
                "CALCULUS-EASY", Game.CALCULUS, true, R.drawable.trophylevel1);
        CALCULUS_MEDIUM = new Trophy(R.string.calculus_medium_trophy, R.string.calculus_medium_explanation,
                "CALCULUS-MEDIUM", Game.CALCULUS, true, R.drawable.trophylevel2);
        CALCULUS_EXPERT = new Trophy(R.string.calculus_expert_trophy, R.string.calculus_expert_explanation,
                "CALCULUS-EXPERT", Game.CALCULUS, true, R.drawable.trophylevel3);
        
        SUDOKU_EASY = new Trophy(R.string.sudoku_easy_trophy, R.string.sudoku_easy_explanation,
                "SUDOKU-EASY", Game.SUDOKU, true, R.drawable.trophylevel1);
        SUDOKU_MEDIUM = new Trophy(R.string.sudoku_medium_trophy, R.string.sudoku_medium_explanation,
                "SUDOKU-MEDIUM", Game.SUDOKU, true, R.drawable.trophylevel2);
        SUDOKU_EXPERT = new Trophy(R.string.sudoku_expert_trophy, R.string.sudoku_expert_explanation,
                "SUDOKU-EXPERT", Game.SUDOKU, true, R.drawable.trophylevel3);

        INTRUS_EASY = new Trophy(R.string.intrus_easy_trophy, R.string.intrus_easy_explanation,
                "INTRUS-EASY", Game.INTRUS, true, R.drawable.trophylevel1);
        INTRUS_MEDIUM = new Trophy(R.string.intrus_medium_trophy, R.string.intrus_medium_explanation,
                "INTRUS-MEDIUM", Game.INTRUS, true, R.drawable.trophylevel2);
        INTRUS_EXPERT = new Trophy(R.string.intrus_expert_trophy, R.string.intrus_expert_explanation,
                "INTRUS-EXPERT", Game.INTRUS, true, R.drawable.trophylevel3);

        PANURGE_EASY = new Trophy(R.string.panurge_easy_trophy, R.string.panurge_easy_explanation,
                "PANURGE-EASY", Game.PANURGE, true, R.drawable.trophylevel1);
        PANURGE_MEDIUM = new Trophy(R.string.panurge_medium_trophy, R.string.panurge_medium_explanation,
                "PANURGE-MEDIUM", Game.PANURGE, true, R.drawable.trophylevel2);
        PANURGE_EXPERT = new Trophy(R.string.panurge_expert_trophy, R.string.panurge_expert_explanation,
                "PANURGE-EXPERT", Game.PANURGE, true, R.drawable.trophylevel3);

        SIMILI_EASY = new Trophy(R.string.simili_easy_trophy, R.string.simili_easy_explanation,
                "SIMILI-EASY", Game.SIMILI, true, R.drawable.trophylevel1);
        SIMILI_MEDIUM = new Trophy(R.string.simili_medium_trophy, R.string.simili_medium_explanation,
                "SIMILI-MEDIUM", Game.SIMILI, true, R.drawable.trophylevel2);
        SIMILI_EXPERT = new Trophy(R.string.simili_expert_trophy, R.string.simili_expert_explanation,
                "SIMILI-EXPERT", Game.SIMILI, true, R.drawable.trophylevel3);

        COLORFORM_EASY = new Trophy(R.string.colorform_easy_trophy, R.string.colorform_easy_explanation,
                "COLORFORM-EASY", Game.COLORFORM, true, R.drawable.trophylevel1);
        COLORFORM_MEDIUM = new Trophy(R.string.colorform_medium_trophy, R.string.colorform_medium_explanation,
                "COLORFORM-MEDIUM", Game.COLORFORM, true, R.drawable.trophylevel2);
        COLORFORM_EXPERT = new Trophy(R.string.colorform_expert_trophy, R.string.colorform_expert_explanation,
                "COLORFORM-EXPERT", Game.COLORFORM, true, R.drawable.trophylevel3);

        SHAPEBOX_EASY = new Trophy(R.string.shapebox_easy_trophy, R.string.shapebox_easy_explanation,
                "SHAPEBOX-EASY", Game.SHAPEBOX, true, R.drawable.trophylevel1);
        SHAPEBOX_MEDIUM = new Trophy(R.string.shapebox_medium_trophy, R.string.shapebox_medium_explanation,
                "SHAPEBOX-MEDIUM", Game.SHAPEBOX, true, R.drawable.trophylevel2);
        SHAPEBOX_EXPERT = new Trophy(R.string.shapebox_expert_trophy, R.string.shapebox_expert_explanation,
                "SHAPEBOX-EXPERT", Game.SHAPEBOX, true, R.drawable.trophylevel3);
    }

    /**
     * Registers the new trophy in trophyMap under its mnemonic. A second trophy with the same
     * mnemonic would replace the first in the map, while the first one's static field still points
     * to the old object.
     */
    protected Trophy(int trophyNameId, int trophyExplanationId, String mnemonic, Game assocGame, boolean obsolescence, int drawableId) {
        this.mnemonic = mnemonic;
        this.trophyDrawableId = drawableId;
        this.obsolescence = obsolescence;
        this.assocGame = assocGame;
        this.trophyNameId = trophyNameId;
        this.trophyExplanationId = trophyExplanationId;
        this.awarded = false;
        // for looking trophy by mnemonic
        trophyMap.put(mnemonic, this);

        Log.d("trophy_line_layout", mnemonic);
        Log.d("From constructor", "trophyList.size()=" + trophyMap.size());
    }

    /**
     * HashMap lookup, so this returns null when no trophy has that mnemonic.
     */
    public static Trophy getTrophyByMnemonic(String mnemonic) {
        Log.d("Trophy", "getTrophyByMnemonic ; map size = " + trophyMap.size() + " ; Trying to get " + mnemonic);
        return trophyMap.get(mnemonic);
    }

    public static Trophy getTrophyByMnemonic(Game game, String mnemonic) {
        // Builds the key as game mnemonic, hyphen, level: game SUDOKU with "EASY" gives
        // "SUDOKU-EASY". The game argument must not be null.
        return trophyMap.get(game.mnemonic + "-" + mnemonic);
    }

    // Whether the given game is in the list of games with trophies
    public static boolean existsTrophyForGame(Game game, boolean trophies) {
        // Returns true only when a game is given, the trophies flag is on and the game's mnemonic
        // appears in gamesTrophy. A false flag short-circuits before gamesTrophy is read.
        if (game != null && trophies) {
            for (String g : gamesTrophy) {
                if (game.mnemonic.equals(g))
                    return true;
            }
        }
        return false;
    }

    /**
     * Replaces gamesTrophy on each call, so later checks see the array from the resources of the
     * most recent context passed in.
     */
    public static void initTrophies(Context context) {
        // Get string-array of game with trophies
        gamesTrophy = context.getResources().getStringArray(R.array.trophy_list);
    }

    // awards trophies to current user
    public static void awardTrophies(Context context, int personId) {
        Log.d("From awardTrophies()", "trophyList.size()=" + trophyMap.size());

        // Acquiring and at once releasing makes this call wait until initTrophySemaphore has a
        // free permit, without keeping it. Awarding therefore cannot start while some other holder
        // keeps the permit.
        MenuAppliActivity.initTrophySemaphore.acquireUninterruptibly();
        MenuAppliActivity.initTrophySemaphore.release();

        // Trophies are collected locally and published in one step at the end, so the shared list
        // is locked only once.
        ArrayList<Trophy> trophiesToNotify = new ArrayList<>();

        // && binds tighter than ||, so a trophy is skipped when it is already awarded or belongs
        // to another game. With no current game, every game trophy is skipped and only the generic
        // ones are checked.
        for (Trophy trophy : trophyMap.values()) {
            Log.d("trophy_line_layout", trophy.mnemonic+" "+trophy.awarded+" "+trophy.assocGame+" "+Game.currentGame);

            // If we are currently playing a game, we only check the trophies associated with this game
            // and all the generic trophies (EXPLORER, PROFESSIONAL, ASSIDUOUS) that don't have
            // an assocGame attribute
            if (trophy.assocGame != null && trophy.assocGame != Game.currentGame || trophy.awarded)
                continue;

            Log.d("trophy_line_layout_here", trophy.mnemonic);

            // checkAndAward opens and closes its own ExtractorGames for each trophy, and appends
            // to trophiesToNotify through award.
            trophy.checkAndAward(context, personId, trophiesToNotify);
        }

        // The lists are shared with GameActivity, so they are only appended to while holding its
        // notificationListLock.
        GameActivity.notificationListLock.lock();
        GameActivity.awardedTrophiesToNotify.addAll(trophiesToNotify);
        GameActivity.notificationListLock.unlock();
    }

    // Compute whether the current user deserves the trophies and awards it if so
    protected void checkAndAward(Context context, int personId, ArrayList<Trophy> trophiesToNotify) {
        // Each call opens its own extractor and closes it at the end, after whichever branch ran.
        ExtractorGames extractorGames = new ExtractorGames(context);
        extractorGames.open();

        switch (mnemonic) {
            case "EXPLORER":
                // EXPLORER needs getNumberOfPlayedGames with no filter to reach
                // GameParameters.visibleGames. PROFESSIONAL asks for the same count with the
                // filter {3} and compares it with the same limit.
                int visibleGamesDone = extractorGames.getNumberOfPlayedGames(personId, null);
                Log.d("Trophy", "checkAndAward Explorer : " + visibleGamesDone + " >= " + GameParameters.visibleGames + " ?");
                if (visibleGamesDone >= GameParameters.visibleGames)
                    award(extractorGames, null, personId, trophiesToNotify);
                break;
            case "PROFESSIONAL":
                visibleGamesDone = extractorGames.getNumberOfPlayedGames(personId, new int[]{3});
                Log.d("Trophy", "checkAndAward Professional : " + visibleGamesDone + " >= " + GameParameters.visibleGames + " ?");
                if (visibleGamesDone >= GameParameters.visibleGames)
                    award(extractorGames, null, personId, trophiesToNotify);
                break;
            case "ASSIDUOUS":
                // Counts played days over a window of days_in_a_week and awards the trophy once
                // the count reaches days_needed_to_win_assiduous. checkAndRemove takes it back
                // against days_needed_to_keep_assiduous instead.
                int playedDays = extractorGames.getNumberOfPlayedDays(personId, true,
                        context.getResources().getInteger(R.integer.days_in_a_week), false);
                Log.d("Trophy", "checkAndAward Assiduous : " + playedDays + " >= " + context.getResources().getInteger(R.integer.days_needed_to_win_assiduous) + " ?");
                if (playedDays >= context.getResources().getInteger(R.integer.days_needed_to_win_assiduous))
                    award(extractorGames, null, personId, trophiesToNotify);
                break;
            default: // Trophy for Game
                // For example, "CASCADE-MEDIUM" splits into ["CASCADE", "MEDIUM"], giving level 2
                // and the normal good_games_needed_to_win threshold. Only level 1 switches to
                // good_games_needed_to_win_easy.
                String[] splitTrophy = mnemonic.split("-");
                int level = levelsTranslation.get(splitTrophy[1]);
                int goodGames = context.getResources().getInteger(R.integer.good_games_needed_to_win);

                if (level == 1)
                    goodGames = context.getResources().getInteger(R.integer.good_games_needed_to_win_easy);

                // Get minScores, not TrophyMinScores
                int[] minScorePerTrophy = Tools.intResourceArray(context, context.getResources().getIdentifier(
                        "scores_min_" + this.assocGame.mnemonic.toLowerCase(), "string", context.getPackageName()));
                // The minimum scores above come from a string resource named scores_min_ plus the
                // lowercased game mnemonic, e.g. scores_min_cascade, converted by
                // Tools.intResourceArray. Together with the level and this fixed first level of 1,
                // they feed getNumberOfGoodGames.
                int first_level_trophylevel = 1;

                int goodGamesDone = extractorGames.getNumberOfGoodGames(personId,
                        this.assocGame, level, minScorePerTrophy, first_level_trophylevel, false);
                Log.d("Trophy", "checkAndAward trophy_line_layout for " + Game.currentGame.mnemonic + " : " + goodGamesDone + " >= " + goodGames + " ?");

                // The count alone is not enough: the game part of the mnemonic must also appear in
                // gamesTrophy. A game left out of trophy_list never wins a level trophy here.
                if (goodGamesDone >= goodGames && Arrays.asList(gamesTrophy).contains(splitTrophy[0]))
                    award(extractorGames, null, personId, trophiesToNotify);

                break;
        }
        extractorGames.close();
    }

    // Removes all awarded trophies that should not be given to this person
    public static void removeObsoleteTrophies(Context context, int personId) {
        // Same wait-for-a-permit step as in awardTrophies.
        MenuAppliActivity.initTrophySemaphore.acquireUninterruptibly();
        MenuAppliActivity.initTrophySemaphore.release();
        ArrayList<Trophy> removedTrophies = new ArrayList<>();

        // Only trophies that are removable and currently flagged awarded are rechecked. The flags
        // must already reflect personId, which is why updateTrophiesAfterSynchronization loads
        // them first.
        for (Trophy trophy : trophyMap.values())
            if (trophy.obsolescence && trophy.awarded) {
                trophy.checkAndRemove(context, personId, removedTrophies);
            }

        GameActivity.notificationListLock.lock();
        GameActivity.removedTrophiesToNotify.addAll(removedTrophies);
        GameActivity.notificationListLock.unlock();
    }

    protected void checkAndRemove(Context context, int personId, ArrayList<Trophy> removedTrophies) {
        ExtractorGames extractorGames = new ExtractorGames(context);
        extractorGames.open();
        // Names are reused across branches: playedGoodGames also holds plain played-game counts,
        // and minGoodGamesNeeded also holds the day threshold for ASSIDUOUS.
        int playedGoodGames, minGoodGamesNeeded, daysInAWeek, daysPlayed;
        switch (mnemonic) {
            case "EXPLORER":
                // Same counts and the same visibleGames limit as checkAndAward, but here falling
                // below the limit takes the trophy back.
                playedGoodGames = extractorGames.getNumberOfPlayedGames(personId, null);
                if (playedGoodGames < GameParameters.visibleGames)
                    remove(extractorGames, null, personId, removedTrophies);
                break;
            case "PROFESSIONAL":
                playedGoodGames = extractorGames.getNumberOfPlayedGames(personId, new int[]{3});
                if (playedGoodGames < GameParameters.visibleGames)
                    remove(extractorGames, null, personId, removedTrophies);
                break;
            case "ASSIDUOUS":
                daysInAWeek = context.getResources().getInteger(R.integer.days_in_a_week);
                minGoodGamesNeeded = context.getResources().getInteger(R.integer.days_needed_to_keep_assiduous);
                daysPlayed = extractorGames.getNumberOfPlayedDays(personId, true, daysInAWeek, false);
                if (daysPlayed < minGoodGamesNeeded)
                    remove(extractorGames, null, personId, removedTrophies);
                break;
            default: // Trophy for Game
                // Keeping a level trophy uses good_games_needed_to_keep for every level, whereas
                // winning one has a separate easy threshold.
                minGoodGamesNeeded = context.getResources().getInteger(R.integer.good_games_needed_to_keep);
                String[] splitTrophy = mnemonic.split("-");
                int levelToInt = levelsTranslation.get(splitTrophy[1]);
                int[] minScorePerTrophy = Tools.intResourceArray(context, context.getResources().getIdentifier(
                        "scores_min_" + this.assocGame.mnemonic.toLowerCase(), "string", context.getPackageName()));

                int first_level_trophylevel = 1;

                // The game is found by the mnemonic's first part in GameParameters.allGamesByName
                // rather than through assocGame. Both must name the same game for this count to
                // match the one used when awarding.
                Game game = GameParameters.allGamesByName.get(splitTrophy[0]);
                playedGoodGames = extractorGames.getNumberOfGoodGames(personId, game, levelToInt, minScorePerTrophy, first_level_trophylevel, false);
                if (playedGoodGames < minGoodGamesNeeded)
                    remove(extractorGames, null, personId, removedTrophies);
                break;
        }
        extractorGames.close();
    }

    protected void award(ExtractorGames extractorGames, Date date, int personId, ArrayList<Trophy> awardedTrophies) {
        // yyyy-MM-dd keeps only the day, so deleteEntriesAfter is keyed on a calendar day: the
        // given date, or today when date is null.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        if (date != null)
            extractorGames.deleteEntriesAfter(this, simpleDateFormat.format(date), personId);
        else
            extractorGames.deleteEntriesAfter(this, simpleDateFormat.format(new Date()), personId);
        // The date is passed on unchanged, null included, after the later entries were cleared.
        extractorGames.awardTrophy(this, date, personId);

        // Only the current person's flag lives in memory. Awarding for another person changes the
        // store but leaves awarded as it was.
        if (Person.currentPerson != null && Person.currentPerson.getId() == personId)
            this.awarded = true;

        // Added even when the trophy is for another person; the callers decide whether to publish
        // the list.
        awardedTrophies.add(this); // to notify
    }

    protected void remove(ExtractorGames extractorGames, Date date, int personId, ArrayList<Trophy> removedTrophies) {
        // Follows the same order as award: the store first, then the in-memory flag only for the
        // current person, then the notification list.
        extractorGames.removeTrophy(this, date, personId);

        if (Person.currentPerson != null && Person.currentPerson.getId() == personId)
            this.awarded = false;
        Log.d("***Trophy removed!***", this.mnemonic);
        removedTrophies.add(this); // to notify
    }



    // initializes the "awarded" field of all trophies with all their awarded trophies
    public static void initializeAwardedTrophies(Context context, int idPerson) {
        // All set to not awarded first before loading from db
        for (Trophy trophy : trophyMap.values()) {
            // Reset first so that any trophy absent from the stored list ends up unawarded, even
            // if a previous person's flags were loaded.
            trophy.awarded = false;
        }

        ExtractorGames extractorGames = new ExtractorGames(context);
        extractorGames.open();

        ArrayList<String> awardedTrophies = extractorGames.getAwardedTrophies(idPerson);
        extractorGames.allTrophiesEntries();

        Log.d("Trophy_Array","start "+idPerson);
        for (String mnemo : awardedTrophies) {
            // Mnemonics with no matching trophy in trophyMap are skipped, but they are still
            // logged.
            Trophy trophy = trophyMap.get(mnemo);
            if (trophy != null) {
                trophy.awarded = true;
            }
            Log.d("Trophy awarded", mnemo);
        }
        Log.d("Trophy_Array","end "+idPerson);

        extractorGames.close();
    }

    public static void updateTrophiesAfterSynchronization(Date maxSynchroDate, Context context, HashSet<Integer> gameNumbers, int personId) {
        // Before we check after synchronization if trophies are awarded
        // we need to know which ones are awarded/removed
        // So we initialize trophies according to the database
        initializeAwardedTrophies(context, personId);
        // Then we remove the obsolete trophies
        removeObsoleteTrophies(context, personId);

        // Award trophies based on the results of the synchronization
        MenuAppliActivity.initTrophySemaphore.acquireUninterruptibly();
        // Same permit wait as awardTrophies. It runs after removeObsoleteTrophies, which waited on
        // its own.
        MenuAppliActivity.initTrophySemaphore.release();

        ArrayList<Trophy> trophiesToNotify = new ArrayList<>();

        ExtractorGames extractorGames = new ExtractorGames(context);
        extractorGames.open();
        boolean wasAwarded;

        // The cutoff is now minus synchronization_max_interval_months, and Date carries a negative
        // month into the previous year. With an interval of 3, a sync 1 month ago is used as the
        // search limit and may count as already awarded. A sync 5 months ago is replaced by the
        // cutoff, and wasAwarded starts false.
        Date maxSynchroDateCheckAfterSynchro = new Date();
        maxSynchroDateCheckAfterSynchro.setMonth(maxSynchroDateCheckAfterSynchro.getMonth() - context.getResources().getInteger(R.integer.synchronization_max_interval_months));

        for (Trophy trophy: trophyMap.values()) {
            Log.d("Inspecting tophy", trophy.mnemonic);
            // This if/else sets wasAwarded again on every iteration, so one trophy's result never
            // carries over to the next.
            Date maxSynchroDateToUse;
            if (maxSynchroDate.after(maxSynchroDateCheckAfterSynchro)) {
                maxSynchroDateToUse = (Date)maxSynchroDate.clone();
                wasAwarded = true;
            } else {
                maxSynchroDateToUse = (Date) maxSynchroDateCheckAfterSynchro.clone();
                wasAwarded = false;
            }

            // Only unawarded trophies touched by the sync are checked. A generic trophy qualifies
            // when any game number came in; a game trophy qualifies when its game's number is in
            // gameNumbers.
            if (!trophy.awarded && (trophy.assocGame == null && !gameNumbers.isEmpty() || trophy.assocGame != null && gameNumbers.contains(trophy.assocGame.gameNumber))) {
                Log.d("trophy_line_layout", trophy.mnemonic);

                // A trophy counts as already earned only if the limit date is the recent sync date
                // and wasTrophyAwardedBefore confirms it for that date. checkAfterSynchro then
                // falls back to the limit as the award date.
                wasAwarded = extractorGames.wasTrophyAwardedBefore(trophy, maxSynchroDateToUse, personId) && wasAwarded;

                Log.d("wasAwarded", "" + wasAwarded);
                Log.d("synchroDate", "" + maxSynchroDateToUse);
                // All trophies share this one extractor, opened before the loop and closed after
                // it.
                trophy.checkAfterSynchro(maxSynchroDateToUse, context, personId, wasAwarded, extractorGames, trophiesToNotify);
            }
        }
        extractorGames.close();

        // The first initializeAwardedTrophies loaded personId's flags, which may not be the
        // current person's, so reloading for the current person restores them. Notifications are
        // published only when the sync was for that person.
        if (Person.currentPerson != null) {
            initializeAwardedTrophies(context, Person.currentPerson.getId());
            if (personId == Person.currentPerson.getId()) {
                GameActivity.notificationListLock.lock();
                GameActivity.awardedTrophiesToNotify.addAll(trophiesToNotify);
                GameActivity.notificationListLock.unlock();
            }
        }
    }

    /**
     * Unlike checkAndAward, this finds a past award date, so the stored award carries the day the
     * trophy was earned inside the window. The trophy is granted only if the keep condition held
     * on every day since.
     */
    protected void checkAfterSynchro(Date maxSynchroDate, Context context, int personId,
                                     boolean wasAwarded, ExtractorGames extractorGames, ArrayList<Trophy> trophiesToNotify) {
        Date curDate;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date awardedDate;
        Date now = new Date();
        boolean stillAwarded;
        Date lastDate;

        switch (mnemonic) {
            case "EXPLORER":
                // Count-based generic trophies get no date search. They are awarded with a null
                // date, so award clears entries after today.
                if (extractorGames.getNumberOfPlayedGames(personId, null) >= GameParameters.visibleGames)
                    award(extractorGames, null, personId, trophiesToNotify);
                break;
            case "PROFESSIONAL":
                if (extractorGames.getNumberOfPlayedGames(personId, new int[]{3}) >= GameParameters.visibleGames)
                    award(extractorGames, null, personId, trophiesToNotify);
                break;
            case "ASSIDUOUS":
                // The loop tests today and then each earlier day while it still falls after
                // maxSynchroDate. Date turns day 0 into the last day of the previous month, so
                // month boundaries are crossed. The first day whose count reaches
                // days_needed_to_win_assiduous is the most recent qualifying day.
                curDate = (Date) now.clone();
                awardedDate = null;
                // Walk back from today to the most recent day the trophy is won
                while (curDate.after(maxSynchroDate)) {
                    if (extractorGames.getNumberOfPlayedDays(personId, true,
                            context.getResources().getInteger(R.integer.days_in_a_week), simpleDateFormat.format(curDate), false)
                            >= context.getResources().getInteger(R.integer.days_needed_to_win_assiduous)) {
                        awardedDate = (Date) curDate.clone();
                        break;
                    }
                    curDate.setDate(curDate.getDate() - 1);
                }
                // When no day in the window qualifies but the trophy was already held at the limit
                // date, that date is used so the trophy can still be kept.
                if (awardedDate == null && wasAwarded)
                    awardedDate = (Date) maxSynchroDate.clone();
                if (awardedDate != null) {
                    // Now we check that the user still owns the trophy today
                    lastDate = (Date) awardedDate.clone();
                    // lastDate keeps awardedDate's time of day but takes today's calendar date.
                    // The loop below therefore walks from today back to the day after awardedDate,
                    // and it does not run at all when awardedDate is today.
                    lastDate.setDate(now.getDate());
                    lastDate.setMonth(now.getMonth());
                    lastDate.setYear(now.getYear());
                    stillAwarded = true;

                    // A single day below days_needed_to_keep_assiduous means the trophy was lost
                    // after being earned, so it is not granted at all.
                    while (lastDate.after(awardedDate)) {
                        if (extractorGames.getNumberOfPlayedDays(personId, true, context.getResources().getInteger(R.integer.days_in_a_week),
                                simpleDateFormat.format(lastDate), true) < context.getResources().getInteger(R.integer.days_needed_to_keep_assiduous)) {
                            stillAwarded = false;
                            // The trophy was lost, stop looking
                            break;
                        }
                        lastDate.setDate(lastDate.getDate() - 1);
                    }

                    if (stillAwarded) {
                        extractorGames.deleteEntriesAfter(this, simpleDateFormat.format(awardedDate), personId); // We already do this in award
                        award(extractorGames, awardedDate, personId, trophiesToNotify);
                    }
                }
                break;
            default: // Trophy for Game
                String[] splitTrophy = mnemonic.split("-");
                // Same backward search as ASSIDUOUS, comparing the good-game count up to curDate
                // with the win threshold, and using the easy threshold for level 1.
                curDate = (Date) now.clone();
                awardedDate = null;
                while (curDate.after(maxSynchroDate)) {
                    int goodGames = context.getResources().getInteger(R.integer.good_games_needed_to_win);
                    int level = levelsTranslation.get(splitTrophy[1]);
                    if (level == 1)
                        goodGames = context.getResources().getInteger(R.integer.good_games_needed_to_win_easy);

                    // Get minScores, not TrophyMinScores
                    int[] minScorePerTrophy = Tools.intResourceArray(context, context.getResources().getIdentifier(
                            "scores_min_" + this.assocGame.mnemonic.toLowerCase(), "string", context.getPackageName()));
                    int first_level_trophylevel = 1;

                    // The level, thresholds and minimum scores do not depend on curDate; only the
                    // date string passed to getNumberOfGoodGames changes from day to day.
                    Game game = GameParameters.allGamesByName.get(splitTrophy[0]);
                    if (extractorGames.getNumberOfGoodGames(personId, game, level, minScorePerTrophy, first_level_trophylevel, simpleDateFormat.format(curDate), false) >= goodGames) {
                        Log.d("curDate", ""+curDate);
                        awardedDate = (Date) curDate.clone();
                        Log.d("awarded on", ""+awardedDate);
                        break;
                    }
                    curDate.setDate(curDate.getDate() - 1);
                }
                if (awardedDate == null && wasAwarded)
                    awardedDate = (Date) maxSynchroDate.clone();

                Log.d("awardedDate", ""+awardedDate);

                if (awardedDate != null) {
                    // Now we check that the user still owns the trophy today
                    lastDate = (Date) awardedDate.clone();
                    lastDate.setDate(now.getDate());
                    lastDate.setMonth(now.getMonth());
                    lastDate.setYear(now.getYear());
                    stillAwarded = true;

                    // Keep check for game trophies: every day from today back to the day after
                    // awardedDate must reach good_games_needed_to_keep, using the same level and
                    // minimum scores, here built inline with first level 1.
                    while (lastDate.after(awardedDate)) {
                        Game game = GameParameters.allGamesByName.get(splitTrophy[0]);
                        int goodGamesNumber = extractorGames.getNumberOfGoodGames(personId, game, levelsTranslation.get(splitTrophy[1]), Tools.intResourceArray(context, context.getResources().getIdentifier(
                                "scores_min_" + this.assocGame.mnemonic.toLowerCase(), "string", context.getPackageName())),
                                1, simpleDateFormat.format(lastDate), true);
                        if (goodGamesNumber < context.getResources().getInteger(R.integer.good_games_needed_to_keep)) {
                            stillAwarded = false;
                            // The trophy was lost, stop looking
                            Log.d("stillAwarded", "false");
                            Log.d("lost on", ""+lastDate);
                            break;
                        }
                        lastDate.setDate(lastDate.getDate() - 1);
                    }

                    Log.d("stillAwarded", ""+stillAwarded);
                    if (stillAwarded) {
                        // award clears entries after awardedDate and stores that date, so a trophy
                        // found on a past day is recorded on that day.
                        award(extractorGames, awardedDate, personId, trophiesToNotify);
                    }
                }
                break;
        }
    }


    public void colorTrophy(Context context, ImageView trophyBackgroundView, ImageView trophyBackgroundViewLight) {
        int color, colorLight;
        // Resource names come from the lowercased game mnemonic, or from the trophy's own mnemonic
        // for generic trophies. An awarded SUDOKU-EASY uses sudoku_background and
        // sudoku_background_light, and an awarded EXPLORER uses explorer_background.
        String game = this.assocGame != null ? this.assocGame.mnemonic.toLowerCase() : this.mnemonic.toLowerCase();

        if (isAwarded()) {
            color = context.getResources().getIdentifier(game + "_background", "color", context.getPackageName());
            colorLight = context.getResources().getIdentifier(game + "_background_light", "color", context.getPackageName());
        } else {
            // Unawarded trophies all share the trophy_background pair. getIdentifier returns 0 for
            // a missing name and getColor then throws, so every awarded trophy needs its own pair
            // of colors.
            color = context.getResources().getIdentifier("trophy_background", "color", context.getPackageName());
            colorLight = context.getResources().getIdentifier("trophy_background_light", "color", context.getPackageName());
        }

        // SRC_ATOP tints the existing background drawable in place, keeping its shape and alpha.
        trophyBackgroundView.getBackground().setColorFilter(context.getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);
        trophyBackgroundViewLight.getBackground().setColorFilter(context.getResources().getColor(colorLight), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Orders generic trophies first, by mnemonic (ASSIDUOUS, EXPLORER, PROFESSIONAL), then game
     * trophies by game mnemonic, then by level position: CALCULUS-EASY, CALCULUS-MEDIUM,
     * CALCULUS-EXPERT come before CASCADE-EASY.
     */
    public static Comparator<Trophy> trophyComparator = new Comparator<Trophy>() {
        ArrayList<String> order = new ArrayList<>(Arrays.asList("EASY","MEDIUM","EXPERT", "CHAMPION", "SUPER_CHAMPION"));

        @Override
        public int compare(Trophy a, Trophy b)
        {
            if (a.getAssocGame() == null && b.getAssocGame() == null) // Both are non specific
                return a.getMnemonic().compareTo(b.getMnemonic());
            if (a.getAssocGame() == null && b.getAssocGame() != null)
                return -1;
            if (b.getAssocGame() == null && a.getAssocGame() != null)
                return 1;
            // Both associated with a game, we compare game mnemonic
            if (a.getAssocGame() != b.getAssocGame())
                return a.getAssocGame().mnemonic.compareTo(b.getAssocGame().mnemonic);

            // Reached only when both trophies hold the same Game object, since games are compared
            // by reference above. A level name absent from order gets index -1 and sorts before
            // EASY.
            String levelA = a.getMnemonic().split("-")[1];
            String levelB = b.getMnemonic().split("-")[1];
            int indexA = order.indexOf(levelA);
            int indexB = order.indexOf(levelB);

            // We compare level
            return indexA - indexB;
        }
    };

    /* Getters */
    public Game getAssocGame() {
        return assocGame;
    }
    public String getMnemonic() {
        return mnemonic;
    }
    public int getTrophyDrawableId() { return trophyDrawableId; }
    public int getTrophyExplanationId() { return trophyExplanationId; }
    public int getTrophyNameId() { return trophyNameId; }
    /**
     * Reflects the person whose flags were last loaded, as changed since by award and remove for
     * the current person.
     */
    public boolean isAwarded() {
        return awarded;
    }
}
