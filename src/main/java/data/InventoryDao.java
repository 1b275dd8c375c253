package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import model.Purchase;

/**
 * open() must be called before any query, because database stays null until then.
 */
public class InventoryDao {
    private final DatabaseHelper dbHelper;
    private final Context context;

    private SQLiteDatabase database;

    public InventoryDao(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(context);
    }

    public void close() {
        database.close();
    }

    /**
     * Deletes every row whose quantity column equals the argument, which may be more than one row.
     */
    public void deleteItem(int serial){
        database.delete("inventory", InventoryTable.QUANTITY + " = ?", new String[]{String.valueOf(serial)});
    }

    /**
     * Returns rows with exactly this quantity, newest first. limit goes into the SQL LIMIT clause,
     * and null means no limit.
     */
    public ArrayList<Purchase> getItems(int quantity, String limit) {
        Cursor cursor = database.query("inventory", null, InventoryTable.QUANTITY + " = ?",
                new String[]{String.valueOf(quantity)}, null, null, "_id DESC", limit);
        ArrayList<Purchase> savedItems = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                String label = cursor.getString(cursor.getColumnIndexOrThrow(InventoryTable.LABEL));
                String comment = cursor.getString(cursor.getColumnIndexOrThrow(InventoryTable.COMMENT));
                int qty = cursor.getInt(cursor.getColumnIndexOrThrow(InventoryTable.QUANTITY));
                double amount = cursor.getDouble(cursor.getColumnIndexOrThrow(InventoryTable.AMOUNT));
                double discount = cursor.getDouble(cursor.getColumnIndexOrThrow(InventoryTable.DISCOUNT));
                double total = cursor.getDouble(cursor.getColumnIndexOrThrow(InventoryTable.TOTAL));
                Purchase purchase = new Purchase();
                purchase.setSequence(id);
                purchase.setLabel(label);
                purchase.setComment(comment);
                purchase.setQuantity(qty);
                purchase.setAmount(amount);
                purchase.setDiscount(discount);
                purchase.setTotal(total);
                savedItems.add(purchase);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return savedItems;
    }

    public ArrayList<Purchase> getItemsBetween(int quantity, String lb, String ub, String limit) {
        // BETWEEN includes both bounds. lb and ub are bound as strings and compared against the
        // label column.
        Cursor cursor = database.query("inventory", null, InventoryTable.QUANTITY + " = ? AND "
                        + InventoryTable.LABEL + " BETWEEN ? AND ?",
                new String[]{String.valueOf(quantity), lb, ub}, null, null, "_id DESC", limit);
        ArrayList<Purchase> items = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                String label = cursor.getString(cursor.getColumnIndexOrThrow(InventoryTable.LABEL));
                String comment = cursor.getString(cursor.getColumnIndexOrThrow(InventoryTable.COMMENT));
                int qty = cursor.getInt(cursor.getColumnIndexOrThrow(InventoryTable.QUANTITY));
                double amount = cursor.getDouble(cursor.getColumnIndexOrThrow(InventoryTable.AMOUNT));
                double discount = cursor.getDouble(cursor.getColumnIndexOrThrow(InventoryTable.DISCOUNT));
                double total = cursor.getDouble(cursor.getColumnIndexOrThrow(InventoryTable.TOTAL));
                Purchase purchase = new Purchase();
                purchase.setSequence(id);
                purchase.setLabel(label);
                purchase.setComment(comment);
                purchase.setQuantity(qty);
                purchase.setAmount(amount);
                purchase.setDiscount(discount);
                purchase.setTotal(total);
                items.add(purchase);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return items;
    }

    public ArrayList<Purchase> getAllItems() {
        Cursor cursor = database.query("inventory", null, null, null, null, null, "_id DESC");
        ArrayList<Purchase> items = new ArrayList<>();
        while (cursor.moveToNext()) {
            items.add(new Purchase(cursor.getDouble(cursor.getColumnIndexOrThrow(InventoryTable.AMOUNT)),
                    cursor.getDouble(cursor.getColumnIndexOrThrow(InventoryTable.DISCOUNT)),
                    cursor.getDouble(cursor.getColumnIndexOrThrow(InventoryTable.TOTAL)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(InventoryTable.QUANTITY)),
                    cursor.getString(cursor.getColumnIndexOrThrow(InventoryTable.LABEL)),
                    cursor.getString(cursor.getColumnIndexOrThrow(InventoryTable.COMMENT))));
        }
        cursor.close();
        return items;
    }

    /**
     * _id is left to the database. The return value is the new row id, or -1 on failure.
     */
    public long insertItem(Purchase purchase) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(InventoryTable.LABEL, purchase.getLabel());
        initialValues.put(InventoryTable.QUANTITY, purchase.getQuantity());
        initialValues.put(InventoryTable.COMMENT, purchase.getComment());
        initialValues.put(InventoryTable.AMOUNT, purchase.getAmount());
        initialValues.put(InventoryTable.DISCOUNT, purchase.getDiscount());
        initialValues.put(InventoryTable.TOTAL, purchase.getTotal());
        return database.insert("inventory", null, initialValues);
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }
}
