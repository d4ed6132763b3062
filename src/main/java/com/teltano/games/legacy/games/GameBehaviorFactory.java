/*
 * Instantiates a GameBehaviorInterface reflectively from a class name. It returns null for a null,
 * empty, unloadable or non-implementing name.
 */
package com.teltano.games.legacy.games;

public class GameBehaviorFactory {

    public static GameBehaviorInterface getGameBehavior(String mnemonic) {
        if (mnemonic != null && !mnemonic.equals("")) {
            try {
                return (GameBehaviorInterface) Class.forName(mnemonic).newInstance();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
