/*
 * Generates a random sliding-maze level on a grid indexed mazeBoard[y][x], where each Pair holds
 * (x, y) and a move slides until it meets a border or an obstacle. The second constructor retries
 * until a board is accepted: clear the board, scatter obstacles, then build a route of pathLength
 * slides. That route comes from mutually recursive vertical and horizontal steps that mark PATH
 * cells, may drop a stopping obstacle, and undo a slide with cancelPath when the rest of the route
 * fails. playerPosition, corners and mazeBoard are shared state that the builder methods read and
 * rewrite, so a revert must put playerPosition back before erasing cells. After a board is
 * accepted, death traps go first on a one-move win from the start, then on each shorter route
 * found by a bounded depth-first search, and the rest on random empty cells.
 */
package com.teltano.games.legacy.games.slide_maze.models;

import android.util.Log;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Random;

public class SlideMazePathCreator extends SlideMaze {

    private final String TAG = "MazeGeneration" ;
    /**
     * Depth cap for findPath. The search tries four directions at every level, so six levels mean
     * up to 4^6 = 4096 move sequences.
     */
    private final int SEARCH_MAX_DEPTH = 6;
    /**
     * height is the number of rows (first board index) and width the number of columns (second
     * index).
     */
    private int height ;
    private int width;
    /**
     * Source of every random choice here: the start side, slide lengths, branch order and trap
     * cells.
     */
    protected Random rnd = new Random();

    /**
     * Builds a blank board with only a random border start. No path, obstacles or traps are
     * generated.
     */
    public SlideMazePathCreator(int height, int width) {
        super() ;
        this.height = height ;
        this.width = width ;
        // height and width are assigned first because generatePoint draws coordinates from them.
        this.startPoint = generatePoint() ;
        resetMazeBoard();
        corners.add(startPoint) ;
    }

    public SlideMazePathCreator(int height, int width, int pathLength, int obstaclesNumber, int deathTrapNumber) {
        super();
        this.height = height ;
        this.width = width ;
        // The start is drawn once and kept for every attempt below, while obstacles and the path
        // are redrawn each time.
        this.startPoint = generatePoint() ;

        // There is no attempt limit, so this loop ends only when an attempt passes every check.
        while(true) {
            // Each attempt starts from a blank board with the player on the start, so nothing from
            // a failed attempt survives.
            resetMazeBoard();
            // Obstacles go down before the path, so the slides are shaped by them.
            spawnObstacles(height, width, obstaclesNumber);
            boolean isGenerationSuccess ;
            try{
                isGenerationSuccess = createSolutionPath(pathLength) ;
            } catch (Error e) {
                // Only Error subclasses are logged and retried here; an Exception thrown by the
                // builder leaves the constructor.
                Log.e(TAG, "MazeGeneration: ", e);
                continue;
            }
            // An attempt is accepted only when the builder succeeds, endPoint is not the very
            // startPoint object (a reference comparison), and exactly one PATH cell touches the
            // start.
            if(isGenerationSuccess
                    && this.startPoint != this.endPoint
                    && isSingleStartDirection()) {
                break;
            }
        }
        Log.d(TAG, "SlideMazePathCreator: Generation successful");
        // The first slide overwrote the start cell with PATH, so START and END are written only
        // after generation.
        this.mazeBoard[this.startPoint.second][this.startPoint.first] = CellContent.START ;
        this.mazeBoard[this.endPoint.second][this.endPoint.first] = CellContent.END ;

        // The builder leaves playerPosition on the end cell, and the trap placement plays moves
        // from the player, so it is reset first.
        resetPlayer() ;
        // height and width are passed here into parameters named (width, height), which pass them
        // on to spawnAtRandom in its (height, width) order, so the row and column bounds line up.
        spawnDeathTrap(height, width, deathTrapNumber, pathLength);
        logBoard() ;
        logCorners() ;
    }

    /**
     * Tells whether a slide in direction d has just reached the start's row (vertical moves) or
     * column (horizontal moves) within one cell of the start. Example: start (0, 3), sliding up in
     * column 1 to y = 3 gives x - 0 = 1 and an equal row, so this returns true and the builder
     * abandons the slide.
     */
    private boolean adjacentToStart(Direction d, int x, int y){
        boolean isAdjacent = false ;
        switch (d){
            case UP:
            case DOWN:
                if(-1 <= x - startPoint.first && x - startPoint.first <= 1
                        && y == startPoint.second){
                    isAdjacent = true ;
                }
                break;
            case RIGHT:
            case LEFT:
                if(-1 <= y - startPoint.second && y - startPoint.second <= 1){
                    if(x == startPoint.first){
                        isAdjacent = true ;
                    }
                }
                break;
        }
        return isAdjacent;
    }

