package com.teltano.stimart;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GlobalObserver {
    private final List<GlobalObserverListener> observers = new ArrayList<>();

    public void addObserver(GlobalObserverListener listener){
        observers.add(listener);
    }

    public void removeObserver(GlobalObserverType observerType){
        // This is given the type, not the listener, and compares against listener objects, so no
        // listener is matched or removed.
        observers.remove(observerType);
    }

    public void notifyObservers(GlobalObserverType observerType){
        // A listener that adds or removes observers inside OnChange makes this loop throw
        // ConcurrentModificationException.
        for (GlobalObserverListener listener : observers){
            Log.e("notifyObservers",listener.toString());
            listener.OnChange(observerType);
        }
    }
}
