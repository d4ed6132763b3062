package com.teltano.games.legacy.games.cars;

import java.util.ArrayList;

/**
 * Board model for one puzzle: a square grid of chars where 'o' is an empty cell, 'x' a fixed
 * obstacle and any other letter a cell of the vehicle with that letter.
 */
public class Parking {
    private static String TAG = "Cars_Parking";

    public enum moveType {
        ALLOWED,
        PB_DIRECTION, // BAD DIRECTION
        PB_CLASH, // CLASH WITH OBSTACLE OR CAR
        PB_OUT_OF_BOUND // OUT OF THE PARKING AREA
    }

    /**
     * Indexed as [row][column]; shares the array returned by the BoardData, so update() writes
     * into it directly.
     */
    private char[][] bitboard; // bitboard: in french: une carte de bits
    private ParserDatabase.BoardData board;
    private ArrayList<Vehicle> vehicles;
    private Vehicle vehicleToCheck;
    /**
     * Signed shift from the last isLegalMove call; update() applies it, so update() must follow a
     * check that returned ALLOWED.
     */
    private int delta;

    public Parking(ParserDatabase.BoardData board){
        this.board = board;
        this.bitboard = board.getBitboard();
        this.vehicles = board.getVehiclesArray();
        this.vehicleToCheck = null;
        this.delta = 0;
    }

    public String printBitboard(){
        StringBuilder sb = new StringBuilder();
        sb.append("....\n");
        for(int i = 0; i < CarsActivity.parkingSize; ++i){
            for(int j = 0; j < CarsActivity.parkingSize; ++j)
                sb.append(bitboard[i][j]).append("  ");
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Writes the vehicle's letter over every cell it covers; the old cells are not cleared here.
     */
    void addVehicleInBitboard(Vehicle vehicle){
        for( Position pos: vehicle.getPositions() )
            bitboard[pos.x][pos.y] = vehicle.getLetter();
    }

    /**
     * Used to check if a move is legal/permitted
     * @return if it is a legal move
     */
    public moveType isLegalMove(Vehicle vehicle, int xDir, Position movingCase) {
        this.vehicleToCheck = vehicle;
        Position posToMove = vehicleToCheck.getPositions().get(xDir);
        Position firstPos = vehicleToCheck.getPositions().get(0);
        Position endPos = vehicleToCheck.getPositions().get(vehicleToCheck.getPositions().size() - 1);
        if(vehicleToCheck.isHorizontal()){
            // A horizontal vehicle can only slide along its own row, so any other row is a
            // direction error.
            if(movingCase.x != firstPos.x)
                return moveType.PB_DIRECTION;
            // check if the caseToMove is out of bounds
            delta = movingCase.y - posToMove.y; // we get the same xDir to check the caseToMove position
            // Bounds are tested on both ends after shifting, so a car never leaves the grid
            // partly.
            if(delta+firstPos.y < 0 || delta+endPos.y > CarsActivity.parkingSize - 1)
                return moveType.PB_OUT_OF_BOUND;
            // A target at or before the chosen segment scans from the front end toward the target;
            // delta is then zero or negative.
            if(movingCase.y <= posToMove.y){
                return checkLeft(firstPos);
            }
            else {
                return checkRight(endPos);
            }
        }
        else {
            if(movingCase.y != firstPos.y)
                return moveType.PB_DIRECTION;
            // check if the caseToMove is out of bounds
            delta = movingCase.x - posToMove.x; // we get the same yDir to check the caseToMove position
            if(delta+firstPos.x < 0 || delta+endPos.x > CarsActivity.parkingSize - 1)
                return moveType.PB_OUT_OF_BOUND;
            if(movingCase.x <= posToMove.x){
                return checkUp(firstPos);
            }
            else
                return checkDown(endPos);
        }
    }

    // check car moving down
    moveType checkDown(Position pStart){
        for(int i = pStart.x; i <= pStart.x+delta; ++i){
            char currentCell = bitboard[i][pStart.y];
            if(currentCell!='o' && currentCell!=vehicleToCheck.getLetter()) // we check there is nothing on cell
                return moveType.PB_CLASH;
        }
        return moveType.ALLOWED;
    }

    // check car moving up
    moveType checkUp(Position pStart){
        for(int i = pStart.x; i >= pStart.x+delta; --i){
            char currentCell = bitboard[i][pStart.y];
            if(currentCell!='o' && currentCell!=vehicleToCheck.getLetter()) // we check there is nothing on cell
                return moveType.PB_CLASH;
        }
        return moveType.ALLOWED;
    }

    // check car moving right
    moveType checkRight(Position pStart){
        for(int j = pStart.y; j <= pStart.y+delta; ++j){
            char currentCell = bitboard[pStart.x][j];
            if(currentCell!='o' && currentCell!=vehicleToCheck.getLetter()) // we check there is nothing on cell
                return moveType.PB_CLASH;
        }
        return moveType.ALLOWED;
    }

    // check car moving left
    moveType checkLeft(Position pStart){
        for(int j = pStart.y; j >= pStart.y+delta; --j){
            char currentCell = bitboard[pStart.x][j];
            if(currentCell!='o' && currentCell!=vehicleToCheck.getLetter()) // we check there is nothing on cell
                return moveType.PB_CLASH;
        }
        return moveType.ALLOWED;
    }

    /**
     * updates the bit cell
     */
    public void update() {
        // remove positions from parking car with old pos
        for(Position pos: vehicleToCheck.getPositions()) {
            bitboard[pos.x][pos.y] = 'o';

        }
        if(vehicleToCheck.isHorizontal())
            vehicleToCheck.setParamY(vehicleToCheck.getParamY()+delta);
        else
            vehicleToCheck.setParamX(vehicleToCheck.getParamX()+delta);
        vehicleToCheck.setPositionsArray();
        addVehicleInBitboard(vehicleToCheck);
    }

    public char[][] getBitboard() {
        return bitboard;
    }

    public ParserDatabase.BoardData getBoard() {
        return board;
    }

    public int getDelta() {
        return delta;
    }

    public ArrayList<Vehicle> getVehicles() {
        return vehicles;
    }

    public void setBitboard(char[][] bitboard) {
        this.bitboard = bitboard;
    }

    public void setVehicleToCheck(Vehicle vehicle) {
        this.vehicleToCheck = vehicle;
    }

}
