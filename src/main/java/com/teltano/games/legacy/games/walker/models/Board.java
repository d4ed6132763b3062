/*
 * Holds one walker puzzle: a square grid of tiles indexed content[x][y] with y growing southward,
 * a pool of loose proposition tiles, and a target path that enters the west edge at row start and
 * leaves the east edge at row end. put, remove and move shuttle tiles between the pool and the
 * grid. isSolved walks the grid from the west entry, following tile openings.
 * toStringWithCurrentState writes the dash-separated text form that the String constructor reads
 * back.
 */
package com.teltano.games.legacy.games.walker.models;

import android.util.Log;

import java.util.ArrayList;

public class Board {

    private int dimension;
    private int length;
    private Tile propositions[];
    private Tile content[][];

    private int start;
    private int end;

    private ArrayList<Cell> aSolution;
    private ArrayList<Cell> playersSolution;

    /**
     * Used by the level generator; the grid starts empty and every tile sits in propositions.
     */
    Board(int dimension, int length, int start, int end, Tile propositions[], ArrayList<Cell> solution){
        this.dimension = dimension;
        this.length = length;
        this.propositions = propositions;
        this.content = new Tile[dimension][dimension];

        this.start = start;
        this.end = end;

        aSolution = solution;
        playersSolution = new ArrayList<>();
    }

    /**
     * Parses "propositions-path[-grid-hints]": tiles separated by commas, path cells as "x;y", a
     * grid of dimension*dimension tiles where entry a lands in content[a/dimension][a%dimension],
     * and hints as indices into the path or the word NOHINT.
     */
    public Board (String input, int dim){
        dimension = dim;
        String[] inputSplit = input.split("-");
        // Propositions
        String[] propStrings = inputSplit[0].split(",");
        propositions = new Tile[propStrings.length];
        for (int a = 0; a < propStrings.length; a++) {
            propositions[a] = Tile.getTile(propStrings[a]);
        }

        // Aimed solution
        String [] aim = inputSplit[1].split(",");
        aSolution = new ArrayList<>();

        for (String a : aim){
            String[] coord = a.split(";");
            aSolution.add(new Cell(Integer.parseInt(coord[0]), Integer.parseInt(coord[1])));
        }
        // For example, a path "0;2,1;2,1;3" gives length 3, start 2 and end 3.
        length = aSolution.size();
        start = aSolution.get(0).y;
        end = aSolution.get(aSolution.size()-1).y;

        // Grid
        content = new Tile[dimension][dimension];

        // The hint section is read whenever a grid section exists, and each hinted path cell must
        // already hold a tile, since that tile is marked fixed.
        if (inputSplit.length>2) {

            String grid[] = inputSplit[2].split(",");
            for (int a = 0; a<grid.length; a++) {
                content[a/dimension][a%dimension] = Tile.getTile(grid[a]);
            }

            // Fixed Tiles
            String[] fixed = inputSplit[3].split(",");
            if (!fixed[0].equals("NOHINT")) {
                for (String b : fixed) {
                    Cell c = aSolution.get(Integer.parseInt(b));
                    content[c.x][c.y].setFixed(true);
                }
            }
        }

        playersSolution = new ArrayList<>();

    }

    /*
    METHODE POUR SAISIR DANS LE TABLEAU UN NOUVEAU TILE OU LA DEPLACER
     */

    public boolean place(int positionX, int positionY, Tile tile) {
        // Only empty cells accept a tile; an occupied cell leaves the board unchanged and returns
        // false.
        if (content[positionX][positionY] == null) {
            content[positionX][positionY] = tile;
            return true;
        }
        return false;
    }

    /**
     * Places the pool tile at index propToPlace and empties that pool slot only after a successful
     * placement, so a failed placement leaves the pool untouched.
     */
    public boolean put(int X, int Y, int propToPlace) {
        //On verifie si la case n'est pas vide
        Tile tile = propositions[propToPlace];
        if (tile == null)
            return false;

        //On met la nouvelle piece dans la case
        if (place(X,Y,tile)) {
            //On retire la piece qui a ete poser de la liste des piece
            propositions[propToPlace] = null;
            return true;
        }
        return false;
    }

    /*
    MAJ PIECE DU TABLEAU
     */

