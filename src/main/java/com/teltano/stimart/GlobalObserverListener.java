/*
 * Callback that GlobalObserver.notifyObservers invokes with the event type.
 */
package com.teltano.stimart;

public interface GlobalObserverListener {
    void OnChange(GlobalObserverType observerType);
}
