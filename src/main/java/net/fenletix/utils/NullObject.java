/*
 * Shared marker whose toString returns null; Parser if-tests read it as empty.
 */
package net.fenletix.utils;

public final class NullObject {
	
	// Singleton implementation
	public final static NullObject INSTANCE = new NullObject();

	private NullObject() {
	}

	@Override
	public String toString() {
		return null;
	}
	
}
