package com.teltano.games.presentation.menu;

/**
 * The type Background.
 */
public class Background {
    /**
     * Corner radii and fill color are plain mutable ints with no range checks; units and color
     * format are whatever the caller uses.
     */
    private int topRadius;
    private int bottomRadius;
    private int leftRadius;
    private int rightRadius;
    private int backgroundColor;

    /**
     * Instantiates a new Background.
     *
     * @param topRadius the top radius
     * @param bottomRadius the bottom radius
     * @param leftRadius the left radius
     * @param rightRadius the right radius
     * @param backgroundColor the background color
     */
    public Background(int topRadius, int bottomRadius, int leftRadius, int rightRadius,
                      int backgroundColor) {
        this.topRadius = topRadius;
        this.bottomRadius = bottomRadius;
        this.leftRadius = leftRadius;
        this.rightRadius = rightRadius;
        this.backgroundColor = backgroundColor;
    }

    /**
     * Gets background color.
     *
     * @return the background color
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Gets bottom radius.
     *
     * @return the bottom radius
     */
    public int getBottomRadius() {
        return bottomRadius;
    }

    /**
     * Gets left radius.
     *
     * @return the left radius
     */
    public int getLeftRadius() {
        return leftRadius;
    }

    /**
     * Gets right radius.
     *
     * @return the right radius
     */
    public int getRightRadius() {
        return rightRadius;
    }

    /**
     * Gets top radius.
     *
     * @return the top radius
     */
    public int getTopRadius() {
        return topRadius;
    }

    /**
     * Sets background color.
     *
     * @param backgroundColor the background color
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Sets bottom radius.
     *
     * @param bottomRadius the bottom radius
     */
    public void setBottomRadius(int bottomRadius) {
        this.bottomRadius = bottomRadius;
    }

    /**
     * Sets left radius.
     *
     * @param leftRadius the left radius
     */
    public void setLeftRadius(int leftRadius) {
        this.leftRadius = leftRadius;
    }

    /**
     * Sets right radius.
     *
     * @param rightRadius the right radius
     */
    public void setRightRadius(int rightRadius) {
        this.rightRadius = rightRadius;
    }

    /**
     * Sets top radius.
     *
     * @param topRadius the top radius
     */
    public void setTopRadius(int topRadius) {
        this.topRadius = topRadius;
    }
}
