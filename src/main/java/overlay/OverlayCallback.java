/*
 * Single-method callback that takes and returns nothing, usable as a lambda.
 */
package overlay;

public interface OverlayCallback {

    void execute();
}
