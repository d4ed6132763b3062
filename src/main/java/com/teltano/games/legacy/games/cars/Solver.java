/*
 * Searches breadth-first for board states leading from the current parking board to a goal board
 * or to any board of a known main solution, then hands them out one at a time as hints. solve
 * slides each vehicle one or more cells along its axis, queuing each unvisited result as a Cell
 * linked to its parent. The first board isSolved accepts ends the search, and findANewSolution
 * turns its parent chain into generateSolution; giveHint consumes that list, then continues along
 * mainSolution from mainSolIndex. stopSolving lets another thread halt the loop; the listener must
 * be set before solve or reset.
 */
package com.teltano.games.legacy.games.cars;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class Solver {

    private final static String TAG = "carSolver";
    public Parking parking;
    /**
     * Every board queued during the current search, matched by content through compareBitBoard.
     */
    CopyOnWriteArrayList<char[][]> visitedBoard;
    public ArrayList<char[][]> mainSolution;
    ArrayList<Cell> stockedCell;
    /**
     * True means the search must stop; changeSolvingState sets it to SOLVED (true) or SOLVING
     * (false), so those constants double as its values.
     */
    AtomicBoolean stopSolving;
    public LinkedList<Cell> generateSolution;
    ParserDatabase.BoardData myBoardData;
    public static final boolean SOLVED = true;
    public static final boolean SOLVING = false;
    /**
     * Set by isSolved: true when the accepted board came from mainSolution, false when it was a
     * goal board; getSolutionSize counts differently for each.
     */
    boolean genSolLinkedToMainSolution;

    // mainSolIndex = index of the next board that is part of the main solution
    int mainSolIndex = 0;

    // these lists are used to generate the best solution
    LinkedList<Cell> myQueue = new LinkedList<>();
    ArrayList<Cell> previousBoardOrganisation = new ArrayList<>();

    public interface OnSolvingStateChangeListener {
        void onSolvingStateChange(boolean value);
    }

    // used to-set the solution value when it is searched
    public OnSolvingStateChangeListener hintListener;

    public Solver(ArrayList<char[][]> mainSolution, Parking parking) {
        this.mainSolution = mainSolution;
        this.parking = parking;
        // One BoardData is reused for every queued board by swapping its description, so vehicles
        // and grids are re-derived from it each time.
        myBoardData = new ParserDatabase.BoardData(0,"",0);
        visitedBoard = new CopyOnWriteArrayList<>();
        stopSolving = new AtomicBoolean();
    }
    public void solve(){
        changeSolvingState(SOLVING);
        Log.d(TAG, "solve: ");
        // the current board is already solved or part of the main solution: nothing to generate
        if( isSolved(parking.getBitboard()) )
            generateSolution = null;
        else {
            hintListener.onSolvingStateChange(SOLVING);
            // add cell to the queue:
            Cell rootCell = new Cell(null, new ArrayList<>(), parking.getBitboard());
            previousBoardOrganisation.add(rootCell);

            // reset the different lists, in order to use them for each different generate Solution
            visitedBoard.clear();
            myQueue.clear();
            // push puts the root at the head, children are appended at the tail by add, and pop
            // takes from the head, so the queue is first-in first-out and boards are explored in
            // order of move count.
            myQueue.push(rootCell);


            // Ends when every reachable board has been explored or stopSolving is set; a found
            // solution returns from inside the loop, so changeSolvingState(SOLVED) below runs only
            // in those two cases.
            while(!myQueue.isEmpty() && !stopSolving.get()){
                Cell tmpCell = myQueue.pop();
                myBoardData.setBoardDescription(boardToString(tmpCell.getBitBoard()));
                // Used only to test moves: isLegalMove with index 0 measures the shift from the
                // vehicle's head, and since update is never called its grid stays the popped
                // board.
                Parking calculatedMove = new Parking(myBoardData);
                // mouvement de chaque voiture :
                for (Vehicle vehicle: myBoardData.getVehiclesArray()){
                    if(vehicle.isHorizontal()){
                        // i grows from 1 until isLegalMove reports anything but ALLOWED, giving
                        // one fresh copy of the popped board per reachable head position, with the
                        // vehicle erased and redrawn. Example: a two-cell horizontal car with head
                        // at column 1, free columns 3 and 4 and a blocked column 5 yields heads at
                        // columns 2 and 3.
                        for(int i = 1; calculatedMove.isLegalMove(vehicle, 0, new Position(vehicle.getParamX(), vehicle.getParamY() + i)) == Parking.moveType.ALLOWED; i++){
                            char[][] newBitBoard = myBoardData.getBitboard();
                            removeVehicle(newBitBoard, vehicle);
                            generateVehicle(newBitBoard, vehicle, new Position(vehicle.getParamX(),vehicle.getParamY() + i));
                            if(fillLists(tmpCell, newBitBoard)) return;
                        }
                        for(int i = 1; calculatedMove.isLegalMove(vehicle, 0, new Position(vehicle.getParamX(), vehicle.getParamY() - i)) == Parking.moveType.ALLOWED; i++){
                            char[][] newBitBoard = myBoardData.getBitboard();
                            removeVehicle(newBitBoard, vehicle);
                            generateVehicle(newBitBoard, vehicle, new Position(vehicle.getParamX(),vehicle.getParamY() - i));
                            if(fillLists(tmpCell, newBitBoard)) return;
                        }
                    } else {
                        for(int i = 1; calculatedMove.isLegalMove(vehicle, 0, new Position(vehicle.getParamX() + i, vehicle.getParamY() )) == Parking.moveType.ALLOWED; i++){
                            char[][] newBitBoard = myBoardData.getBitboard();
                            removeVehicle(newBitBoard, vehicle);
                            generateVehicle(newBitBoard, vehicle, new Position(vehicle.getParamX() + i ,vehicle.getParamY()));
                            if(fillLists(tmpCell, newBitBoard)) return;
                        }
                        for(int i = 1; calculatedMove.isLegalMove(vehicle, 0, new Position(vehicle.getParamX() - i, vehicle.getParamY() )) == Parking.moveType.ALLOWED; i++){
                            char[][] newBitBoard = myBoardData.getBitboard();
                            removeVehicle(newBitBoard, vehicle);
                            generateVehicle(newBitBoard, vehicle, new Position(vehicle.getParamX() - i ,vehicle.getParamY()));
                            if(fillLists(tmpCell, newBitBoard)) return;
                        }
                    }
                }
            }
            changeSolvingState(SOLVED);
        }
    }

    /**
     * add a cell to all the corresponding lists used to generate the solution
     * also check if the board is solved
     * @param cell the starting point
     * @param newBitBoard the resulting cell
     * @return true if the cell is solved
     */
    private boolean fillLists(Cell cell, char[][] newBitBoard){
        // Boards already queued in this search are skipped; a new one is queued with its parent
        // link, and if isSolved accepts it the path is built at once and true tells solve to stop.
        if(!bitBoardVisited(newBitBoard)) {
            Cell tmpCell = new Cell(cell, new ArrayList<>(), newBitBoard);
            previousBoardOrganisation.add(tmpCell);
            myQueue.add(tmpCell);
            visitedBoard.add(newBitBoard);
            if(isSolved(newBitBoard)){
                findANewSolution(tmpCell);
                return true;
            }
        }
        return false;
    }

    public boolean isSolved(char[][] bitBoard) {
        // check if the board is solved
        if(bitBoard[2][5] == 'A') {
            genSolLinkedToMainSolution = false;
            return true;
        }
        // check if the board is in the main solution
        for(char[][] str: mainSolution){
            if(compareBitBoard(str, bitBoard)) {
                // Records where the match sits in mainSolution, so the next main-solution hint is
                // the board after it.
                mainSolIndex = mainSolution.indexOf(str);
                genSolLinkedToMainSolution = true;
                return true;
            }
        }
        return false;
    }

    public boolean bitBoardVisited(char[][] bitBoard) {
        for( char[][] str: visitedBoard){
            if(compareBitBoard(bitBoard, str))
                return true;
        }
        return false;
    }

    public boolean compareBitBoard(char[][] bitBoard1, char[][] bitBoard2) {
        if(bitBoard1.length != bitBoard2.length || bitBoard1[0].length != bitBoard2[0].length)
            return false;
        for(int i = 0; i < bitBoard1.length; i++) {
            if(!String.valueOf(bitBoard1[i]).equals(String.valueOf(bitBoard2[i])))
                return false;
        }
        return true;
    }

    /**
     * Clears the cells of a vehicle on the board
     * @param movedVehicle: the vehicle to remove
     */
    public void removeVehicle(char[][] newBitBoard, Vehicle movedVehicle) {
        // Erases size cells from the vehicle's recorded head, rightward if horizontal, downward
        // otherwise; generateVehicle redraws the same shape from a new head.
        for (int i=0; i < movedVehicle.getSize(); i++){
            if(movedVehicle.isHorizontal())
                newBitBoard[movedVehicle.getParamX()][movedVehicle.getParamY()+i] = 'o';
            else
                newBitBoard[movedVehicle.getParamX()+i][movedVehicle.getParamY()] = 'o';
        }
    }

    public void generateVehicle(char[][] newBitBoard, Vehicle movedCar, Position position) {
        for (int i=0; i < movedCar.getSize(); i++){
            if(movedCar.isHorizontal())
                newBitBoard[position.x][position.y + i] = movedCar.getLetter();
            else
                newBitBoard[position.x + i][position.y] = movedCar.getLetter();
        }
    }

    /**
     * Joins rows in order, the inverse of BoardData.getBitboard: a 6 × 6 grid becomes a
     * 36-character description.
     */
    public String boardToString(char[][] board){
        StringBuilder str = new StringBuilder();
        Log.d(TAG, "boardToString: board :");
        for(int i = 0; i < board.length; i++){
            str.append(String.valueOf(board[i]));
        }
        return str.toString();
    }

    public void changeSolvingState(boolean state) {
        // Changes the flag only when it holds the opposite value; SOLVED asks a running search to
        // stop and SOLVING lets one run.
        stopSolving.compareAndSet(!state, state);
    }

    /**
     * Search node holding a board and the Cell it was reached from; the root has a null parent.
     */
    class Cell {
        private Cell parent;
        private ArrayList<Cell> children;
        private char[][] bitBoard;

        public Cell(Cell parent, ArrayList<Cell> children, char[][] bitBoard) {
            this.parent = parent;
            this.children = children;
            this.bitBoard = bitBoard;
        }

        public char[][] getBitBoard() {
            return bitBoard;
        }
        public ArrayList<Cell> getChildren() {
            return children;
        }
        public Cell getParent() {
            return parent;
        }
    }

    public void findANewSolution(Cell cell){
        generateSolution = new LinkedList<>();
        Log.d(TAG, "findANewSolution: boardtostring");

        // collect all the parents of the cell to form the solution
        while (cell.getParent() != null){
            // push adds at the front, so walking back from the found board leaves the list in play
            // order, first move first, and the parentless root is left out. Example: root R, then
            // C1, then solved C2 gives [C1, C2].
            generateSolution.push(cell);
            cell = cell.getParent();
            System.out.println("FINDING.....");
        }
        System.out.println("FOUND SOLUTION");
        showGenerateBoard();
        hintListener.onSolvingStateChange(SOLVED);
    }

    public String giveHint(){
        // Generated boards come first; once they run out, mainSolIndex advances to the next
        // mainSolution board, which throws IndexOutOfBoundsException past its last board.
        if(generateSolution != null && generateSolution.size() != 0){
            return boardToString(generateSolution.pop().getBitBoard());
        }
        mainSolIndex++;
        return boardToString(mainSolution.get(mainSolIndex));
    }

    void showGenerateBoard(){
        // displays the solution all stacked up
        for (int i = 0; i < 6;i++){
            StringBuilder solut= new StringBuilder();
            for (Cell cell: generateSolution){
                solut.append(String.valueOf(cell.getBitBoard()[i])).append("--->");
            }
            Log.d(TAG, "showGenerateBoard: " + solut);
        }
    }

    public void reset(int activeBoardPos){
        // 0 drops the generated path; any other value restores it from stockedCell, which
        // getSolutionSize or filStockedCell must have filled beforehand. Both cases then report
        // SOLVED and set the stop flag.
        mainSolIndex = activeBoardPos;

        if(activeBoardPos != 0) {
            generateSolution = new LinkedList<>();
            generateSolution.addAll(stockedCell);
        } else
            generateSolution = null;

        hintListener.onSolvingStateChange(SOLVED);
        changeSolvingState(SOLVED);
    }

    public Vehicle getMovedVehicle(char[][] firstBoard, char[][] nextBoard){
        ParserDatabase.BoardData firstData = new ParserDatabase.BoardData(0,boardToString(firstBoard),0);
        ParserDatabase.BoardData nextData = new ParserDatabase.BoardData(0,boardToString(nextBoard),0);
        ArrayList<Vehicle> firstVehicles = firstData.getVehiclesArray();
        // Vehicle equality covers letter, size, orientation and head, so removing every vehicle of
        // the next board leaves only the ones that moved; anything but exactly one gives null.
        firstVehicles.removeAll(nextData.getVehiclesArray());
        if (firstVehicles.size() == 1)
            return firstVehicles.get(0);
        else
            return null;
    }

    public int caseDiff(Vehicle firstVehicle, Vehicle nextVehicle) {
        Position firstPos = firstVehicle.getPositions().get(0);
        Position nextPos = nextVehicle.getPositions().get(0);
        // A row change gives the row difference, otherwise the column difference, e.g. head (2, 1)
        // to (2, 3) gives 2.
        if(!(firstPos.x == nextPos.x))
            return nextPos.x - firstPos.x;
        return nextPos.y - firstPos.y;
    }

    public int getSolutionSize(){
        filStockedCell();
        // The path is snapshotted first so reset can restore it. Example linked to the main
        // solution: 3 generated boards, 10 mainSolution boards and mainSolIndex 4 give 3 + 10 - 4
        // = 9.
        if(generateSolution != null && generateSolution.size() != 0)
            return genSolLinkedToMainSolution ? generateSolution.size() + mainSolution.size() - mainSolIndex : generateSolution.size() + 1;
        return mainSolution.size() - mainSolIndex;
    }

    public void filStockedCell() {
        stockedCell = new ArrayList<>();
        if(generateSolution != null)
            stockedCell.addAll(generateSolution);
    }

    public int getMainSolIndex() {
        return mainSolIndex;
    }

    public void setParking(Parking parking) {
        this.parking = parking;
    }

    public void setSolvingStateListener(OnSolvingStateChangeListener onSolvingStateChangeListener) {
        this.hintListener = onSolvingStateChangeListener;
    }

}
