package com.teltano.games.legacy.games.walker.models;

/**
 * @class Tile
 * @details Describes a pipe piece that will be used for the game.
 * @attributes dir1, dir2: the 2 Directions (ints) of the piece (from Direction).
 * boolean fixed: Whether the piece can be moved or not.
 */
public class Tile
{

    /**
     * Marker for an empty cell in serialized data; getTile maps exactly this string to null
     * instead of a Tile.
     */
    public static String EMPTY_TILE = " ";

    private int dir1;
    private int dir2;
    private boolean fixed;

    /**
     * Tile constructor with all parameters.
     * dir1, dir2: the 2 Directions (ints) of the piece.
     * fixed: whether the piece can be moved or not.
     */
    public Tile(int dir1, int dir2, boolean fixed)
    {
        this.dir1 = dir1;
        this.dir2 = dir2;
        this.fixed = fixed;
    }

    /**
     * Private Tile constructor (for unpacking serialized Tiles only).
     *
     * @param tile : the string description of a Tile (e.g. NS)
     */
    private Tile(String tile)
    {
        // Only the six codes written by toString are handled; any other string leaves both
        // directions at the int default 0. Tiles built here are never fixed.
        switch (tile)
        {
            case "NS":
                dir1 = Direction.NORTH;
                dir2 = Direction.SOUTH;
                break;
            case "EW":
                dir1 = Direction.EAST;
                dir2 = Direction.WEST;
                break;
            case "NE":
                dir1 = Direction.NORTH;
                dir2 = Direction.EAST;
                break;
            case "NW":
                dir1 = Direction.NORTH;
                dir2 = Direction.WEST;
                break;
            case "SE":
                dir1 = Direction.SOUTH;
                dir2 = Direction.EAST;
                break;
            case "SW":
                dir1 = Direction.SOUTH;
                dir2 = Direction.WEST;
                break;
        }
    }

    /**
     * getTile method. Depending on the data parameter, returns null if data==" " or the corresponding tile otherwise.
     *
     * @param data : the string description of a Tile (e.g. NS) or the empty tile " ".
     */
    static Tile getTile(String data)
    {
        // Throws NullPointerException on a null data string; the empty cell must be exactly one
        // space.
        if (data.equals(EMPTY_TILE))
        {
            // En cas de case vide
            return null;
        }
        return new Tile(data);
    }

    /**
     * Serialization method.
     * @details Returns a string description of the Tile content.
     */
    @Override
    public String toString()
    {
        // Direction order does not matter here: a tile with dir1 SOUTH and dir2 NORTH still
        // serializes as "NS", so the string round-trips through the private constructor.
        if (dir1 == Direction.NORTH && dir2 == Direction.SOUTH || dir2 == Direction.NORTH && dir1 == Direction.SOUTH)
        {
            return "NS";
        }
        else if (dir1 == Direction.EAST && dir2 == Direction.WEST || dir2 == Direction.EAST && dir1 == Direction.WEST)
        {
            return "EW";
        }
        else if (dir1 == Direction.NORTH && dir2 == Direction.EAST || dir2 == Direction.NORTH && dir1 == Direction.EAST)
        {
            return "NE";
        }
        else if (dir1 == Direction.NORTH && dir2 == Direction.WEST || dir2 == Direction.NORTH && dir1 == Direction.WEST)
        {
            return "NW";
        }
        else if (dir1 == Direction.EAST && dir2 == Direction.SOUTH || dir2 == Direction.EAST && dir1 == Direction.SOUTH)
        {
            return "SE";
        }
        else
        {
            // Fallback for every pair not matched above, so any unexpected direction pair also
            // serializes as "SW".
            return "SW";
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Tile tile = (Tile) o;

        // Treats the two directions as an unordered pair, so NS equals SN, but a fixed and an
        // unfixed tile are never equal.
        return (fixed == tile.fixed && (dir1 == tile.dir1 && dir2 == tile.dir2
                || dir1 == tile.dir2 && dir2 == tile.dir1));
    }

   /**
     * Equality method (discards the fixed condition in the comparaison).
     *
     * @param o : the object to be compared to the current Tile.
     */
    public boolean equalsIgnoringFixed(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Tile tile = (Tile) o;

        // Same unordered-pair rule as equals, without the fixed flag, so tiles can be compared by
        // shape alone.
        return (dir1 == tile.dir1 && dir2 == tile.dir2
                || dir1 == tile.dir2 && dir2 == tile.dir1);
    }


    /**
     * dir getters (get the values of the 2 Directions of the Tile)
     */
    int getDir1()
    {
        return dir1;
    }

    int getDir2()
    {
        return dir2;
    }

    /**
     * Hashcode method. Includes both directions and the fixed condition.
     */
    @Override
    public int hashCode()
    {
        // Independent of direction order, like equals: NS and SN hash the same.
        int result = Math.min(dir1, dir2);
        result = 31 * result + Math.max(dir1, dir2);
        result = 31 * result + (fixed ? 1 : 0);
        return result;
    }

    /**
     * Fixed condition getters/setters.
     */
    public boolean isFixed()
    {
        return fixed;
    }

    public void setFixed(boolean fixed)
    {
        this.fixed = fixed;
    }

}