    /**
     * Erases a slide that ended at (x, y), walking back toward playerPosition, which must still
     * hold the slide's origin. With clearNext set, it also removes the stopping obstacle one cell
     * beyond the end in direction d. Inside the loop, a cell is kept when a cell beside it across
     * the slide is PATH, so a path crossing or running next to this one is not cut.
     */
    public void cancelPath(Direction d, int x, int y, boolean clearNext){
        Log.d(TAG, "cancelPath : to " + playerPosition.first + " " + playerPosition.second);
        switch (d){

            case UP:
                if(clearNext) mazeBoard[y-1][x] = CellContent.VOID ;
                // Trace for UP from origin y = 5 to end y = 2: rows 3, 4 and 5 are cleared in turn
                // and y stops at 5. The end row 2 is left alone because the slide never marked it.
                for(; y != playerPosition.second; y++){
                    if(x - 1 >= 0 && mazeBoard[y+1][x-1] == CellContent.PATH) continue;
                    if(x + 1 < width && mazeBoard[y+1][x+1] == CellContent.PATH) continue ;
                    mazeBoard[y+1][x] = CellContent.VOID ;
                }
                break;

            case DOWN:
                if(clearNext) mazeBoard[y+1][x] = CellContent.VOID ;
                for(; y != playerPosition.second; y--){
                    if(x - 1 >= 0 && mazeBoard[y-1][x-1] == CellContent.PATH) continue;
                    if(x + 1 < width && mazeBoard[y-1][x+1] == CellContent.PATH) continue ;
                    mazeBoard[y-1][x] = CellContent.VOID ;
                }
                break;
            case LEFT:
                // The horizontal cases test the cells above and below instead, bounded by height.
                if(clearNext) mazeBoard[y][x - 1] = CellContent.VOID ;
                for(; x != playerPosition.first; x++){
                    if(y - 1 >= 0 && mazeBoard[y - 1][x+1] == CellContent.PATH) continue;
                    if(y + 1 < height && mazeBoard[y + 1][x + 1] == CellContent.PATH) continue ;
                    mazeBoard[y][x + 1] = CellContent.VOID ;
                }
                break;
            case RIGHT:
                if(clearNext) mazeBoard[y][x + 1] = CellContent.VOID ;
                for(; x != playerPosition.first; x--){
                    if(y - 1 >= 0 && mazeBoard[y - 1][x - 1] == CellContent.PATH) continue;
                    if(y + 1 < height && mazeBoard[y + 1][x - 1] == CellContent.PATH) continue ;
                    mazeBoard[y][x - 1] = CellContent.VOID ;
                }
                break;
        }
        // After the loop (x, y) is the origin, so the origin is cleared here even if a
        // neighbouring PATH kept it inside the loop.
        mazeBoard[y][x] = CellContent.VOID ;
    }

    /**
     * Draws one upward slide from playerPosition; on success it moves the player to the stop cell
     * and records that cell as a corner. nbCell is the wanted length: once it runs out, the slide
     * stops at the next chance by placing an obstacle beyond it, otherwise it runs on to a border
     * or an existing obstacle. It returns false when the slide reaches the start's row beside the
     * start or ends on a PATH cell it may not use, and in those cases cancelPath erases its cells.
     */
    public boolean createSolutionPathUp(boolean isLastStep, int nbCell) {
        if (!SlideMazeMovement.isMoveLegal(mazeBoard, Direction.UP, playerPosition)) {
            return false;
        }
        Log.d(TAG, "createSolutionPathUp: UP");
        boolean blockedUp = false;
        int y = playerPosition.second;

        // Slide until the border or an obstacle is reached
        while (y - 1 >= 0
                && mazeBoard[y - 1][playerPosition.first] != CellContent.OBSTACLE) {
            // The cell being left is marked, not the one arrived at. The stop cell stays unmarked
            // until a later slide leaves it.
            mazeBoard[y][playerPosition.first] = CellContent.PATH;
            y--;
            nbCell--;
            if (adjacentToStart(Direction.UP, playerPosition.first, y)) {
                cancelPath(Direction.UP, playerPosition.first, y, false);
                return false;
            }

            // Example: player at y = 6, nbCell = 2. After y = 5 and y = 4 the count reaches 0; if
            // row 3 is VOID an obstacle goes there and the slide stops at 4. If row 3 is not VOID,
            // the slide keeps going and the test repeats at each further cell.
            if (nbCell <= 0) {
                if (y - 1 >= 0
                        && mazeBoard[y - 1][playerPosition.first] == CellContent.VOID) {
                    // Before the last step the slide may not stop on a cell that is already
                    // marked, so it is stretched by one more cell and checked again.
                    if (!isLastStep && mazeBoard[y][playerPosition.first] != CellContent.VOID) {
                        nbCell = 1;
                        continue;
                    }
                    // Stop the slide here with a new obstacle
                    blockedUp = true;
                    // blockedUp lets cancelPath remove this obstacle if the stop is rejected
                    // below.
                    mazeBoard[y - 1][playerPosition.first] = CellContent.OBSTACLE;
                    break;
                }
            }
        }

        // Stopping on an existing path is only allowed at the last step, outside a corner
        boolean foundNextPosition = mazeBoard[y][playerPosition.first] == CellContent.PATH;
        if (foundNextPosition) {
            boolean validated = false;
            for (Pair<Integer, Integer> pair : corners) {
                if (pair.first == playerPosition.first && pair.second == y) {
                    validated = true;
                    break;
                }
            }
            if (!isLastStep || validated) {
                cancelPath(Direction.UP, playerPosition.first, y, blockedUp);
                return false;
            }
        }
        // A new Pair is stored, so earlier corners entries keep their own coordinates.
        playerPosition = new Pair<>(playerPosition.first, y);
        corners.add(playerPosition);
        return true;
    }

