package data;

public class InventoryTable {
    public static final String QUANTITY = "inventory_product_id";
    public static final String LABEL = "inventory_date";
    public static final String COMMENT = "inventory_note";
    public static final String AMOUNT = "inventory_in";
    public static final String DISCOUNT = "inventory_out";
    public static final String TOTAL = "inventory_balance";
}
