/*
 * Keeps one shared AppSettings in a static field; getInstance returns null until it is assigned.
 */
package model;

public class AppSettings {
    public static AppSettings instance;

    public static AppSettings getInstance() { return instance; }
}