    /**
     * Same scheme as createSolutionPathUp, with y growing toward height - 1.
     */
    public boolean createSolutionPathDown(boolean isLastStep, int nbCell) {
        if (!SlideMazeMovement.isMoveLegal(mazeBoard, Direction.DOWN, playerPosition)) {
            return false;
        }
        Log.d(TAG, "createSolutionPathDown: DOWN");
        boolean blockedDown = false;
        int y = playerPosition.second;

        // Slide until the border or an obstacle is reached
        while (y + 1 < height
                && mazeBoard[y + 1][playerPosition.first] != CellContent.OBSTACLE) {
            mazeBoard[y][playerPosition.first] = CellContent.PATH;
            y++;
            nbCell--;
            if (adjacentToStart(Direction.DOWN, playerPosition.first, y)) {
                cancelPath(Direction.DOWN, playerPosition.first, y, false);
                return false;
            }

            if (nbCell <= 0) {
                if (y + 1 < height
                        && mazeBoard[y + 1][playerPosition.first] == CellContent.VOID) {
                    if (!isLastStep && mazeBoard[y][playerPosition.first] != CellContent.VOID) {
                        nbCell = 1;
                        continue;
                    }
                    // Stop the slide here with a new obstacle
                    blockedDown = true;
                    mazeBoard[y + 1][playerPosition.first] = CellContent.OBSTACLE;
                    break;
                }
            }
        }

        // Stopping on an existing path is only allowed at the last step, outside a corner
        boolean foundNextPosition = mazeBoard[y][playerPosition.first] == CellContent.PATH;
        if (foundNextPosition) {
            boolean validated = false;
            for (Pair<Integer, Integer> pair : corners) {
                if (pair.first == playerPosition.first && pair.second == y) {
                    validated = true;
                    break;
                }
            }
            if (!isLastStep || validated) {
                cancelPath(Direction.DOWN, playerPosition.first, y, blockedDown);
                return false;
            }
        }
        playerPosition = new Pair<>(playerPosition.first, y);
        corners.add(playerPosition);
        return true;
    }

    /**
     * Same scheme as createSolutionPathUp along the player's row, with x shrinking toward 0.
     */
    public boolean createSolutionPathLeft(boolean isLastStep, int nbCell) {
        if (!SlideMazeMovement.isMoveLegal(mazeBoard, Direction.LEFT, playerPosition)) {
            return false;
        }
        Log.d(TAG, "createSolutionPathLeft: LEFT");
        boolean blockedLeft = false;
        int x = playerPosition.first;

        // Slide until the border or an obstacle is reached
        while (x - 1 >= 0
                && mazeBoard[playerPosition.second][x - 1] != CellContent.OBSTACLE) {
            mazeBoard[playerPosition.second][x] = CellContent.PATH;
            x--;
            nbCell--;
            if (adjacentToStart(Direction.LEFT, x, playerPosition.second)) {
                cancelPath(Direction.LEFT, x, playerPosition.second, false);
                return false;
            }

            if (nbCell <= 0) {
                if (x - 1 >= 0
                        && mazeBoard[playerPosition.second][x - 1] == CellContent.VOID) {
                    if (!isLastStep && mazeBoard[playerPosition.second][x] != CellContent.VOID) {
                        nbCell = 1;
                        continue;
                    }
                    // Stop the slide here with a new obstacle
                    blockedLeft = true;
                    mazeBoard[playerPosition.second][x - 1] = CellContent.OBSTACLE;
                    break;
                }
            }
        }

        // Stopping on an existing path is only allowed at the last step, outside a corner
        boolean foundNextPosition = mazeBoard[playerPosition.second][x] == CellContent.PATH;
        if (foundNextPosition) {
            boolean validated = false;
            for (Pair<Integer, Integer> pair : corners) {
                if (pair.first == x && pair.second == playerPosition.second) {
                    validated = true;
                    break;
                }
            }
            if (!isLastStep || validated) {
                cancelPath(Direction.LEFT, x, playerPosition.second, blockedLeft);
                return false;
            }
        }
        playerPosition = new Pair<>(x, playerPosition.second);
        corners.add(playerPosition);
        return true;
    }