    public boolean remove(int X, int Y) {
        // Returns the grid tile to the first free pool slot; if the pool has no free slot, the
        // tile stays on the board and false is returned.
        boolean sucess = false;
        if (content[X][Y] == null)
            return false;
        int a = 0;
        while (a < propositions.length) {
            if (propositions[a] == null) {
                propositions[a] = content[X][Y];
                content[X][Y] = null;
                break;
            }
            a++;
        }
        if (a != propositions.length) {
            sucess = true;
        }
        return sucess;
    }

    /**
     * Moves only onto an empty target, unlike changeTilesOnBoard below, which swaps
     * unconditionally and may exchange a tile with null.
     */
    public boolean move(int X, int Y, int targetX, int targetY) {
        Tile toPlace = content[X][Y];
        if ((toPlace == null) || (content[targetX][targetY] != null))
            return false;

        content[targetX][targetY] = toPlace;
        content[X][Y] = null;
        return true;
    }

    public void changeTilesOnBoard(int X, int Y, int targetX, int targetY) {
        Tile tmp = content[X][Y];

        content[X][Y] = content[targetX][targetY];
        content[targetX][targetY] = tmp;


    }

    /**
     * Follows the player's tiles from (0, start), entering through the west side, and records each
     * visited cell in playersSolution. It succeeds only when the walk steps off the grid at
     * (dimension, end) after exactly length tiles; every failure clears the recorded path.
     */
    public boolean isSolved() {
        int dir = Direction.WEST;
        int x = 0,
            y = start;
        while(!(x == dimension && y == end)) {
            if (x < 0 || y < 0 || y >= dimension || x >= dimension) {
                playersSolution = new ArrayList<>();
                return false;
            }
            else if (content[x][y] == null) {
                playersSolution = new ArrayList<>();
                return false;
            } else if (content[x][y].getDir1() != dir && content[x][y].getDir2() != dir) {
                playersSolution = new ArrayList<>();
                return false;
            }

            playersSolution.add(new Cell(x,y));

            // A SOUTH-WEST tile entered from WEST leaves through SOUTH, so the next tile is
            // entered through NORTH and the switch below moves to y + 1.
            if (content[x][y].getDir1() == dir)
                dir = Direction.opposite(content[x][y].getDir2());
            else
                dir = Direction.opposite(content[x][y].getDir1());
            // dir is the side through which the next tile is entered
            switch (dir) {
                case 0: y++; break;
                case 1: x--; break;
                case 2: y--; break;
                case 3: x++; break;
            }

        }

        //Si la taille de la soultion proposee est differente de celle attendue
        if (playersSolution.size() != length) {
            playersSolution = new ArrayList<>();
            return false;
        }
        return true;
    }

    /**
     * True when any grid cell holds a tile not marked fixed, meaning something beyond the hints
     * has been placed; logs the first such cell.
     */
    public boolean containsTileExceptHint() {
        for (int a = 0; a < dimension; a++) {
            for (int b = 0; b<dimension; b++) {
                if (content[a][b] != null && !content[a][b].isFixed()) {
                    Log.d("containsTileExceptHint", ""+ new Cell(a,b));
                    return true;
                }
            }
        }
        Log.d("containsTileExceptHint", "NULL");
        return false;
    }

