/*
 * Two exits offered once a visit ends: leave the app or go back to the menu.
 */
package com.brimevel.platform;

/**
 * Choices offered when a visit (trial) comes to its end.
 */
public interface VisitModeInterface {

    void onVisitModeQuitApp();

    void onVisitModeBackToMenu();
}
