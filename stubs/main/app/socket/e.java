package app.socket;

/** Stand-in for a media codec setting type, only named in AppHelper's six-argument constructor. */
public final class e {
}