    /**
     * Same scheme along the row, with x growing toward width - 1.
     */
    public boolean createSolutionPathRight(boolean isLastStep, int nbCell){
        if(!SlideMazeMovement.isMoveLegal(mazeBoard, Direction.RIGHT, playerPosition)) {
            return false;
        }
        Log.d(TAG, "createSolutionPathRight: RIGHT");
        boolean blockedRight = false;
        int x = playerPosition.first ;

        // Slide until the border or an obstacle is reached
        while(x + 1 < width
                && mazeBoard[playerPosition.second][x + 1] != CellContent.OBSTACLE){
            mazeBoard[playerPosition.second][x] = CellContent.PATH ;
            x++ ;
            nbCell-- ;
            if(adjacentToStart(Direction.RIGHT, x, playerPosition.second)) {
                cancelPath(Direction.RIGHT, x, playerPosition.second, false);
                return false ;
            }

            if(nbCell <= 0){
                if(x + 1 < width
                        && mazeBoard[playerPosition.second][x + 1] == CellContent.VOID){
                    if(!isLastStep && mazeBoard[playerPosition.second][x] != CellContent.VOID){
                        nbCell = 1 ;
                        continue ;
                    }
                    // Stop the slide here with a new obstacle
                    blockedRight = true ;
                    mazeBoard[playerPosition.second][x + 1] = CellContent.OBSTACLE ;
                    break ;
                }
            }
        }

        // Stopping on an existing path is only allowed at the last step, outside a corner
        boolean foundNextPosition = mazeBoard[playerPosition.second][x] == CellContent.PATH ;
        if(foundNextPosition){
            boolean validated = false ;
            for(Pair<Integer, Integer> pair : corners){
                if(pair.first == x && pair.second == playerPosition.second){
                    validated = true ;
                    break ;
                }
            }
            if(!isLastStep || validated) {
                cancelPath(Direction.RIGHT, x, playerPosition.second, blockedRight) ;
                return false ;
            }
        }
        playerPosition = new Pair<>(x, playerPosition.second);
        corners.add(playerPosition) ;
        return true ;
    }

