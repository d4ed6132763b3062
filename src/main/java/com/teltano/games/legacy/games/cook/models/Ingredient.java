/*
 * Holds one ingredient: its mnemonic, name and category, a grid line and column, a quantity, and
 * checked, wrong and in-recipe flags. The mnemonic picks the icon file under the cook resources
 * path. The intro is an HTML string built piece by piece by the recipe parser and shown by the
 * list adapters.
 */
package com.teltano.games.legacy.games.cook.models;

import com.teltano.stimart.common.models.AppResourcesManager;

public class Ingredient {

    private int position;
    private String quantity;
    /**
     * Only appended to, by setIntro, addQuantity and addIng; e.g. addQuantity("200 g"), setIntro("
     * "), addIng("flour") yields bold blue "200 g", a space, then bold blue "flour".
     */
    private String intro = "";
    private boolean inRecipe = false;
    private boolean checked = false;
    private boolean wrong = false;
    /**
     * Static, so the colours are shared by every instance; both currently hold the same value.
     */
    private static String colorIngredient = "#007fff";
    private static String colorQuantity = "#007fff";
    private String name;
    private int line;
    private int column;
    private String mnemo;

    private String category;

    /**
     * Leaves every reference field null, except intro, which starts empty; the parser fills the
     * rest through setters.
     */
    public Ingredient() {
        name = null;
    }

    public Ingredient(String mnemo, String name, int line, int column) {
        this.mnemo = mnemo;
        this.name = name;
        this.line = line;
        this.column = column;
    }

    public Ingredient(String mnemo, String name, String category) {
        this.name = name;
        this.mnemo = mnemo;
        this.category = category;
    }

    public void setPosition(int pos) {
        position = pos;
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * Appends rather than replaces, despite the setter name.
     */
    public void setIntro(String s) {
        intro += s;
    }

    public String getName() {
        return name;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    public String getCategory(){
         return category;
    }

    /**
     * Built from the mnemonic, e.g. "egg" gives <cook path>ingredients/ingredient_egg.png; a null
     * mnemonic yields "ingredient_null.png".
     */
    public String getResource() {

        String path =
                AppResourcesManager.getAppResourcesManager().getPathCook() + "ingredients/" + "ingredient_" + mnemo + ".png";
        return path;
    }

    public String getIntro() {
        return intro;
    }

    public void addQuantity(String s) {
        intro += "<b> <font color='" + this.colorQuantity + "'>" + s + "</font> </b> ";
    }

    public void addIng(String s) {
        intro += "<b> <font color='" + this.colorIngredient + "'>" + s + "</font> </b>";
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setisInRecipe(boolean bool) {
        this.inRecipe = bool;
    }

    public boolean isInRecipe() {
        return inRecipe;
    }

    /**
     * checked and wrong can only be turned on here; no method clears them.
     */
    public void checked(){
        checked = true;
    }

    public void wrong(){
        wrong = true;
    }

    public boolean getIsChecked(){
        return checked;
    }

    public boolean getIsWrong(){
        return wrong;
    }

    @Override
    public String toString() {
        // The MNEMONIC entry prints the icon path from getResource, not the raw mnemonic.
        return "\n" + "MNEMONIC : " + getResource() + "\n" + "NAME : " + name+ "\n" + "CATEGORY : " + category;
    }

    public void setMnemo(String newMnemo) {
        mnemo = newMnemo;
    }

    public void setName(String newName) {
        name = newName;
    }

    public String getMnemonic() {
        return mnemo;
    }

    public void setCategory( String category){
        this.category = category;
    }

    /**
     * Compares mnemonics case-insensitively, so "Egg" and "EGG" match; both mnemonics must be
     * non-null.
     */
    public static boolean compare(Ingredient i1, Ingredient i2)
    {
        if ((i1.mnemo.toUpperCase().equals(i2.mnemo.toUpperCase()))) return true;
        else return false;
    }

}
