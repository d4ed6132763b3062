/*
 * Runs the drag-and-drop tangram round, where the player drags loose pieces onto an outline and
 * each drop is checked against answer shapes built from the current solution. onCreate reads the
 * per-level timer and hint settings, then waits for the first layout pass so that screen positions
 * are known. Only then does it build the grid for the pieces area, the pieces themselves and,
 * through TangramBuilder, the outline. actionUpManager either rotates the touched piece or
 * compares its grid cell and rotation with the unplaced answer shapes. A match goes through
 * colorizeBlackShape, which updates progress and ends the game once every piece is placed, and a
 * miss goes to repositionShapeInShapesLayout. showSolution spends a hint to place a random
 * unplaced piece, and calculScore maps the counters onto the five score fields.
 */
package com.teltano.games.legacy.games.tangram.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.teltano.games.R;
import com.teltano.games.legacy.games.tangram.models.GridPositioner;
import com.teltano.games.legacy.games.tangram.models.Shape;
import com.teltano.games.legacy.games.tangram.models.TangramBuilder;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TangramDragAndDropActivity extends TangramGameActivity {

    private static final String TAG = "TangramD&DActivity";
    /*---------------------------------------------------------------------------------------------
     *                                        LOCAL VARIABLES
     * ---------------------------------------------------------------------------------------------*/
    private ArrayList<Shape> correctPlacedShapes;
    /**
     * Incremented only in colorizeBlackShape, for player drops and hints alike; it drives the
     * completion percentage.
     */
    private int nbCorrectShapesPlaced;
    private int nbWrongShapesPlaced = 0;
    private List<Shape> answerShapes;
    /**
     * Largest allowed row or column distance is one less than this value, so a drop within 4 cells
     * of the answer center still matches.
     */
    private int positionMargin = 5;
    /**
     * Makes score 3 record the time of the first correct placement only.
     */
    private boolean isFirstClick = true;
    /**
     * Decremented by each hint used; nbMaxHints minus this value gives the hint count for score 4.
     */
    private int nbRemainingHints;
    private int nbMaxHints;


    /*---------------------------------------------------------------------------------------------
     *                                      METHODES
     * ---------------------------------------------------------------------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        correctPlacedShapes = new ArrayList<>();
        setupGameParameters();

        // When doFinish is set, the layout callback is never registered and the game does not
        // start.
        if (doFinish) {
            return;
        }

        /*When activity is loaded, we wait for the layout to be displayed to
        * get the position of layouts on screen in pixels*/
        ViewTreeObserver vto = rootLayout.getViewTreeObserver();
        // Positions on screen are only valid after layout, so all setup that depends on geometry
        // waits for this callback.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Fills shapesLayoutPosition with the screen x and y of the pieces area; the grid
                // below spans from that origin to origin plus shapesLayoutSize on both axes.
                shapesLayout.getLocationOnScreen(shapesLayoutPosition);

                //initialisation de la grille qui va aider à placer les formes au bon endroit
                gridPositionerShapesLayout = new GridPositioner(80, 80,
                        shapesLayoutPosition[0],
                        shapesLayoutPosition[0] + shapesLayoutSize,
                        shapesLayoutPosition[1],
                        shapesLayoutPosition[1] + shapesLayoutSize);

                initShapes();
                initTangram();

                // The builder receives shapeList and gridPositionerGlobal, so it is created after
                // the two init calls.
                TangramBuilder tangramBuilder = new TangramBuilder(answersLayout, shapeList,
                        currentSolution, getApplicationContext(), gridPositionerGlobal);
                // answerShapes is assigned only here, so hint and drop handling rely on this first
                // layout pass having run.
                answerShapes = tangramBuilder.buildTangram();

                // Removing the listener keeps later layout passes from rebuilding the pieces and
                // the outline.
                rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // Runs right away, before the layout callback has fired.
        startGame();
    }

    @Override
    void showSolution() {
        Log.d(TAG, "//======= HINT ======//");
        // A hint is used only while some answer shape is unplaced and hints remain.
        if (correctPlacedShapes.size() != answerShapes.size() && nbRemainingHints > 0) {
            nbRemainingHints--;
            if(nbRemainingHints <= 0){
                //disabling hint button
                tangramHint.setVisibility(View.INVISIBLE);
            }

            // Picks random indices until it hits an unplaced answer shape. The size check above
            // guarantees at least one exists, so the loop ends.
            Random rand = new Random();
            int randIndex = rand.nextInt(answerShapes.size());
            Shape answerShape = answerShapes.get(randIndex);
            while (correctPlacedShapes.contains(answerShape)) {
                randIndex = rand.nextInt(answerShapes.size());
                answerShape = answerShapes.get(randIndex);
            }

            Shape shapeToDisplay = null;
            // Placed pieces are made invisible by colorizeBlackShape, so this finds the first
            // loose piece of the same kind. If none is left, nothing is placed.
            for (Shape s : shapeList) {
                if (s.isSimilar(answerShape) && s.getShapeIV().getVisibility() != View.INVISIBLE) {
                    shapeToDisplay = s;
                    break;
                }
            }

            if (shapeToDisplay != null) {
                colorizeBlackShape(shapeToDisplay, answerShape);
            }

            // Hint placements do not increment nbRightAnswers, so score 1 counts only the player's
            // own matches.
            solutionPercentage.setText(String.format("%d%%", progressBar.getProgress()));
        }
    }

    @Override
    void hideSolution() {

    }

    @Override
    void actionUpManager(Shape shape, View view) {
        Log.d(TAG, "//======= ACTION UP MANAGER =======//");
        // Every release counts as a movement, including taps that only rotate.
        numberOfMovements++;
        Log.d("calculScore", "" + numberOfMovements);
        if (rotate) {
            Log.d(TAG, "Rotating current shape");
            rotate45deg(currentShape);

            int nbrDeg = currentRotationOfShapes.get(shape);

            // Tracked angles cycle as follows: id 6 alternates between 0 and 45, id 7 steps 0, 45,
            // 90, 135 and back to 0, and all others step by 45 with wraparound, for example 315
            // becomes (315+45)%360 = 0.
            if (shape.getId() == 6) {
                nbrDeg = (nbrDeg != 45) ? 45 : 0;
            } else if (shape.getId() == 7) {
                nbrDeg = (nbrDeg != 135) ? nbrDeg + 45 : 0;
            } else {
                nbrDeg = (nbrDeg >= 315) ? ((nbrDeg + 45) % 360) : nbrDeg + 45;
            }
            currentRotationOfShapes.put(shape, nbrDeg);

        } else {
            // The view's center in its parent coordinates is converted into a global grid cell.
            float centerX = view.getX() + view.getWidth() / 2f;
            float centerY = view.getY() + view.getHeight() / 2f;
            int[] rowColumn = gridPositionerGlobal.getRowColumn(centerX, centerY);
            Log.d(TAG, "Current centerPos Row: " + rowColumn[0] + "     Col" + rowColumn[1]);
            int currentRotation = currentRotationOfShapes.get(shape);
            for (Shape answerShape : answerShapes) {
                // Requires an unplaced answer shape of a similar kind, the exact rotation and a
                // center within the margin. Example: row 10 against answer row 14 gives a distance
                // of 4 and matches, while row 15 gives 5 and fails.
                if (!correctPlacedShapes.contains(answerShape)
                        && shape.isSimilar(answerShape)
                        && currentRotation == answerShape.getCorrectRotation()
                        && Math.abs(rowColumn[0] - answerShape.getCenterRow()) < positionMargin
                        && Math.abs(rowColumn[1] - answerShape.getCenterCol()) < positionMargin) {
                    Log.d(TAG, "Shape " + shape.getName() + " matches with shape " + answerShape.getName());
                    nbRightAnswers++;
                    colorizeBlackShape(shape, answerShape);
                    SoundsManager.getInstance().playSoundForCorrectAnswer();
                    solutionPercentage.setText(String.format("%d%%", progressBar.getProgress()));
                    // Returning after the first match keeps one drop from filling two answer
                    // slots.
                    return;
                }
            }
            Log.d(TAG, "No matching found for current shape " + shape.getName());
            repositionShapeInShapesLayout(shape);
        }
    }

    public void setupGameParameters() {
        // Per-level arrays come from resources and are indexed by level; a null array leaves the
        // inherited defaults in place.
        boolean[] useTimerValues = Tools.booleanResourceArray(this, R.string.tangram_use_timer);
        if (useTimerValues != null) {
            useTimer = useTimerValues[level];
            showTimer = useTimerValues[level];
        }

        int[] nbMaxIndicationsValues = Tools.intResourceArray(this, R.string.tangram_nb_hints);
        if (nbMaxIndicationsValues != null) {
            nbRemainingHints = nbMaxIndicationsValues[level];
            nbMaxHints = nbMaxIndicationsValues[level];
            if (nbRemainingHints <= 0)
                tangramHint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides the dragged piece and shows drawable "shape_<id>" of that piece in the answer slot,
     * with its color filter cleared. The slot is then recorded as placed.
     */
    private void colorizeBlackShape(Shape shape, Shape answerShape) {
        //hiding transparent shape that is with non transparent shape
        shape.getShapeIV().setVisibility(View.INVISIBLE);
        if (isFirstClick) {
            // if first shape placed in the game
            gameScore.setScore3((int) time);
            isFirstClick = false;
        }
        int resourceId = getResources().getIdentifier(
                "shape_" + shape.getId(),
                "drawable",
                getPackageName());
        answerShape.getShapeIV().setImageResource(resourceId);
        answerShape.getShapeIV().setColorFilter(null);
        correctPlacedShapes.add(answerShape);
        nbCorrectShapesPlaced++;
        // Called after the counter is incremented, so the final placement triggers the end of the
        // game inside getCompletionPercentage.
        progressBar.setProgress((int) getCompletionPercentage());
    }

    public void repositionShapeInShapesLayout(Shape shape) {
        Log.d(TAG, "//======= REPOSITIONING SHAPE =======//");
        ImageView shapeView = shape.getShapeIV();
        float shapeCenterX = shapeView.getX() + shapeView.getWidth() / 2f;
        float shapeCenterY = shapeView.getY() + shapeView.getHeight() / 2f;
        Log.d(TAG, "Shape x: " + shapeCenterX + "   y: " + shapeCenterY);

        // The center is compared against the screen bounds of the pieces area. A drop inside snaps
        // to that area's grid, and a drop outside counts as a wrong placement.
        if (shapeCenterX >= shapesLayoutPosition[0]
                && shapeCenterX <= shapesLayoutPosition[0] + shapesLayoutSize
                && shapeCenterY >= shapesLayoutPosition[1]
                && shapeCenterY <= shapesLayoutPosition[1] + shapesLayoutSize) {
            // if shape has been dropped inside the shapes layout, we recalculate
            // the new position of the shape in the shapesLayout upon the shape's position
            Log.d(TAG, "Shape has been dropped inside the shapes layout: making space between shapes");
            int[] shapesLayoutRowColumn = gridPositionerShapesLayout.getRowColumn(shapeCenterX, shapeCenterY);
            // Points that the grid reports as out of zone fall back to the cell the piece came
            // from.
            if (shapesLayoutRowColumn[0] == GridPositioner.OUT_OF_ZONE || shapesLayoutRowColumn[1] == GridPositioner.OUT_OF_ZONE) {
                shape.setCenterRow(previousPosition[0]);
                shape.setCenterCol(previousPosition[1]);
            } else {
                shape.setCenterRow(shapesLayoutRowColumn[0]);
                shape.setCenterCol(shapesLayoutRowColumn[1]);
            }
        } else {
            Log.d(TAG, "Shape has been dropped outside the shapes layout: move failed");
            shape.setCenterRow(previousPosition[0]);
            shape.setCenterCol(previousPosition[1]);
            SoundsManager.getInstance().playSoundForWrongAnswer();
            nbWrongShapesPlaced++;
        }

        // Each path ends here, so the piece is always moved using the pieces-area grid.
        moveShape(shape, gridPositionerShapesLayout);
    }


    /**
     * Calcul du pourcentage de tangram résolu, fin de partie quand toutes les pièces sont placées
     * Cette méthode est lancée à chaque fois qu'une pièce du tangram est bien placée
     */
    private float getCompletionPercentage() {
        // Reaching the total pauses the timer, shows the dialogs and ends the game as a side
        // effect of computing the percentage.
        if (nbCorrectShapesPlaced == answerShapes.size()) {
            if (countDownTimer != null)
                countDownTimer.pause();
            showDialogsAndSendResult(0, 5000);
            gameOver();
        }

        // Integer division truncates, for example 3 of 7 pieces gives 300 / 7 = 42.
        return (nbCorrectShapesPlaced * 100) / answerShapes.size();
    }

    @Override
    public void calculScore() {
        super.calculScore();
        /*
         * Score 1 = nombre de formes correctes
         * Score 2 = nombre de formes incorrectes
         * Score 3 = temps écoulé au premier placement correct
         * Score 4 = nombre d'indications demandées
         * Score 5 = nombre de mouvements enregistrés
         */
        gameScore.setScore1(nbRightAnswers);
        gameScore.setScore2(nbWrongShapesPlaced);
        // Hints used, for example 3 allowed with 1 left gives 2.
        gameScore.setScore4(nbMaxHints - nbRemainingHints);
        gameScore.setScore5(numberOfMovements);
        gameScore.setExtraData(tangramMnemo);

        gameParams.setNbRightAnswers(gameScore.getScore1());
        gameParams.setNbWrongAnswers(gameScore.getScore2());
        gameParams.setIndications(gameScore.getScore4(), answerShapes.size());
        Log.d("calculScore", gameScore.toString());
    }
}