    /**
     * One level of the backtracking builder: a vertical slide, then the remaining steps go to
     * createSolutionPathHorizontal, so the route alternates axes. With steps = 0 the current
     * position becomes endPoint. Up is tried first only when it is legal and a coin flip agrees;
     * otherwise down goes first. After a failed continuation the slide is undone and the other
     * direction is tried, and false means neither worked.
     */
    public boolean createSolutionPathVertical(int steps) {
        if (steps == 0) {
            endPoint = playerPosition ;
            return true;
        }
        // isLastStep lets only the final slide stop on an existing path cell.
        boolean isLastStep = steps == 1 ;
        Pair<Integer, Integer> previousPosition = playerPosition ;

        if (SlideMazeMovement.isMoveLegal(mazeBoard, Direction.UP, playerPosition)
                && rnd.nextBoolean()){
            // The up length is drawn in 1..y, the number of rows above; y = 4 gives 1 to 4.
            if (createSolutionPathUp(isLastStep, rnd.nextInt(playerPosition.second) + 1)) {
                if (createSolutionPathHorizontal(steps - 1)){
                    return true;
                }
                // Undo order matters: playerPosition goes back to the origin before cancelPath,
                // because cancelPath walks back to playerPosition. The corner pushed by the slide
                // is popped as well.
                Pair<Integer, Integer> brokenPosition = playerPosition ;
                playerPosition = previousPosition ;
                corners.remove(corners.size() - 1);
                Log.i(TAG, "createSolutionPathVertical: Revert from " + brokenPosition.first + " " + brokenPosition.second
                        + " to " + previousPosition.first + " " + previousPosition.second);
                cancelPath(Direction.UP, brokenPosition.first, brokenPosition.second, false);
            }
            // The down length is in 1..height - y; at y = height - 1, nextInt(1) gives 0, so the
            // length is 1.
            if (createSolutionPathDown(isLastStep, rnd.nextInt(height - playerPosition.second) + 1)) {
                if (createSolutionPathHorizontal(steps - 1)){
                    return true;
                }
                Pair<Integer, Integer> brokenPosition = playerPosition ;
                playerPosition = previousPosition ;
                corners.remove(corners.size() - 1);
                Log.i(TAG, "createSolutionPathVertical: Revert from " + brokenPosition.first + " " + brokenPosition.second
                        + " to " + previousPosition.first + " " + previousPosition.second);
                cancelPath(Direction.DOWN, brokenPosition.first, brokenPosition.second, false);
            }
        } else {
            if (createSolutionPathDown(isLastStep, rnd.nextInt(height - playerPosition.second) + 1)) {
                if (createSolutionPathHorizontal(steps - 1)){
                    return true;
                }
                Pair<Integer, Integer> brokenPosition = playerPosition ;
                playerPosition = previousPosition ;
                corners.remove(corners.size() - 1);
                Log.i(TAG, "createSolutionPathVertical: Revert from " + brokenPosition.first + " " + brokenPosition.second
                        + " to " + previousPosition.first + " " + previousPosition.second);
                cancelPath(Direction.DOWN, brokenPosition.first, brokenPosition.second, false);
            }
            // nextInt needs a positive bound, so row 0 returns here instead of calling nextInt(0).
            if (playerPosition.second == 0) return false;
            if (createSolutionPathUp(isLastStep, rnd.nextInt(playerPosition.second) + 1)) {
                if (createSolutionPathHorizontal(steps - 1)){
                    return true;
                }
                Pair<Integer, Integer> brokenPosition = playerPosition ;
                playerPosition = previousPosition ;
                corners.remove(corners.size() - 1);
                Log.i(TAG, "createSolutionPathVertical: Revert from " + brokenPosition.first + " " + brokenPosition.second
                        + " to " + previousPosition.first + " " + previousPosition.second);
                cancelPath(Direction.UP, brokenPosition.first, brokenPosition.second, false);
            }
        }
        return false ;
    }

    /**
     * Horizontal counterpart: a left or right slide, then createSolutionPathVertical for the rest.
     * Left is tried first only when it is legal and a coin flip agrees.
     */
    public boolean createSolutionPathHorizontal(int steps) {
        if (steps == 0) {
            endPoint = playerPosition ;
            return true;
        }
        boolean isLastStep = steps == 1 ;
        Pair<Integer, Integer> previousPosition = playerPosition ;

        if (SlideMazeMovement.isMoveLegal(mazeBoard, Direction.LEFT, playerPosition)
                && rnd.nextBoolean()){
            // The left length is in 1..x, the number of columns to the left.
            if (createSolutionPathLeft(isLastStep, rnd.nextInt(playerPosition.first) + 1)) {
                if (createSolutionPathVertical(steps - 1)){
                    return true;
                }
                Pair<Integer, Integer> brokenPosition = playerPosition ;
                playerPosition = previousPosition ;
                corners.remove(corners.size() - 1);
                Log.i(TAG, "createSolutionPathVertical: Revert from " + brokenPosition.first + " " + brokenPosition.second
                        + " to " + previousPosition.first + " " + previousPosition.second);
                cancelPath(Direction.LEFT, brokenPosition.first, brokenPosition.second, false);
            }
            // The right length is in 1..width - x.
            if (createSolutionPathRight(isLastStep, rnd.nextInt(width - playerPosition.first) + 1)) {
                if (createSolutionPathVertical(steps - 1)){
                    return true;
                }
                Pair<Integer, Integer> brokenPosition = playerPosition ;
                playerPosition = previousPosition ;
                corners.remove(corners.size() - 1);
                Log.i(TAG, "createSolutionPathVertical: Revert from " + brokenPosition.first + " " + brokenPosition.second
                        + " to " + previousPosition.first + " " + previousPosition.second);
                cancelPath(Direction.RIGHT, brokenPosition.first, brokenPosition.second, false);
            }
        } else {
            if (createSolutionPathRight(isLastStep, rnd.nextInt(width - playerPosition.first) + 1)) {
                if (createSolutionPathVertical(steps - 1)){
                    return true;
                }
                Pair<Integer, Integer> brokenPosition = playerPosition ;
                playerPosition = previousPosition ;
                corners.remove(corners.size() - 1);
                Log.i(TAG, "createSolutionPathVertical: Revert from " + brokenPosition.first + " " + brokenPosition.second
                        + " to " + previousPosition.first + " " + previousPosition.second);
                cancelPath(Direction.RIGHT, brokenPosition.first, brokenPosition.second, false);
            }
            // Column 0 would give nextInt(0), so it returns false here.
            if (playerPosition.first == 0) return false;
            if (createSolutionPathLeft(isLastStep, rnd.nextInt(playerPosition.first) + 1)) {
                if (createSolutionPathVertical(steps - 1)){
                    return true;
                }
                Pair<Integer, Integer> brokenPosition = playerPosition ;
                playerPosition = previousPosition ;
                corners.remove(corners.size() - 1);
                Log.i(TAG, "createSolutionPathVertical: Revert from " + brokenPosition.first + " " + brokenPosition.second
                        + " to " + previousPosition.first + " " + previousPosition.second);
                cancelPath(Direction.LEFT, brokenPosition.first, brokenPosition.second, false);
            }
        }
        return false ;
    }

