/*
 * Kinds of data change: delete, insert or update.
 */
package com.teltano.stimart.utils;

public enum ObserverType {
    DELETE,
    INSERT,
    UPDATE,
}
