/*
 * Turns code 10 into newest-first by _id and code 11 into ascending supplier name; any other code
 * gives null.
 */
package app.ui;

import schema.SupplierColumns;

public class SortClauses {
    public static String toSortClause(int sort) {
        switch (sort) {
            case 10:
                return "_id DESC";

            case 11:
                return SupplierColumns.COLUMN_NAME + " ASC";

            default:
                return null;
        }
    }

}
