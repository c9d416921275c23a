/*
 * Model base that keeps a named registry of Observer/Observable pairs and unregisters them all in
 * onDestroy, its implementation of MyModel's abstract method, which MyActivity.onDestroy and
 * MyModel.finalize both call. One lock object guards the map, and adding under a name replaces any
 * earlier registration under that name.
 */
package net.fenletix.activity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import net.fenletix.utils.MyLog;

public abstract class MyObserverModel extends MyModel implements Observer {

    private final String className = this.getClass().getName();
    private  HashMap<String, ObserverData> observers = new HashMap<>();
    /**
     * Serves only as the lock; reentrant monitors let addObserver call removeObserver while
     * holding it.
     */
    private final  StringBuilder forSynchronize = new StringBuilder(0);


    protected void addObserver(String observerName, Observer observer, Observable observable) {
        synchronized (forSynchronize) {
            try {
                removeObserver(observerName, true);
                ObserverData observerData = new ObserverData();
                observerData.setName(observerName);
                observerData.setObserver(observer);
                observerData.setObservable(observable);
                observable.addObserver(observer);
                observers.put(observerName, observerData);
            } catch (Throwable t) {
                MyLog.e(className, "addObserver", t);
                removeObserver(observerName, true);
            }
        }
    }

    /**
     * With removeFromMap false the entry stays, so removeObservers can walk the key set without
     * modifying the map during the loop.
     */
    protected void removeObserver(String observerName, boolean removeFromMap) {
        synchronized (forSynchronize) {
            try {
                ObserverData observerData = observers.get(observerName);
                if (observerData != null) {
                    observerData.getObservable().deleteObserver(observerData.getObserver());
                    if (removeFromMap)
                        observers.remove(observerName);
                }
            } catch (Throwable t) {
                MyLog.e(className, "removeObserver", t);
            }
        }
    }

    private void removeObservers() {
        synchronized (forSynchronize) {
            Iterator<String> it = observers.keySet().iterator();
            String observerName;
            while (it.hasNext()) {
                observerName = it.next();
                removeObserver(observerName, false);
            }
            observers.clear();
        }
    }

    /**
     * Because the map is cleared, a second call, e.g. from finalize after MyActivity.onDestroy,
     * finds nothing left to unregister.
     */
    @Override
    public void onDestroy() {
        removeObservers();
    }

    private class ObserverData {
        private String name;
        private Observer observer;
        private Observable observable;

        public String getName() {
            return name;
        }


        public void setName(String name) {
            this.name = name;
        }

        public Observer getObserver() {
            return observer;
        }

        public void setObserver(Observer observer) {
            this.observer = observer;
        }

        public Observable getObservable() {
            return observable;
        }

        public void setObservable(Observable observable) {
            this.observable = observable;
        }
    }

}
