package com.teltano.games.legacy.games.sudoku.models;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Square sudoku grid stored as table[row][column]; 0 marks an empty cell, and the sub-square size
 * is the integer square root of the side.
 */
public class Sudoku {
    /***** Constantes  *****/

    private static final String TAG = "Sudoku";

    /* Type de chiffres posés sur la grille de sudoku
     */
    public static int SUDOKU_TYPE_DIGITS = 0;
    public static int SUDOKU_TYPE_FORMS  = 1;

    /*   Attributs *****/
    public int[][] table;
    /**
     * Values of the initial grid in row-major order; it marks which cells the player may fill and
     * never changes during play.
     */
    public String[] baseTable; // valeurs initiales de la grille linéarisée, "0" : case vide à remplir par l'utilisateur
    public int squareSize;
    public int subSquareSize;

    /***** Contructeurs *****/

    public Sudoku(int[][] table) {
        this.squareSize = table.length;
        // Assumes the side is a perfect square; for 9 this gives 3, while a side of 6 would give 2
        // and break the sub-square checks.
        this.subSquareSize = (int) Math.sqrt((double) table.length);
        this.table = table;

        // Built from the table at construction time, so the given grid becomes the base and its
        // zeros are the cells to fill.
        this.baseTable = toString().split(" ");
    }

    public Sudoku(String table, String baseTable) {
        String[] tableSplit = table.trim().split(" ");
        String[] baseSplit = baseTable.trim().split(" ");
        // A table string of 81 numbers gives squareSize 9 and subSquareSize 3.
        this.squareSize = (int)Math.sqrt(tableSplit.length);
        this.subSquareSize = (int)Math.sqrt(this.squareSize);

        this.table = new int[this.squareSize][this.squareSize];

        for(int i=0; i< this.squareSize; i++) {
            for(int j=0; j< this.squareSize; j++){
                // Row-major read: index i*squareSize+j is row i, column j.
                this.table[i][j]=Integer.parseInt(tableSplit[i* this.squareSize+j]);
            }
        }
        this.baseTable= baseSplit;
    }


    /***** Fonctions  *****/

    /**
     * Retourne le nombre de fois qu'un chiffre donné apparait dans la grille
     * @param num : chiffre dont on compte le nombre d'apparitions
     * @return int : nombre de fois que le chiffre est présent
     */
    public int numberOf(int num){
        int count = 0;
        for(int i=0; i<squareSize; i++){
            for(int j=0; j<squareSize; j++){
                if(table[i][j] == num)
                    count++;
            }
        }
        return count;
    }

    /**
     * Renvoie un booléen vrai si la colonne associée à une case contient
     * déjà le chiffre rentré par l'utilisateur
     *
     * @param x : int, x est la colonne de la case testée
     * @param y : int, y est la line de la case testée
     * @param nb : int, le chiffre entré par l'utilisateur
     **/
    public boolean isDigitInColumn(int nb, int y, int x) {
        for (int i = 0; i < squareSize; i++) {
            if (nb == table[i][x]) {
                // The tested cell itself is skipped, so only another cell in the column counts as
                // a duplicate.
                if (i != y)
                    return true;
            }
        }
        return false;
    }

    /**
     * Renvoie un booléen vrai si la ligne associée à une case contient
     * déjà le chiffre rentré par l'utilisateur
     *
     * @param x : int, x est la colonne de la case testée
     * @param y : int, y est la line de la case testée
     * @param nb : int, le chiffre entré par l'utilisateur
     **/
    public boolean isDigitInRow(int nb, int y, int x) {
        for (int i = 0; i < squareSize; i++) {
            if (nb == table[y][i])
                if (i != x)
                    return true;
        }
        return false;
    }

    public boolean isDigitInSubSquare(int nb, int y, int x) {
        // Rounds down to the top-left corner of the sub-square, e.g. x 7 with size 3 gives 6.
        int startX = x - x % subSquareSize;
        int startY = y - y % subSquareSize;
        for (int i = startY; i < startY + subSquareSize; i++) {
            for (int j = startX; j < startX + subSquareSize; j++) {
                // Both the row and the column must differ from the tested cell, so cells sharing
                // either one are not checked here; the row and column checks cover them.
                if (table[i][j] == nb)
                    if (i != y && j != x)
                        return true;
            }
        }
        return false;
    }

