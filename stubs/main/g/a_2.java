package g;

/** Stand-in for the support library's resource manager lock. */
public final class a_2 {
    public static final Object a = new Object();

    private a_2() {
    }
}
