/*
 * Keeps registered listeners and calls each one's OnChange in registration order; listeners must
 * not add or remove observers from inside OnChange, or the ArrayList iteration throws.
 */
package com.teltano.stimart;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GlobalObserver {
    private final List<GlobalObserverListener> observers = new ArrayList<>();

    public void addObserver(GlobalObserverListener listener){
        observers.add(listener);
    }

    public void removeObserver(GlobalObserverListener listener){
        observers.remove(listener);
    }

    public void notifyObservers(GlobalObserverType observerType){
        for (GlobalObserverListener listener : observers){
            Log.e("notifyObservers",listener.toString());
            listener.OnChange(observerType);
        }
    }
}
