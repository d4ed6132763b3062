/*
 * Parses text in which each line holds a move count, a board description and a state count, and
 * rebuilds boards and vehicles from the descriptions. A description is a row-major string of
 * CarsActivity.parkingSize × parkingSize characters, where 'o' is an empty cell, 'x' a fixed
 * obstacle and any other letter a vehicle cell. parseFileData2 also splits the description on '|'
 * into a sequence of boards and keeps each sequence in the static mainSols, which
 * getMainSolFromBoard searches by its first board, so it must run before that lookup.
 */
package com.teltano.games.legacy.games.cars;

import java.util.ArrayList;
import java.util.Scanner;

public class ParserDatabase {

    private static String TAG = "Cars_ParserDatabase";


    /**
     * this method is used to parse a file and retrieve
     * relevant data : positions and map of the board of the game
     */
    public ArrayList<BoardData> parseFileData(Scanner scFileBoards){
        ArrayList<BoardData> parkingsData = new ArrayList<>();
        // delimiter to separate configurations
        scFileBoards.useDelimiter("\n");
        while(scFileBoards.hasNext()){
            // get a line
            String line = scFileBoards.next().trim();
            // Fields are split on any run of whitespace; a blank line (one empty field) or a line
            // with fewer than three fields makes the next step throw instead of being skipped.
            String[] numbers = line.split("\\s+");

            BoardData board = new BoardData(
                    Integer.parseInt(numbers[0]),
                    numbers[1],
                    Integer.parseInt(numbers[2])
            );
            parkingsData.add(board);
        }
        return parkingsData;
    }

    /**
     * The middle field may hold several boards joined by '|'; each is decoded into a grid and the
     * whole sequence goes into mainSols, while the returned BoardData keeps only the first board.
     * mainSols is replaced on each call, so only the last parsed file can be searched.
     */
    public ArrayList<BoardData> parseFileData2(Scanner scFileBoards){
        ArrayList<BoardData> parkingsData = new ArrayList<>();
        // delimiter to separate configurations
        scFileBoards.useDelimiter("\n");
        mainSols = new ArrayList<>();
        while(scFileBoards.hasNext()){
            // get a line
            String line = scFileBoards.next().trim();
            String[] numbers = line.split("\\s+");
            ArrayList<char[][]> currSol = new ArrayList<>();
            String[] tabSolution = numbers[1].split("\\|");

            for (int i = 0; i < tabSolution.length; i++){
                int k = 0, l = 0;
                char[][] solBitBoard = new char[CarsActivity.parkingSize][CarsActivity.parkingSize];
                for (int j = 0; j < tabSolution[i].length(); j++){
                    // A new row starts every parkingSize characters: with parkingSize 6, character
                    // 7 lands at k = 1, l = 1. Segments longer than parkingSize² overflow the
                    // grid, and shorter ones leave trailing cells as '\0'.
                    if (j != 0 && j % CarsActivity.parkingSize == 0){
                        k++;
                        l = 0;
                    }
                    solBitBoard[k][l] = tabSolution[i].charAt(j);
                    l++;
                }
                currSol.add(solBitBoard);
            }
            mainSols.add(currSol);
            BoardData board = new BoardData(
                    Integer.parseInt(numbers[0]),
                    numbers[1].split("\\|")[0],
                    Integer.parseInt(numbers[2])
            );
            parkingsData.add(board);
        }
        return parkingsData;
    }

    /**
     * get the main solution of a given configuration
     * @param givenBitBoard: the root bitboard of the solution
     * @return its solution
     */
    public static ArrayList<char[][]> getMainSolFromBoard(char[][] givenBitBoard) {
        // Linear search; returns null when no stored sequence starts with the given board.
        for (ArrayList<char[][]> str : mainSols) {
            if(compareBitBoard(givenBitBoard, str.get(0)))
                return str;
        }
        return null;
    }

    public static boolean compareBitBoard(char[][] bitBoard1, char[][] bitBoard2) {
        // Only the outer length and the first row's length are checked, so both grids need at
        // least one row; rows are then compared as strings.
        if(bitBoard1.length != bitBoard2.length || bitBoard1[0].length != bitBoard2[0].length)
            return false;
        for(int i = 0; i < bitBoard1.length; i++) {
            if(!String.valueOf(bitBoard1[i]).equals(String.valueOf(bitBoard2[i])))
                return false;
        }
        return true;
    }

