package com.teltano.games.legacy.games.tangram.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.tangram.models.GridPositioner;
import com.teltano.games.legacy.games.tangram.models.Shape;
import com.teltano.games.legacy.games.tangram.models.Tangram;
import com.teltano.games.legacy.games.tangram.models.TangramDrawView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base activity of the tangram game: sets up the layouts and lets the user drag the shapes
 */

abstract public class TangramGameActivity extends GameActivity implements View.OnTouchListener {

    //Tag for debug
    private static final String TAG = "TangramGameActivity";

    // List of the shapes composing the tangram
    ArrayList<Shape> shapeList = new ArrayList<>();

    //views
    RelativeLayout rootLayout;
    Tangram currentSolution;
    ImageView shapesLayout;
    RelativeLayout answersLayout ;
    TextView currentTangramName;
    TextView solutionPercentage;
    TangramDrawView tangramDrawView;

    // Screen size
    int screenWidth, screenHeight,shapesLayoutSize;

    // Contained references and margins for initial shapes
    int marginTop,marginLeft;

    // Coordinates of the initial layout(ImageView shapesLayout) after scale
    int[] shapesLayoutPosition = new int[2];

    GridPositioner gridPositionerShapesLayout;
    GridPositioner gridPositionerGlobal;

    // The x and y origins on the screen of any shape I am currently moving
    int xDelta, yDelta;
    int previousPosition[];

    //currentShape the shape which is clicked
    Shape currentShape;//le shape est pas null tout le temps , c'est une solution bancale faudrait pas que ça porte de problèmes

    // Current level, zero-based
    int level;
    ProgressBar progressBar;
    float totalShapeArea;

    // Bottom margin reserved below the shapes layout
    int marginBottom = 150;

    // Solution is showed or not
    boolean isSolutionShowed = false;

    // List which contains all the points of the shapes combined
    ArrayList<PointF> allPoints = new ArrayList<>();

    //Tangram name
    String tangramMnemo;

    //Number of clicks for the current level
    int numberOfMovements = 0;

    // Bool used to rotate the shape or not
    boolean rotate = true;

    // The seven tangram shapes
    Shape square,  parallelogram ,  littleTriangle1,  littleTriangle2, mediumTriangle, bigTriangle1, bigTriangle2;

    PointF shapeInitialCenterPos = new PointF();
    PointF shapeCurrentCenterPos = new PointF();

    //la map servant à stocker la rotation pour chaque shape
    HashMap<Shape,Integer> currentRotationOfShapes = new HashMap<>();

    Button tangramHint;

    //Ensures that the shape moving is only 1
    boolean isMovingShape = false;

    @Override
    protected void initialize() {

    }

    @Override
    protected ViewGroup getGameLayout() {
        return findViewById(R.id.root_tangram);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Game.currentGame = Game.TANGRAM;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.game_tangram_activity);
        rootLayout = findViewById(R.id.root_tangram);
        if (doFinish) return;

        level = Game.currentGame.level > 0 ? Game.currentGame.level-1 : 0;

        // Get width and height of the screen
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;

        marginBottom = (int) getResources().getDimension(R.dimen.dp190);
        // Fix margins and square sizes
        marginTop = (int) getResources().getDimension(R.dimen.dp30);
        marginLeft = (int) getResources().getDimension(R.dimen.dp30);

        // Create a square layout inset from the borders of the screen
        shapesLayoutSize = screenHeight - marginBottom - marginTop;

        // Specify the size of the layouts
        shapesLayout = findViewById(R.id.shapesLayout);
        RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) shapesLayout.getLayoutParams();
        parms.height = shapesLayoutSize;
        parms.width = shapesLayoutSize;
        shapesLayout.setX(marginLeft);
        shapesLayout.setY(marginTop);
        answersLayout = findViewById(R.id.answersLayout);
        parms = (RelativeLayout.LayoutParams) answersLayout.getLayoutParams();

        parms.height = shapesLayoutSize;
        parms.width = shapesLayoutSize;
        answersLayout.setY(marginTop);

        solutionPercentage = findViewById(R.id.solution_percentage);
        // Create a grid for shapes positioning relatively to the shapesLayout origin
        gridPositionerShapesLayout = new GridPositioner(80, 80, marginLeft, screenHeight - marginBottom, marginTop, screenHeight- marginBottom );
        // Create a grid for global positioning
        gridPositionerGlobal = new GridPositioner(80, 80, 0, screenWidth, 0, screenHeight );

        // Drawing view used over the grid
        tangramDrawView = new TangramDrawView(this);
        rootLayout.addView(tangramDrawView);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        tangramDrawView.setLayoutParams(params);

        progressBar = findViewById(R.id.universe_mode_progress_bar_break_time);
        progressBar.setMax(100);
        // Load solution from intent extra
        loadSolution();

        //listener of the button Hint to show the current solution
        currentTangramName = findViewById(R.id.current_tangram_name);
        currentTangramName.setText(currentSolution.getName());
        tangramHint = findViewById(R.id.tangram_hint);
        tangramHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSolution();
            }
        });
    }



