/*
 * Names the load errors that MainActivity.setConnectionError receives.
 */
package ellevex.android.utils;

public final class LoadError {

    public enum Type {
        NO_CONNECTION,
        NAME_NOT_RESOLVED
    }

    private LoadError() {}
}
