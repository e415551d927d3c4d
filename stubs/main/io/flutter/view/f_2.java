package io.flutter.view;

/** Stand-in for the app framework's string helper. */
public final class f_2 {
    private f_2() {
    }

    // Joins two strings.
    public static String c(String a, String b) {
        return a + b;
    }
}