/****************************************************************************Interaction with shapes *****************************************************/

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        //image the temporarily moved view
        ImageView temporaryShapeViewToMove = (ImageView) view;
        // touch position relative to the view's parent
        int[] location = new int[2];
        // Touch coordinates are converted from raw screen space into the parent's space: the
        // offset is the view's screen position minus its own X/Y, so x and y are comparable with
        // getLeft() and margins.
        view.getLocationOnScreen(location);
        int offsetX = location[0] - (int)view.getX();
        int offsetY = location[1] - (int)view.getY();
        int x = (int)event.getRawX() - offsetX;
        int y = (int)event.getRawY() - offsetY;

        Shape currentShapeTemp = getTangramShape(temporaryShapeViewToMove);

        currentShape = getTangramShape(temporaryShapeViewToMove);

        Bitmap bitmap = ((BitmapDrawable) temporaryShapeViewToMove.getDrawable()).getBitmap();
        // A copy of the shape's bitmap is sampled for the hit test; getPixel below throws if the
        // touch falls outside the bitmap, and that case is treated as a miss.
        Bitmap bitMapTemp = Bitmap.createBitmap(bitmap);
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Only one shape may be dragged at a time; a second finger going down on another
                // shape is refused until the first is released.
                if (isMovingShape) {
                    return false;
                }
                try {
                    // ignore touches on transparent pixels
                    float touchedX = event.getX() * bitmap.getWidth() / view.getWidth();
                    float touchedY = event.getY() * bitmap.getHeight() / view.getHeight();
                    // Touches on transparent pixels are passed through (returning false) so a
                    // shape lying under the transparent corner of another view can still be picked
                    // up.
                    int pixel = bitMapTemp.getPixel((int) touchedX, (int) touchedY);
                    if (pixel == Color.TRANSPARENT) {
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                // Set only after the pixel check succeeds, so a rejected touch never locks out
                // other shapes.
                isMovingShape=true;
                // to bring the shape on front
                currentShape.getShapeIV().bringToFront();
                // The grid cell before the drag is kept so the subclass can restore or compare it
                // when the drag ends.
                previousPosition = new int[]{currentShapeTemp.getCenterRow(), currentShapeTemp.getCenterCol()};

                // The centre is stored in parent coordinates; it is the reference for deciding
                // whether the drag became a move or stays a tap.
                shapeInitialCenterPos.x = view.getX() + currentShapeTemp.getWidth()/2;
                shapeInitialCenterPos.y = view.getY() + currentShapeTemp.getHeight()/2;

                // flag indicating if the shape can be rotated
                rotate = true;

                // Offset between the finger and the view's top-left corner, kept for the whole
                // drag so the shape does not jump under the finger.
                xDelta = x - view.getLeft();
                yDelta = y - view.getTop();

                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Released on both UP and CANCEL so an interrupted gesture cannot leave every
                // shape locked.
                isMovingShape=false;
                // xDelta and yDelta are recomputed from the release point, so leftMargin and
                // topMargin below equal the view's current left and top; the margins are only
                // written back, not moved.
                xDelta = x - view.getLeft();
                yDelta = y - view.getTop();

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // Change relative origin when touching another point
                // (the left and top margins should be the original ones plus the difference between the new origin and the initial one)
                layoutParams.leftMargin = x - xDelta;
                layoutParams.topMargin = y - yDelta;
                // Update right and bottom margins to correctly display the shape on the next MOVE event
                // (Based on some empirical observations, it is obvious that these margins should be
                // negative, equal in absolute value to the dimension of the side).
                layoutParams.rightMargin = view.getWidth() - layoutParams.leftMargin - screenWidth;
                layoutParams.bottomMargin = view.getHeight() - layoutParams.topMargin - screenHeight;

                view.setLayoutParams(layoutParams);
                // Drawings over the grid from this drag are cleared before the subclass handles
                // snapping and scoring.
                tangramDrawView.clear();

                // The shape found at the start of this event is passed, not the field
                // currentShape, although both come from the same lookup.
                actionUpManager(currentShapeTemp, view);
                break;

            case MotionEvent.ACTION_MOVE:
                // New top-left corner equals the finger position minus the offset stored on
                // ACTION_DOWN.
                lParams.leftMargin = x - xDelta;
                lParams.topMargin = y - yDelta;
                // Update right and bottom margins to correctly display the shape on the next MOVE event
                // (Based on some empirical observations, it is obvious that these margins should be
                // negative, equal in absolute value to the dimension of the side).
                lParams.rightMargin = view.getWidth() - lParams.leftMargin - screenWidth;
                lParams.bottomMargin = view.getHeight() - lParams.topMargin - screenHeight;
                view.setLayoutParams(lParams);

                shapeCurrentCenterPos.x = view.getX() + currentShapeTemp.getWidth()/2;
                shapeCurrentCenterPos.y = view.getY() + currentShapeTemp.getHeight()/2;

                // Distance is measured in grid cells: with a cell 80 px wide, a centre moved 40 px
                // or more rounds to 1 and the gesture is no longer a rotation.
                if (Math.round( Tangram.rawDistance(shapeInitialCenterPos, shapeCurrentCenterPos )/gridPositionerShapesLayout.getCaseWidth() ) >= 1) {
                    rotate = false;
                }

                break;
        }

        // Returning false for UP and MOVE still delivers the next events, because ACTION_DOWN
        // returned true.
        return false;
    }

    /**
     * Find the shape owning the given view
     */
    private Shape getTangramShape(ImageView view) {
        // Views are matched by identity; null is returned for a view that belongs to no shape, and
        // onTouch then fails on currentShape.
        for (Shape s: shapeList) {
            if (s.getShapeIV() == view) {
                return s;
            }
        }
        return null;
    }


