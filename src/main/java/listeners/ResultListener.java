/*
 * Callback that delivers a message string together with an integer code.
 */
package listeners;

public interface ResultListener {
    void onResult(String message, int code);
}
