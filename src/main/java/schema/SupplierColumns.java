/*
 * Supplier table column names. COLUMN_NAME is an alias of NAME, so both refer to the same column.
 */
package schema;

public class SupplierColumns {
    public static final String NAME = "supplier_name";
    public static final String COLUMN_NAME = NAME;
    public static final String PHONE = "supplier_phone";
    public static final String EMAIL = "supplier_email";
    public static final String TELEGRAM = "supplier_telegram";
}
