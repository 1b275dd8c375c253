package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import model.Record;

/**
 * database is static, so open() or close() on any instance affects every instance.
 */
public class CompanyDao {
    private static SQLiteDatabase database;
    private final DatabaseHelper dbHelper;
    private final Context context;

    public CompanyDao(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(context);
    }

    public void close() {
        database.close();
    }

    /**
     * Only the first row is read. Its _id and currency go into the record.

     */
    public Record getCompany() {
        Cursor cursor = database.query("company", null, null, null, null, null, null);
        Record record = new Record();
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            String currency = cursor.getString(cursor.getColumnIndexOrThrow("company_currency"));
            record.setId(id);
            record.setCurrency(currency);
        }
        if (cursor != null) {
            cursor.close();
        }
        return record;
    }

    /**
     * Returns the currency column of the last row, or "n/a" when the table is
     * empty. It also closes the shared database, so open() is needed again afterward.
     */
    public String getCompanyCurrency() {
        String currency = "n/a";
        Cursor cursor = database.rawQuery("SELECT * FROM company", null);
        if (cursor.moveToFirst()) {
            do {
                currency = cursor.getString(cursor.getColumnIndexOrThrow("company_currency"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return currency;
    }

    public long insertCompany(Record record) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("company_currency", record.getCurrency());
        return database.insert("company", null, initialValues);
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * The row is matched by _id taken from record.getId(). The return value is the number of
     * rows changed.
     */
    public int updateCompany(Record record) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("company_currency", record.getCurrency());
        return database.update("company", initialValues,
                "_id = ?", new String[]{String.valueOf(record.getId())});
    }
}