    // store all solution for each board:
    private static ArrayList<ArrayList<char[][]>> mainSols;


    public static ArrayList<ArrayList<char[][]>> getMainSols() {
        return mainSols;
    }

    static public class BoardData {
        protected int nbOfMoves;
        protected String boardDescription;
        protected int nbOfStates;

        BoardData(int nbOfMoves, String boardDescription, int nbOfStates){
            this.nbOfMoves = nbOfMoves;
            this.boardDescription = boardDescription;
            this.nbOfStates = nbOfStates;
        }

        public ArrayList<Vehicle> getVehiclesArray(){
            String string = this.boardDescription;
            ArrayList<Vehicle> vehicles = new ArrayList<>();
            char x = 'x', o = 'o';
            for(int i = 0; i < string.length(); ++i) {
                // Any character other than 'o' or 'x' is a vehicle cell; the first one met in
                // row-major order is taken as the head, the vehicle's left or top end.
                if(string.charAt(i) != o  && string.charAt(i) != x) {
                    int realRow = i /CarsActivity.parkingSize;
                    int realCol = i % CarsActivity.parkingSize;
                    char carLetter = string.charAt(i);

                    // Horizontal when the cell right of the head, in the same row, has the same
                    // letter; otherwise vertical, which also covers a one-cell vehicle.
                    boolean isHorizontal = realCol + 1 < CarsActivity.parkingSize && string.charAt(realRow* CarsActivity.parkingSize + realCol + 1) == carLetter;
                    int carLenght = 0;
                    // check horizontally the car orientation
                    if(isHorizontal){
                        // check laterally
                        // change the letters with an 'o' symbol, to not consider this vehicle
                        while(realRow * CarsActivity.parkingSize + realCol + carLenght < this.boardDescription.length()
                                && string.charAt(realRow* CarsActivity.parkingSize + realCol + carLenght) == carLetter){
                            // Counted cells are set to 'o' in the local copy only, so later
                            // indexes do not start a second vehicle there. Example with
                            // parkingSize 6: 'A' at indexes 12 and 13 gives row 2, column 0,
                            // horizontal, length 2.
                            StringBuilder builder = new StringBuilder(string);
                            builder.setCharAt(realRow* CarsActivity.parkingSize + realCol + carLenght, 'o');
                            string = builder.toString();
                            ++carLenght;
                        }
                    }
                    else { // check vertically the car orientation
                        // Steps down one full row (parkingSize characters) at a time until the
                        // letter changes or the string ends.
                        while(realRow * CarsActivity.parkingSize + realCol + carLenght*CarsActivity.parkingSize < this.boardDescription.length()
                                && string.charAt(realRow* CarsActivity.parkingSize + realCol + carLenght*CarsActivity.parkingSize) == carLetter){
                            StringBuilder builder = new StringBuilder(string);
                            builder.setCharAt(realRow* CarsActivity.parkingSize + realCol + carLenght*CarsActivity.parkingSize, 'o');
                            string = builder.toString();
                            ++carLenght;
                        }
                    }
                    vehicles.add(new Vehicle(realRow, realCol, carLetter, carLenght, isHorizontal));
                }
            }
            return vehicles;
        }

        public char[][] getBitboard(){
            // Builds a new grid on each call, so callers can change it without touching the
            // description; character i goes to row i / parkingSize, column i % parkingSize.
            char[][] map = new char[CarsActivity.parkingSize][CarsActivity.parkingSize];
            for(int i = 0; i < boardDescription.length(); i++){
                map[i /CarsActivity.parkingSize][i % CarsActivity.parkingSize] = boardDescription.charAt(i);
            }
            return map;
        }

        public ArrayList<Position> getFixObstacle() {
            ArrayList<Position> obstaclePos = new ArrayList<>();
            for(int i = 0; i < boardDescription.length(); i++){
                if(boardDescription.charAt(i) == 'x')
                    obstaclePos.add(new Position(i /CarsActivity.parkingSize, i % CarsActivity.parkingSize));
            }
            return obstaclePos;
        }

        public String getBoardDescription() {
            return boardDescription;
        }

        public int getNbOfMoves() {
            return nbOfMoves;
        }

        public int getNbOfStates() {
            return nbOfStates;
        }

        public void setBoardDescription(String boardDescription) {
            this.boardDescription = boardDescription;
        }
    }

}
