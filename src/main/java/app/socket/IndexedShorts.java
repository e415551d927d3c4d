/*
 * Immutable pair of an int position and the ShortData it labels.
 */
package app.socket;

public final class IndexedShorts {

    public final int index;

    public final ShortData shorts;

    public IndexedShorts(int index, ShortData shorts) {
        this.index = index;
        this.shorts = shorts;
    }
}
