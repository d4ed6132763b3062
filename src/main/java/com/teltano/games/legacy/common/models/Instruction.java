/*
 * Builds the instructions shown and spoken before a game starts. getFileName returns the
 * instruction audio path without extension, and getInstructions picks text and image resource
 * arrays from the game, its mode, its level and the player count, then trims how many lines are
 * kept. Several branches read the shared statics Game.currentGame and Game.nbPlayer rather than
 * the arguments, so these must be set before either method is called. concatenateInstructions
 * joins the texts of the returned array into one string.
 */
package com.teltano.games.legacy.common.models;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;

import com.teltano.games.R;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.brimevel.tools.Tools;

import java.io.File;

/**
 * One displayed line: its text and an image resource id, where 0 means the line has no image.
 */
public class Instruction {
    private static final String TAG = "Instruction";
    public String text;
    public int image;
    public Instruction(String text, int image){
        this.image = image;
        this.text = text;
    }

    /**
     * getFileName - return the path (without extension) used to retrieve instruction audios
     *
     * @param game the game
     * @return the audio path without extension
     */
    public static String getFileName(Game game){
        // default name
        String audioName = AppResourcesManager.getAppResourcesManager().getPathAudiosInstructions() + "instruction_";
        // BREAK_TIME audio is named after its mode, not its mnemonic, e.g. "<audio
        // dir>instruction_<mode>".
        if (game == Game.BREAK_TIME)
            audioName += game.mode.toLowerCase();
        else {
            // The level checks below read Game.currentGame.level, not anything on the game
            // argument.
            audioName += game.mnemonic.toLowerCase();
            // special cases
            if(game == Game.WHACKAMOLE){
                // Example: WHACKAMOLE at level 2 gives "...instruction_<mnemonic>_medium", and
                // level 1 or any other level adds no suffix.
                if (Game.currentGame.level ==2)
                    audioName +="_medium";
                else if (Game.currentGame.level ==3)
                    audioName += "_difficult";
            }
            else if(game == Game.COOK){
                // COOK gets a level suffix only in recipe mode, and any other mode keeps the bare
                // name at every level.
                if(game.mode.equals("recipe")){
                    if (Game.currentGame.level ==2)
                        audioName +="_recipe_medium";
                    else if (Game.currentGame.level ==3)
                        audioName += "_recipe_difficult";
                }
            }
            else if (new File(audioName + "_" + Game.currentGame.mode + ".mp3").exists())
                audioName += "_" + Game.currentGame.mode;
        }



        // For the remaining games, a "_<current mode>" suffix is kept only when that name plus
        // ".mp3" exists as a file, so a mode without its own audio falls back to the base name.
        // The caller adds the extension.
        return audioName;
    }

    /**
     * concatenateInstructions - return all instructions text in a string
     *
     * @return the concatenated texts, or "" if there is no instruction
     */
    public static String concatenateInstructions(Instruction[] instructions){
        // Null or empty input gives "" instead of an exception.
        if (instructions == null || instructions.length == 0)
            return "";
        StringBuilder textBuilder = new StringBuilder();
        // Every text gets ". " after it, including the last, e.g. ["Tap", "Wait"] gives "Tap.
        // Wait. ".
        for (Instruction instruction : instructions)
            textBuilder.append(instruction.text).append(". ");
        return textBuilder.toString();
    }