    /**
     * A coin flip picks the axis of the first slide. steps is the total number of slides, one
     * recursion level each.
     */
    public boolean createSolutionPath(int steps){
       if (rnd.nextBoolean()) {
           return createSolutionPathHorizontal(steps);
       } else {
           return createSolutionPathVertical(steps);
       }
    }

    /**
     * Counts the start's four neighbours that are PATH, skipping any off the board; the board
     * passes only with exactly one. Example: a start on the left edge with PATH only to its right
     * gives 1.
     */
    private boolean isSingleStartDirection(){
        int direction = 0 ;
        int startX = (int)startPoint.first;
        int startY = (int)startPoint.second;
        if(startX - 1 >= 0 && mazeBoard[startY][startX - 1] == CellContent.PATH) ++direction;
        if(startX + 1 < width && mazeBoard[startY][startX + 1] == CellContent.PATH) ++direction;
        if(startY - 1 >= 0 && mazeBoard[startY - 1][startX] == CellContent.PATH) ++direction;
        if(startY + 1 < height && mazeBoard[startY + 1][startX] == CellContent.PATH) ++direction;
        Log.d(TAG, "isSingleStartDirection: Start direction :" + direction);
        return direction == 1;
    }

    /**
     * Walks from the start in one direction until a border or an obstacle and returns, nearest
     * first, the coordinate along that line (row for UP/DOWN, column for LEFT/RIGHT) of each VOID
     * cell. The obstacle test reads the start's column or row but the VOID test reads the
     * player's. They index the same line only while the player shares that column or row.
     */
    protected ArrayList<Integer> getVoidCellsInDirection(Direction direction){
        ArrayList<Integer> ret = new ArrayList<>();
        int x, y ;
        switch (direction) {
            case UP:
                y = startPoint.second - 1 ;
                while (y >= 0
                            && mazeBoard[y][(int) startPoint.first] != CellContent.OBSTACLE) {
                    if (mazeBoard[y][(int) playerPosition.first] == CellContent.VOID) {
                        ret.add(y);
                    }
                    --y;
                }
                break ;
            case DOWN:
                y = startPoint.second + 1 ;
                while (y < height
                            && mazeBoard[y][(int) startPoint.first] != CellContent.OBSTACLE) {
                    if (mazeBoard[y][(int) playerPosition.first] == CellContent.VOID) {
                        ret.add(y);
                    }
                    ++y;
                }
                break ;
            case LEFT:
                x = startPoint.first - 1 ;
                while (x >= 0
                        && mazeBoard[(int) startPoint.second][x] != CellContent.OBSTACLE) {
                    if (mazeBoard[(int) playerPosition.second][x] == CellContent.VOID) {
                        ret.add(x);
                    }
                    --x;
                }
                break ;
            case RIGHT:
                x = startPoint.first + 1 ;
                while (x < width
                        && mazeBoard[(int) startPoint.second][x] != CellContent.OBSTACLE) {
                    if (mazeBoard[(int) playerPosition.second][x] == CellContent.VOID) {
                        ret.add(x);
                    }
                    ++x;
                }
                break ;
        }
        return ret;
    }