    /**
     * Rebuilds the tile needed at path position index from its neighbours. Virtual cells (-1,
     * first row) and (dimension, last row) make the first and last tiles open onto the west and
     * east edges; BoardProvider.generateLevel repeats the same case analysis.
     */
    public Tile getHint(int index) {
        Cell cLeft,
                cMiddle,
                cRight;

        if (index > 0)
            cLeft = aSolution.get(index-1);
        else
            cLeft = new Cell(-1, aSolution.get(0).y);

        cMiddle = aSolution.get(index);

        if (index < aSolution.size()-1)
            cRight = aSolution.get(index+1);
        else
            cRight = new Cell(dimension, aSolution.get(aSolution.size()-1).y);

        // For example, neighbours (2,1) and (2,3) around (2,2) share x, which gives a straight
        // NORTH-SOUTH tile.
        if (cLeft.x == cRight.x) {
            return new Tile(Direction.NORTH,Direction.SOUTH,false);
        } else if (cLeft.y == cRight.y) {
            return new Tile(Direction.EAST,Direction.WEST,false);
        } else if ((cMiddle.y - cLeft.y == 1) && (cRight.x - cMiddle.x == 1) ||
                (cLeft.x - cMiddle.x == 1) && (cMiddle.y - cRight.y == 1)) {
            // Reached when one neighbour lies north of the middle cell and the other east of it,
            // in either order.
            return new Tile(Direction.NORTH,Direction.EAST,false);
        } else if ((cMiddle.x - cLeft.x == 1) && (cMiddle.y - cRight.y == 1) ||
                (cMiddle.y - cLeft.y == 1) && (cMiddle.x - cRight.x == 1)) {
            // One neighbour lies north and the other west.
            return new Tile(Direction.NORTH,Direction.WEST,false);
        } else if ((cLeft.x - cMiddle.x == 1) && (cRight.y - cMiddle.y == 1) ||
                (cLeft.y - cMiddle.y == 1) && (cRight.x - cMiddle.x == 1)) {
            // One neighbour lies east and the other south.
            return new Tile(Direction.EAST,Direction.SOUTH,false);
        } else {
            // The remaining corner: one neighbour south and one west.
            return new Tile(Direction.SOUTH,Direction.WEST,false);
        }
    }

    /**
     * Logs the grid one row per line, with row a across columns b, hence content[b][a], followed
     * by every pool slot.
     */
    public void log() {
        String row;
        for (int a = 0; a < dimension; a++) {
            row = "";
            for (int b = 0; b < dimension; b++) {
                if (content[b][a] == null) {
                    row += "NULL, ";
                    continue;
                }
                row += content[b][a] + "   , " ;
            }
            Log.d("Grid, line " + a, row);
        }
        for (Tile p : propositions) {
            if (p == null) {
                Log.d("Proposition", "NULL");
                continue;
            }
            Log.d("Proposition", "" + p);
        }
    }

    @Override
    public String toString() {
        // Writes only the pool and the target path as "props-path", with empty pool slots written
        // as Tile.EMPTY_TILE; getPlacingLevel sends this form to the server.
        String output = "";
        for (Tile t : propositions){
            output += t !=null? t:Tile.EMPTY_TILE;
            output += ",";
        }
        output = startNewSubstring(output);
        for (Cell c : aSolution){
            output += c.x+";"+c.y+ "," ;
        }
        return output.charAt(output.length()-1) == ',' ? output.substring(0, output.length() - 1) : output;
    }


    /**
     * Extends toString with the grid, in the same content[a][b] order the String constructor
     * reads, and with the path indices of cells holding fixed tiles. With no fixed tiles the
     * string ends in "-", so NOHINT is appended and the constructor skips hint parsing.
     */
    public String toStringWithCurrentState() {
        String output = toString();
        output = startNewSubstring(output);
        for (int a=0;a<dimension;a++){
            for (int b=0;b<dimension;b++) {
                output += (content[a][b] != null) ? content[a][b] : Tile.EMPTY_TILE;
                output += ",";
            }
        }
        output = startNewSubstring(output);
        for (int a=0;a<aSolution.size();a++){
            Cell c = aSolution.get(a);
            if (content[c.x][c.y] != null && content[c.x][c.y].isFixed())
                    output += a+",";
        }
        output = output.charAt(output.length()-1) == ',' ? output.substring(0, output.length() - 1) : output;
        output = output.charAt(output.length()-1) == '-' ? output+"NOHINT" : output;
        return output;
    }

    /**
     * Drops one trailing comma and appends the section separator, so "A,B," becomes "A,B-".
     */
    private String startNewSubstring(String s) {
        s = s.charAt(s.length()-1) == ',' ? s.substring(0, s.length() - 1) : s;
        s+= "-";
        return s;
    }

    /**
     * This getter and the others below return the live arrays and list, so changes made by callers
     * alter the board.
     */
    public Tile[][] getContent() {
        return content;
    }

    public int getDimension() {
        return dimension;
    }

    public int getEnd() {
        return end;
    }

    public int getLength() {
        return length;
    }

    public Tile[] getPropositions() {
        return propositions;
    }

    public int getStart() {
        return start;
    }

    public ArrayList<Cell> getaSolution() {
        return aSolution;
    }

}
