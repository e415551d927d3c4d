package m0;

import java.util.Objects;

/** Stand-in for the media player's period id: a period's uid and the ad it plays, if any. */
public final class B_2 {
    public final Object a;
    public final int b;
    public final int c;
    public final int e;

    // b and c are -1 for content; e is the next ad group's index, -1 when none follows.
    public B_2(Object a, int b, int c, int e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.e = e;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof B_2)) {
            return false;
        }
        B_2 id = (B_2) other;
        return a.equals(id.a) && b == id.b && c == id.c && e == id.e;
    }

    @Override
    public int hashCode() {
        return Objects.hash(a, b, c, e);
    }
}
