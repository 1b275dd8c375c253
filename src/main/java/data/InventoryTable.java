/*
 * Column names of the inventory table, used by DatabaseHelper when it creates the table.
 */
package data;

public class InventoryTable {
    public static final String PRODUCT_ID = "inventory_product_id";
    public static final String DATE = "inventory_date";
    public static final String NOTE = "inventory_note";
    public static final String STOCK_IN = "inventory_in";
    public static final String STOCK_OUT = "inventory_out";
    public static final String BALANCE = "inventory_balance";
}