    /**
     * Picks a border cell: left column, right column, top row or bottom row with equal chance,
     * then a random cell along it. Grid corners can come from two of the cases.
     */
    private Pair<Integer, Integer> generatePoint(){
        switch (rnd.nextInt(4)) {
            case 0 :
                return new Pair<>(0, rnd.nextInt(height));
            case 1 :
                return new Pair<>(width - 1, rnd.nextInt(height));
            case 2 :
                return new Pair<>(rnd.nextInt(width), 0);
            default:
                return new Pair<>(rnd.nextInt(width), height - 1);
        }
    }

    /**
     * Places nbTotalObj copies of obj, each on a uniformly drawn VOID cell, and redraws when the
     * cell is taken. Each placement ends only when it finds an empty cell, so the board needs at
     * least nbTotalObj VOID cells. A count of zero or below places nothing.
     */
    private void spawnAtRandom(int height, int width, int nbTotalObj, CellContent obj){
        for (int i = 0; i < nbTotalObj; ++i) {
            boolean retry ;
            do {
                retry = false ;
                int y = rnd.nextInt(height);
                int x = rnd.nextInt(width);
                if (mazeBoard[y][x] == CellContent.VOID) {
                    mazeBoard[y][x] = obj ;
                } else {
                    retry = true ;
                }
            } while (retry) ;
        }
    }

    private void spawnObstacles(int height, int width, int nbTotalObstacle){
        // Only VOID cells are used, so START and existing cells are never covered.
        spawnAtRandom(height, width, nbTotalObstacle, CellContent.OBSTACLE);
    }

    /**
     * Checks, one direction at a time, whether a single move from the start already finishes the
     * maze. If so, it puts a death trap on a random VOID cell on that line from the start.
     * Directions are tried up, down, left, then right, and only the first win gets a trap.
     * resetPlayer runs between tries so each single move starts from the same place, but not after
     * the last try.
     */
    private boolean spawnDeathTrapInstantWin(){
        moveUp();
        if (isFinish()) {
            ArrayList<Integer> list = getVoidCellsInDirection(Direction.UP) ;
            int deathTrapPos = list.get(rnd.nextInt(list.size()));
            // The row comes from the list and the column is the start's, so the trap sits in the
            // start's column.
            mazeBoard[deathTrapPos][(int)startPoint.first] = CellContent.DEATH_TRAP ;
            return true ;
        }
        resetPlayer();

        moveDown() ;
        if (isFinish()) {
            ArrayList<Integer> list = getVoidCellsInDirection(Direction.DOWN) ;
            int deathTrapPos = list.get(rnd.nextInt(list.size()));
            mazeBoard[deathTrapPos][(int)startPoint.first] = CellContent.DEATH_TRAP ;
            return true ;
        }
        resetPlayer();

        moveLeft() ;
        if (isFinish()) {
            ArrayList<Integer> list = getVoidCellsInDirection(Direction.LEFT) ;
            int deathTrapPos = list.get(rnd.nextInt(list.size()));
            // For horizontal wins the list holds columns, and the trap goes in the start's row.
            mazeBoard[(int)startPoint.second][deathTrapPos] = CellContent.DEATH_TRAP ;
            return true ;
        }
        resetPlayer();

        moveRight() ;
        if (isFinish()) {
            ArrayList<Integer> list = getVoidCellsInDirection(Direction.RIGHT) ;
            int deathTrapPos = list.get(rnd.nextInt(list.size()));
            mazeBoard[(int)startPoint.second][deathTrapPos] = CellContent.DEATH_TRAP ;
            return true ;
        }
        return false ;
    }

    /**
     * Searches for a solution shorter than nbSteps, with the depth capped at SEARCH_MAX_DEPTH. If
     * one exists, a trap is put on a random empty cell crossed by that shortcut, and true is
     * returned.
     */
    private boolean blockBetterPath(int nbSteps) {
        Log.d(TAG, String.format("blockBetterPath: nbSteps = %d", nbSteps));
        // Example: pathLength 8 becomes 6, so only solutions of five moves or fewer count as
        // shorter. A six-move solution returns 6 and is not blocked.
        nbSteps = Math.min(SEARCH_MAX_DEPTH, nbSteps) ;
        LinkedList<Direction> directions = new LinkedList<>();
        // findPath restores playerPosition, so the route found can be replayed from the same
        // place.
        int steps = findPath(directions, 0, nbSteps);
        if (steps < nbSteps){
            Log.d(TAG, String.format("Found better path: \n%s", directions.toString()));
            ArrayList<Pair<Integer, Integer>> cellsOnRoute = getVoidCellsOnRoute(directions);
            // A shortcut with no VOID cell on it cannot be blocked, and returning false ends the
            // caller's loop.
            if (cellsOnRoute.isEmpty()) return false;
            Pair<Integer, Integer> deathTrapPos = cellsOnRoute.get(rnd.nextInt(cellsOnRoute.size()));
            mazeBoard[deathTrapPos.second][deathTrapPos.first] = CellContent.DEATH_TRAP;
            Log.d(TAG, "blockBetterPath: path blocked");
            return true ;
        }
        return false;
    }

