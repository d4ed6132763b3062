package com.brimevel.platform;

/**
 * Lets an application replace AppManager's rules for synchronisation and game access
 * (AppManager.setAppManagerSpecializer).
 */
public interface AppManagerSpecializationInterface {

    /**
     * @param synchro type of synchronisation ("data", ...); "resources" never reaches it
     * @return true if this synchronisation may run
     */
    boolean authorizeSynchro(String synchro);

    /**
     * @param gameMnemo mnemonic of the game about to be played
     * @return AUTHORIZED, or the reason why the game is blocked
     */
    AppManager.BlockingOrigin authorizePlayGame(String gameMnemo);
}
