/*
 * Holds the category name column, which DatabaseHelper uses when creating the category table.
 */
package data;

public class CategoryTable {
    public static final String NAME = "category_name";
}
