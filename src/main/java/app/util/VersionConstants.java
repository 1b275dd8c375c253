/*
 * Supplies the current version 1.7.10, building a new Version on each call.
 */
package app.util;

final class VersionConstants {
    public static final VersionConstants INSTANCE = new VersionConstants();

    private VersionConstants() {
    }

    public static final Version currentVersion() {
        return new Version(1, 7, 10);
    }
}
