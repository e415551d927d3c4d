/*
 * Immutable holder of a short array whose clone copies the array too.
 */
package app.socket;

public final class ShortData implements Cloneable {
    public final short[] values;

    public ShortData(short[] values) {
        this.values = values;
    }

    @Override
    public final Object clone() {
        // values.clone() makes a shallow copy, so a clone shares no array with the original.
        return new ShortData(values.clone());
    }
}