    /**
     * getInstructions - return the instructions of the game for the given level
     *
     * @return the instructions with their images
     */
    public static Instruction[] getInstructions(Context context, Game game, int level){
        Log.d(TAG, "gameMnemonic:" + game.mnemonic);
        String gameRefName = game.mnemonic;


        // The resource name prefix is the mnemonic, except that BREAK_TIME uses its mode.
        if (game == Game.BREAK_TIME)
            gameRefName = game.mode;

        int nbInstructions;

        // Defaults are "<prefix>_instructions" arrays. The branches below override them, and a
        // lookup result of 0 is treated as not found and falls back.
        int defaultInstructionsId = Tools.getIdentifier(context, "array", gameRefName, "instructions");
        int instructionsId = defaultInstructionsId;

        int defaultInstructionsImagesId = Tools.getIdentifier(context, "array", gameRefName, "instructions_images");
        int instructionsImagesId = defaultInstructionsImagesId;

        TypedArray imageArray;
        String[] instructionArray;

        // COOK: recipe mode takes the medium or hard arrays at levels 2 and 3. Ingredient mode,
        // and level 1 or any unlisted level, use the ingredient easy arrays.
        if (game == Game.COOK) {

            // change instruction identifier
            switch (level) {
                case 2:
                    if (game.mode.equals("recipe")){
                        instructionsId = R.array.cook_instructions_recipe_medium;
                        instructionsImagesId = R.array.cook_instructions_recipe_medium_images;
                    }
                    else{
                        instructionsId = R.array.cook_instructions_ingredient_easy;
                        instructionsImagesId = R.array.cook_instructions_ingredient_easy_images;
                    }
                    break;
                case 3:
                    if (game.mode.equals("recipe")) {
                        instructionsId = R.array.cook_instructions_recipe_hard;
                        instructionsImagesId = R.array.cook_instructions_recipe_hard_images;
                    } else {
                        instructionsId = R.array.cook_instructions_ingredient_easy;
                        instructionsImagesId = R.array.cook_instructions_ingredient_easy_images;
                    }
                    break;
                case 1:
                default:
                    instructionsId = R.array.cook_instructions_ingredient_easy;
                    instructionsImagesId = R.array.cook_instructions_ingredient_easy_images;
            }

        } else if (game == Game.TIMELINE) {
            // change instruction identifier
            if (game.allPurposeParameter == 1) {
                // TIMELINE with parameter 1 uses the battle arrays, and any other value keeps the
                // defaults.
                instructionsId = R.array.timeline_battle_instructions;
                instructionsImagesId = R.array.timeline_battle_instructions_images;
            }


        } else if (game == Game.GEO_LOCAL) {
            // change instruction identifier
            if (game.allPurposeParameter == 0) {
                // GEO_LOCAL: parameter 0 selects the place-it arrays and any other value the
                // name-it arrays.
                instructionsId = R.array.geo_placeit_instructions;
                instructionsImagesId = R.array.geo_placeit_instructions_images;
            } else {
                instructionsId = R.array.geo_nameit_instructions;
                instructionsImagesId = R.array.geo_nameit_instructions_images;
            }

        } else if (game == Game.TANGRAM) {
            // change instruction identifier
            if (level == 2) {
                // TANGRAM level 2 changes only the text, keeping the default images.
                instructionsId = Tools.getIdentifier(context, "array", gameRefName, "instructions_medium");
                if (instructionsId == 0)
                    instructionsId = defaultInstructionsId;
            }
            if (level == 3) {
                // TANGRAM level 3 always uses the hard text array, while its images are looked up
                // by name with a fallback.
                instructionsId = R.array.tangram_instructions_hard;
                instructionsImagesId = Tools.getIdentifier(context, "array", gameRefName, "instructions_images_difficult");
                if (instructionsImagesId == 0)
                    instructionsImagesId = defaultInstructionsImagesId;
            }
        } else if (game == Game.CALCULUS) {
            Log.d(TAG, "allPurposeDynamicStringParam (FIX) : " + game.mode + " - " + game.mode);
            // CALCULUS keyboard mode uses the free-answer arrays, and every other mode uses the
            // standard ones.
            if (game.mode.equals("keyboard")) {
                instructionsId = R.array.calculus_instructions_free_answer;
                instructionsImagesId = R.array.calculus_instructions_images_free_answer;
            } else {
                instructionsId = R.array.calculus_instructions;
                instructionsImagesId = R.array.calculus_instructions_images;
            }
        } else if (game == Game.BLOCK_PUZZLE) {

            int tmpInstructionsId = Tools.getIdentifier(context, "array", gameRefName, "instructions");
            instructionsId = (tmpInstructionsId != 0) ? tmpInstructionsId : defaultInstructionsId;

            // With more than one player, the multiplayer text and two-player images replace the
            // defaults, each falling back when not found.
            if (Game.nbPlayer > 1) {
                tmpInstructionsId = Tools.getIdentifier(context, "array", gameRefName, "instructions_multiplayer");
                instructionsId = (tmpInstructionsId != 0) ? tmpInstructionsId : defaultInstructionsId;

                tmpInstructionsId = Tools.getIdentifier(context, "array", gameRefName, "instructions_images_two_players");
                instructionsImagesId = (tmpInstructionsId != 0) ? tmpInstructionsId : defaultInstructionsImagesId;
            }

            // papy timing
            if (Tools.booleanResourceArray(context, R.string.block_puzzle_timed_papy_mode)[0]
                    && Game.currentGame.level > 2 && Game.nbPlayer > 1) {

                // This applies when the first flag of the timed-mode boolean array is set, above
                // level 2, with several players. Its fallback keeps the id already chosen, not the
                // default, and the images are left as they are.
                tmpInstructionsId = Tools.getIdentifier(context, "array", gameRefName, "instructions_multiplayer_hard");
                instructionsId = (tmpInstructionsId != 0) ? tmpInstructionsId : instructionsId;

            }

        } else if (game == Game.COLORFORM) {
            // challenge mode uses the difficult instructions
            if (Tools.booleanResourceArray(context, R.string.simili_challenge_mode)[Game.currentGame.level - 1]) {
                // The challenge flag is indexed by level - 1, so the current level must lie within
                // that boolean array.
                int tmpId = Tools.getIdentifier(context, "array", "colorform_instructions", "difficult");
                instructionsId = (tmpId != 0) ? tmpId : defaultInstructionsId;

                tmpId = Tools.getIdentifier(context, "array", "colorform_instructions_images", "difficult");
                instructionsImagesId = (tmpId != 0) ? tmpId : defaultInstructionsImagesId;

            }

        } else if (game == Game.LOST_POEM) {
            // nothing to do

        } else if (game == Game.SNAKE) {

            // SNAKE switches to the easy arrays only at level 1.
            if (Game.currentGame.level == 1) {
                int tmpId = Tools.getIdentifier(context, "array", "snake_instructions", "easy");
                instructionsId = (tmpId != 0) ? tmpId : defaultInstructionsId;

                tmpId = Tools.getIdentifier(context, "array", "snake_instructions_images", "easy");
                instructionsImagesId = (tmpId != 0) ? tmpId : defaultInstructionsImagesId;
            }

        } else if (game == Game.MUSIC) {

            // MUSIC instructions are dynamic depending on mode
            instructionsId = Tools.getIdentifier(context, "array", Game.currentGame.mode, "instructions");
            // MUSIC names both arrays after the current mode, with no fallback to the defaults.
            instructionsImagesId = Tools.getIdentifier(context, "array", Game.currentGame.mode, "instructions_images");
        }


        // Text and images come from whichever ids the branches above left in place.
        instructionArray = context.getResources().getStringArray(instructionsId);
        imageArray = context.getResources().obtainTypedArray(instructionsImagesId);

        // The count starts at the full text length, and the game rules below may lower or raise
        // it.
        nbInstructions = instructionArray.length;


        // BALL, SIMILI outside challenge mode and LOST_POEM at level 3 keep only the first two
        // lines.
        if (game == Game.BALL || (game == Game.SIMILI && ! Tools.booleanResourceArray(context, R.string.simili_challenge_mode)[Game.currentGame.level - 1])
                || (game == Game.LOST_POEM && level == 3)) {
            // for ball and simili, the third line is displayed with the second one
            // no other instruction here
            nbInstructions = 2;
        } else if (game == Game.RELIBULLE && nbInstructions == 3) {
            // RELIBULLE with exactly three lines: at level 3 the third line takes the first slot,
            // and then two are kept, e.g. ["a","b","c"] becomes ["c","b"].
            if (level == 3) {
                // modifying array
                instructionArray[0] = instructionArray[2];
            }
            nbInstructions = 2;

        } else if (game == Game.COLORMIND) {


            // first sentence is the help text of the level
            int helpResId[] = {R.string.help, R.string.help1, R.string.help2};

            // COLORMIND swaps the first line for the help text of the level, so level must be 1 to
            // 3 to index helpResId.
            instructionArray[0] = context.getResources().getString(helpResId[level - 1]);

        } else if (game == Game.WHACKAMOLE) {

            // WHACKAMOLE takes its count from an int resource array indexed by level - 1.
            nbInstructions = Tools.intResourceArray(context,
                    R.string.whackamole_mole_type_target)[level - 1];

        } else if (game == Game.SNAKE) {

            // SNAKE asks for three lines, which the min below may reduce.
            nbInstructions = 3;

        } else if (game == Game.GEO_LOCAL) {
            // restore the regular instructions of the current geo mode
            if (game.allPurposeParameter == 1) {
                // GEO_LOCAL loads its text and images again by parameter, with 1 for name-it and
                // anything else for place-it.
                instructionArray = context.getResources()
                        .getStringArray(R.array.geo_nameit_instructions);
                imageArray = context.getResources().obtainTypedArray(R.array.geo_nameit_instructions_images);
            } else {
                instructionArray = context.getResources()
                        .getStringArray(R.array.geo_placeit_instructions);
                imageArray = context.getResources().obtainTypedArray(R.array.geo_placeit_instructions_images);
            }

        } else if (game == Game.SLIDE_MAZE) {

            int[] tmpInstructions = Tools.intResourceArray(context, R.string.slide_maze_nb_instructions);
            // SLIDE_MAZE takes its count per level, using index level - 1.
            nbInstructions = tmpInstructions[level - 1];
        }


        // min between instruction array asked for the number present in arrays
        nbInstructions = Math.min(nbInstructions, instructionArray.length);

        // After the min, a requested count larger than the texts is capped, e.g. asking 5 with 3
        // texts gives 3, so indexing never overruns.
        Instruction[] instructions = new Instruction[nbInstructions];

        for (int i = 0; i < nbInstructions; i++) {
            int instructionImage;


            // set instructions
            instructionImage = (i < imageArray.length()) ? imageArray.getResourceId(i, 0) : 0;
            // A line gets image 0 when the image array is shorter than the text array or holds no
            // resource at that index.
            instructions[i] = new Instruction(instructionArray[i], instructionImage);

        }

        // The TypedArray is released only after every image id has been read from it.
        imageArray.recycle();

        return instructions;
    }
}
