/*
 * Process-wide Observable singleton: sendUpdate marks it changed before notifying, so each
 * registered observer receives every ObservableData sent.
 */
package net.fenletix.utils;

import java.util.Observable;

public final class ObservableBroker extends Observable {

	private final static ObservableBroker instance = new ObservableBroker();

	private ObservableBroker() {
		super();
	}

	public static ObservableBroker getInstance() {
		return instance;
	}
	
	public void sendUpdate(ObservableData observableData) {
		setChanged();
		notifyObservers(observableData);
	}

}