    /**
     * Vérifie si une case est valide ou non
     *
     * @param x : int, la colonne où se trouve la case
     * @param y : int, la ligne où se trouve la case
     */
    public boolean isValid(int y, int x) {
        // Called with an empty cell, this compares 0 against the other empty cells and reports a
        // conflict.
        if (isDigitInColumn(table[y][x], y, x))
            return false;

        if (isDigitInRow(table[y][x], y, x))
            return false;

        if (isDigitInSubSquare(table[y][x], y, x))
            return false;

        return true;
    }

    /**
     * Vérifie si la grille est entièrement juste ou non, permet de détecter
     * les cases où il n'y a pas de chiffres et de véridier l'intégrité du sudoku
     */
    public boolean isSolved() {

        // One list is reused by all three passes; anything left over from a pass carries into the
        // next and makes the result false.
        List<Integer> liste = new ArrayList<>(squareSize);

        // on vérifie toutes les lignes
        for (int i = 0; i < squareSize; i++) {
            // ajout des élements
            for (int j = 1; j <= squareSize; j++)
                liste.add(j);

            // suppression des nombres aux positions rencontrées
            for (int j = 0; j < squareSize; j++)
                liste.remove((Integer) table[i][j]);
        }

        if (liste.size() != 0)
            return false;

        // on vérifie toutes les colonnes
        for (int j = 0; j < squareSize; j++) {
            // ajout des éléments
            for (int i = 1; i <= squareSize; i++)
                liste.add(i);

            // suppression des nombres aux positions rencontrées
            for (int i = 0; i < squareSize; i++)
                liste.remove((Integer) table[i][j]);
        }

        if (liste.size() != 0)
            return false;

        // on vérifie tous les carrées
        for (int x = 0; x < squareSize; x++) {
            // Sub-square number x is read left to right, top to bottom: with size 3, x 5 starts at
            // row 3, column 6.
            int startX = (x % subSquareSize) * subSquareSize;
            int startY = (int) (new Double((x / subSquareSize)) * subSquareSize);
            // ajout des élements
            for (int i = 1; i <= squareSize; i++)
                liste.add(i);
            // suppression des nombres aux positions rencontrées
            for (int i = startY; i < startY + subSquareSize; i++) {
                for (int j = startX; j < startX + subSquareSize; j++) {
                    liste.remove((Integer) table[i][j]);
                }
            }
        }

        if (liste.size() != 0)
            return false;

        return true;
    }


    public boolean isCellEmpty(int index){
       // Looks only at the initial grid, so a cell the player has filled still counts as empty.
       return baseTable[index].equals("0");
    }

    public int[] lineariseTable(){ // transforme table[][] en cellList[]
        int [] cellList = new int[(int)Math.pow(table.length,2)];
        int dim = table.length;
        for (int i = 0; i < cellList.length; i++){
            // Row-major flattening: i 10 with dim 9 reads table[1][1].
            cellList[i]=table[(int)Math.floor(i/dim)] [i%dim];
        }
        return cellList;
    }

    @Override
    public String toString(){
        String s = "";

        for (int i=0;i<this.squareSize;i++) {
            for (int j = 0; j < this.squareSize; j++) {
                s+=table[i][j] +" ";
            }
        }
        return s;
    }

    /**
     *@param index = position dans la table linéarisée
     *@param digit = number to enter
     */
    public void addDigitTable(int index, int digit){
        // Here x is the row and y the column, which is the reverse of how x and y are used in the
        // checks above.
        int x= index/this.squareSize;
        int y= index%this.squareSize;

        this.table[x][y]=digit;
    }

    public void removeDigitTable(int index){
        int x= index/this.squareSize;
        int y= index%this.squareSize;

        table[x][y]=0;
    }

    public void deleteUncorrectDigits(){
        for(int i=0;i<this.squareSize;i++) {
            for (int j = 0; j < this.squareSize; j++) {
              // Only cells the player filled are cleared; given cells are never changed even if
              // they conflict.
              if(baseTable[squareSize*i+j].equals("0")) {
                  if (!isValid(i, j)) {
                      table[i][j] = 0;
                  }
              }
            }
        }
    }


    public int[][] getTable() {
        return table;
    }

}
