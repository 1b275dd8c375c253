/*
 * Single no-argument callback; each implementer decides what onRefresh does.
 */
package listeners;

public interface RefreshListener {
    void onRefresh();
}
