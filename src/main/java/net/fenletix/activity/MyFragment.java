/*
 * Base fragment that inflates a layout named by the subclass, runs the subclass's view setup on a
 * later UI-thread turn, routes clicks to one handler by view id name, and keeps a named registry
 * of Observer/Observable pairs. onCreateView inflates and then starts init, which posts setLayout
 * back to the UI thread. The registry is guarded by one lock object and emptied in onDetach, so
 * each observer added through addObserver is unregistered when the fragment leaves its activity.
 */
package net.fenletix.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import net.fenletix.utils.MyLog;
import net.fenletix.various.MyResources;

/**
 * Remember: Each fragment is a module, that can be merged into any activity,
 * so in this class you can't setContentView.
 */
abstract public class MyFragment extends Fragment {

    private final String className = this.getClass().getName();
    private HashMap<String, ObserverData> observers = new HashMap<>();
    /**
     * Used only as the monitor for the registry methods; Java monitors are reentrant, so
     * addObserver can call removeObserver while holding it.
     */
    private final  StringBuilder forSynchronize = new StringBuilder(0);
    protected final String DEFAULT_OBSERVER_KEY = "82ixTDv1aDCqZgX71jrF";



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        try {
            // attachToRoot is false because the fragment manager adds the returned view itself; if
            // lookup or inflation throws, the error is logged and null is returned.
            view = inflater.inflate(MyResources.getLayout(getLayout(),
                    getActivity()), container, false);
            init();
        } catch (Throwable t) {
            MyLog.e(className, "onCreateView", t);
        }
        return view;
    }

    /**
     * The runnable is posted from a background thread while onCreateView is still running on the
     * UI thread, so setLayout always runs after the inflated view has been returned.
     */
    private void init(){
        try {
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        try {
                            Thread.sleep(100);
                        } catch (Throwable t) {
                        }
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    setLayout();
                                } catch (Throwable t) {
                                    MyLog.e(className, "init", t);
                                }
                            }
                        });
                    } catch (Throwable t) {
                        MyLog.e(className, "init", t);
                    }
                }
            });
            t.start();
        } catch (Throwable t) {
            MyLog.e(className, "init", t);
        }
    }

    abstract protected String getLayout();

    abstract protected void setLayout();

    /**
     * A view declared with id okButton reaches buttonClick as "okButton"; a view without an id
     * makes getResourceEntryName throw, which is logged and the click dropped.
     */
    protected void setOnButtonClick(View v) {
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        buttonClick(v, v.getResources().getResourceEntryName(v.getId()));
                    } catch (Throwable t) {
                        MyLog.e(className, "setOnButtonClick", t);
                    }
                }
            });
        }
    }

    abstract protected void buttonClick(View v, String vName);

    /**
     * Any earlier registration under the same name is unregistered first, so each name holds at
     * most one observer; if adding throws, the name is cleared again.
     */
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
     * With removeFromMap false the entry stays in the map, which lets removeObservers loop over
     * the key set without changing it mid-iteration; unknown names do nothing.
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


    @Override
    public void onDetach() {
        removeObservers();
        super.onDetach();
    }

    /**
     * Remembers which Observable each observer was added to, so removal calls deleteObserver on
     * that one.
     */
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
