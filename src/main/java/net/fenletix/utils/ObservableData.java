/*
 * Message passed through ObservableBroker: a type string for observers to match, plus an optional
 * payload.
 */
package net.fenletix.utils;

public class ObservableData {

    private String type;
    private Object data;

    public ObservableData(String type, Object data) {
        this.type = type;
        this.data = data;
    }

    public ObservableData(String type) {
        this(type, null);
    }

    public String getType() {
        return type;
    }

    /**
     * Casts unchecked to the caller's type; a mismatch surfaces as ClassCastException at the call
     * site.
     */
    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return  (T) data;
    }
}
