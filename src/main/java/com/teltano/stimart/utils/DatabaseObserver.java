/*
 * Callback carrying the kind of change and the person concerned.
 */
package com.teltano.stimart.utils;

import com.teltano.stimart.common.models.Person;

/**
 * Told by an Extractor when a person is inserted, updated or deleted.
 */
public interface DatabaseObserver {

    void onDatabaseChanged(ObserverType observerType, Person person);
}
