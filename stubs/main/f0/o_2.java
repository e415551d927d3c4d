package f0;

/** Stand-in for a media codec setting type, only named in AppHelper's six-argument constructor. */
public final class o_2 {
}