    /**
     * Replays the moves from the player's position and returns the empty cells crossed or stopped
     * on. The player position is restored afterwards.
     */
    private ArrayList<Pair<Integer, Integer>> getVoidCellsOnRoute(LinkedList<Direction> directions) {
        ArrayList<Pair<Integer, Integer>> ret = new ArrayList<>();
        // move really moves the player, so the start position is saved and put back at the end.
        Pair<Integer, Integer> initialPlayerPosition = playerPosition ;
        for (Direction direction : directions) {
            Pair<Integer, Integer> from = playerPosition ;
            move(direction);
            int x = from.first, y = from.second;
            // Steps one cell at a time toward the stop cell; signum is 0 on the axis that did not
            // change. From (2, 5) to (2, 1) it visits (2, 4), (2, 3), (2, 2) and (2, 1), skipping
            // the cell moved from.
            while (x != playerPosition.first || y != playerPosition.second) {
                x += Integer.signum(playerPosition.first - x);
                y += Integer.signum(playerPosition.second - y);
                if (mazeBoard[y][x] == CellContent.VOID) ret.add(new Pair<>(x, y));
            }
        }
        playerPosition = initialPlayerPosition ;
        return ret;
    }

    /**
     * Exhaustive depth-first search: it tries every direction at each level and puts
     * playerPosition back after each. It returns the smallest depth at which isFinish held, or
     * finalStep when no branch finished, and appends that best move sequence to path. Ties keep
     * the earliest direction in Direction.values() order, because only a strictly smaller count
     * replaces the best.
     */
    private int findPath(LinkedList<Direction> path, int step, int finalStep) {
        // Stop when the maze is solved or the depth limit is reached
        if (step >= finalStep || isFinish()) return step ;
        LinkedList<Direction> bestList = null;
        Pair<Integer, Integer> initialPlayerPosition = playerPosition ;
        int bestStep = -1 ;
        for (Direction direction : Direction.values()){
            move(direction);
            LinkedList<Direction> subPathList = new LinkedList<>() ;
            // push puts this move at the head, and the recursive call then appends the later moves
            // after it, so the list reads in play order.
            subPathList.push(direction);
            // Recursively search for better path
            int subStep = findPath(subPathList, step + 1, finalStep) ;
            // bestList is always set on the first direction, because bestStep starts at -1.
            if (bestStep == -1 || subStep < bestStep) {
                bestStep = subStep ;
                bestList = subPathList ;
            }
            // Each branch starts from the same cell.
            playerPosition = initialPlayerPosition ;
        }
        path.addAll(bestList);
        return bestStep;
    }

    /*
     * Try to avoid player level the maze easily
     */
    public void spawnDeathTrap(int width, int height, int deathTrapNumber, int pathLength){
        // Each trap placed by the two targeted passes uses up one of deathTrapNumber, and the
        // remainder go on random VOID cells. If the targeted traps exceed the budget, the count
        // goes negative and spawnAtRandom places none.
        if (spawnDeathTrapInstantWin()){
            deathTrapNumber = deathTrapNumber - 1;
        }
        // spawnDeathTrapInstantWin can leave the player where its last move ended, so the player
        // is reset before the shortcut search.
        resetPlayer();
        // Repeats until no shorter route is found or one cannot be blocked. Each pass adds one
        // trap, which can close that route and expose the next shortest.
        while (blockBetterPath(pathLength)){
            deathTrapNumber = deathTrapNumber - 1;
        };

        spawnAtRandom(width, height, deathTrapNumber, CellContent.DEATH_TRAP);
    }

    /**
     * Allocates a height-by-width board filled with VOID and empties corners. When startPoint is
     * set, it becomes the first corner, its cell becomes START and the player stands on it. Before
     * a start exists, only the blank board is made.
     */
    public void resetMazeBoard(){
        mazeBoard = new CellContent[height][width] ;
        corners.clear();
        for(CellContent[] ints : mazeBoard) Arrays.fill(ints, CellContent.VOID);
        if (startPoint != null) {
            corners.add(startPoint);
            mazeBoard[(int)startPoint.second][(int)startPoint.first] = CellContent.START ;
            playerPosition = startPoint ;
        }
    }

}
