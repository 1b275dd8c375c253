/*
 * SQLiteOpenHelper for the app's single database file. onCreate runs once, when the file does not
 * yet exist, and builds five tables: company, category, product, supplier and inventory, each
 * keyed by an autoincrement _id. Column names come partly from literals and partly from
 * CategoryTable, SupplierColumns and InventoryTable, so every query that uses them has to stay in
 * step with these definitions.
 */
package data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import schema.SupplierColumns;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "almkhzons.db";
    /**
     * Raising this number makes opening an existing file call onUpgrade, which has an empty body.
     */
    public static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE company (_id INTEGER PRIMARY KEY AUTOINCREMENT, company_currency TEXT)");
        db.execSQL("CREATE TABLE category (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CategoryTable.NAME + " TEXT)");
        // The category and supplier links are plain INTEGER columns without foreign keys, so
        // removing a category or supplier leaves its products in place unless code deletes them.
        db.execSQL("CREATE TABLE product (_id INTEGER PRIMARY KEY AUTOINCREMENT, product_name TEXT, "
                + "product_description TEXT, product_barcode TEXT, product_unit TEXT, product_image TEXT, "
                + "product_category_id INTEGER, product_supplier_id INTEGER, product_purchase_price REAL, "
                + "product_sell_price REAL, product_qty REAL)");
        db.execSQL("CREATE TABLE supplier (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + SupplierColumns.NAME + " TEXT, " + SupplierColumns.PHONE + " TEXT, "
                + SupplierColumns.EMAIL + " TEXT, " + SupplierColumns.TELEGRAM + " TEXT)");
        // Stock in, stock out and balance are REAL, which allows fractional quantities, while the
        // date is stored as TEXT.
        db.execSQL("CREATE TABLE inventory (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + InventoryTable.DATE + " TEXT, " + InventoryTable.PRODUCT_ID + " INTEGER, "
                + InventoryTable.NOTE + " TEXT, " + InventoryTable.STOCK_IN + " REAL, "
                + InventoryTable.STOCK_OUT + " REAL, " + InventoryTable.BALANCE + " REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