/****************************************************************************Build and update the tangram *****************************************************/


    /**
     * Load the tangram solution passed in the intent, normalize it and load its shape images
     */
    private void loadSolution() {
        // The extra must be present and hold a Tangram; no null check is done before it is used.
        Tangram currentSolution = (Tangram) getIntent().getSerializableExtra("tangramSolution");
        // Solution coordinates are scaled to the cell width of the shapes grid, so that grid must
        // exist before this call.
        currentSolution.setNormalizationReference(gridPositionerShapesLayout.getCaseWidth());
        currentSolution.loadShapesImages(this);
        tangramMnemo = currentSolution.getMnemo();

        this.currentSolution = currentSolution;
    }

    /**
     * initialisation of the shapes
     */
    public void initShapes() {
        //to clear the draws on the grid
        tangramDrawView.clear();

        Log.d(TAG, "initShapes for tangram model number "+tangramMnemo);


        // Remove all the Tangram shapes
        if (shapeList.size() != 0) {
            // Old shape views are detached from the root layout before the list is rebuilt, so
            // repeated calls do not stack duplicate views.
            for (int i = 0; i < shapeList.size(); i++) {
                rootLayout.removeView(shapeList.get(i).getShapeIV());
            }
            shapeList.clear();
        }
        Log.d(TAG, "Grid case width: "+ gridPositionerShapesLayout.getCaseWidth()+"      case height: "+gridPositionerShapesLayout.getCaseHeight());
       //to change the parallélogram's shape according the solution
        if (!currentSolution.getFlipParallelogram()) {
            Log.d(TAG, "initShape if with parallelogram /__/");
            square = new Shape(this, 6, gridPositionerShapesLayout.getCaseWidth(), gridPositionerShapesLayout.getCaseHeight(),42,51);
            parallelogram = new Shape(this, 7,gridPositionerShapesLayout.getCaseWidth() ,gridPositionerShapesLayout.getCaseHeight(),57,36);
            littleTriangle1 = new Shape(this, 1, gridPositionerShapesLayout.getCaseWidth(), gridPositionerShapesLayout.getCaseHeight(),32,61);
            littleTriangle2 = new Shape(this, 2, gridPositionerShapesLayout.getCaseWidth(), gridPositionerShapesLayout.getCaseHeight(),52,41);
            mediumTriangle = new Shape(this, 5, gridPositionerShapesLayout.getCaseWidth(), gridPositionerShapesLayout.getCaseHeight(),52,51);
            bigTriangle1 = new Shape(this, 3, gridPositionerShapesLayout.getCaseWidth(), gridPositionerShapesLayout.getCaseHeight(),22,41);
            bigTriangle2 = new Shape(this, 4, gridPositionerShapesLayout.getCaseWidth(), gridPositionerShapesLayout.getCaseHeight(), 42, 21);

            //to always show the shape with the same orientation
            parallelogram.rotateShape(90);
            // The rotation map holds angles in 0..359, while rotateShape may receive negative
            // values: -45 is stored as 315.
            currentRotationOfShapes.put(parallelogram,90);

        } else { //flip the parallel shape according to the Tangram's solution  \__\
            Log.d(TAG, "initShape else with parallelogram \\__\\");
            square = new Shape(this, 6, gridPositionerShapesLayout.getCaseWidth(), gridPositionerShapesLayout.getCaseHeight(),49,38);
            parallelogram = new Shape(this, 7,gridPositionerShapesLayout.getCaseWidth() ,gridPositionerShapesLayout.getCaseHeight(),34,53);
            littleTriangle1 = new Shape(this, 1, gridPositionerShapesLayout.getCaseWidth(), gridPositionerShapesLayout.getCaseHeight(),39,48);
            littleTriangle2 = new Shape(this, 2, gridPositionerShapesLayout.getCaseWidth(), gridPositionerShapesLayout.getCaseHeight(),59,28);
            mediumTriangle = new Shape(this, 5, gridPositionerShapesLayout.getCaseWidth(), gridPositionerShapesLayout.getCaseHeight(),49,48);
            bigTriangle1 = new Shape(this, 3, gridPositionerShapesLayout.getCaseWidth(), gridPositionerShapesLayout.getCaseHeight(),19,38);
            bigTriangle2 = new Shape(this, 4, gridPositionerShapesLayout.getCaseWidth(), gridPositionerShapesLayout.getCaseHeight(), 39, 18);

            //flip the shape vertically
            parallelogram.rotateShape(0);
            currentRotationOfShapes.put(parallelogram,0);
            // Inverting the Y scale mirrors the parallelogram, which rotation alone cannot do;
            // this gives the \__\ form.
            parallelogram.getShapeIV().setScaleY(parallelogram.getShapeIV().getScaleY()*-1);
        }

        //rotating the other shapes in the initial position
        bigTriangle1.rotateShape(-45);
        currentRotationOfShapes.put(bigTriangle1,315);
        bigTriangle2.rotateShape(-135);
        currentRotationOfShapes.put(bigTriangle2,225);


        square.rotateShape(45);
        currentRotationOfShapes.put(square,45);
        mediumTriangle.rotateShape(-90);
        currentRotationOfShapes.put(mediumTriangle,270);
        littleTriangle1.rotateShape(45);
        currentRotationOfShapes.put(littleTriangle1,45);
        littleTriangle2.rotateShape(135);
        currentRotationOfShapes.put(littleTriangle2,135);

        // The list order here is the order in which views are added to the layout, which sets the
        // initial stacking.
        shapeList.add(square);
        shapeList.add(parallelogram);
        shapeList.add(littleTriangle1);
        shapeList.add(littleTriangle2);
        shapeList.add(mediumTriangle);
        shapeList.add(bigTriangle1);
        shapeList.add(bigTriangle2);
    }

    /**
     * Position the shape's view so that its centre lies on its grid cell
     */
    public void moveShape(Shape shape, GridPositioner gridPositioner) {
        float[] coordinates = gridPositioner.getCoordinates(shape.getCenterRow(), shape.getCenterCol());
        // positioning the ImageView in the root layout by position the ImageView setX and SetY
        shape.getShapeIV().setX(coordinates[0] - shape.getWidth()/2);
        shape.getShapeIV().setY(coordinates[1] - shape.getHeight()/2);
    }

    /**
     * Add the shapes to the root layout at their initial positions and reset the progress
     */
    public void initTangram() {

        // Expects initShapes to have filled shapeList and removed any earlier views; otherwise
        // addView fails for views that still have a parent.
        for (Shape currentShape : shapeList) {

            // Assign an OnTouchListener to each shape and add the shapes to the root layout
            currentShape.getShapeIV().setOnTouchListener(this);
            rootLayout.addView(currentShape.getShapeIV());


            // Each view is sized to its shape's dimensions so that the centre-based positioning in
            // moveShape is accurate.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) currentShape.getWidth(), (int) currentShape.getHeight());
            currentShape.getShapeIV().setLayoutParams(layoutParams);
            moveShape(currentShape, gridPositionerShapesLayout);
            // The shape's points are rotated by the view's current rotation so geometry stays in
            // line with what is shown after the start rotations.
            currentShape.rotatePoints(currentShape.getShapeIV().getRotation());
        }

        //to reset time progress bar
        progressBar.setProgress(0);
        solutionPercentage.setText("0%");
    }



    /****************************************************************************Rotating the shape *****************************************************/



    public void rotate45deg(Shape currentShape) {

        // The field currentShape can be null before any touch, so calls with no selection do
        // nothing.
        if (currentShape != null) {
            currentShape.rotateShape(45);
        }
    }



//**********************************************************methods according to the currentState ***********************************************/

    /**
     * Show the corresponding shape according to the tangram's name
     */
    abstract void showSolution();

    /**
     * hide the corresponding shape
     */
    abstract void hideSolution( );

    /**
     * managing the event UP when the move end ( according to the object )
     */
    abstract void actionUpManager(Shape currentShape, View view);


}
