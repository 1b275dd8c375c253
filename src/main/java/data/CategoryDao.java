/*
 * Reads and writes rows of the "category" table through a SQLiteDatabase handle that open()
 * obtains from DatabaseHelper, turning each row's _id and name columns into Category objects. A
 * caller opens the DAO, then deletes, looks up, searches or inserts categories, and finally calls
 * close(). Every query method uses the database field directly, so a call made before open()
 * fails. getInstance hands out one shared instance, but the public constructor can still create
 * separate ones, each with its own helper and handle.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calverel.almkhzons.R;

import java.util.ArrayList;

import model.Category;

/**
 * open() must be called before any query, because database stays null until then.
 */
public class CategoryDao {
    /**
     * Created lazily by getInstance and never reset, so after close() the shared instance keeps a
     * closed handle until open() runs again.
     */
    private static CategoryDao instance = null;

    private final DatabaseHelper dbHelper;
    private final Context context;

    private SQLiteDatabase database;

    /**
     * Only builds a helper; no database handle exists until open().
     */
    public CategoryDao(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Not synchronized. The first caller's context is the one kept for all later calls.
     */
    public static CategoryDao getInstance(Context context) {
        if (instance == null) {
            instance = new CategoryDao(context);
        }
        return instance;
    }

    public void close() {
        database.close();
    }

    public void deleteCategory(int id) {
        // The id is bound as a text argument; an id with no matching row deletes nothing and
        // raises no error.
        database.delete("category", "_id = ?", new String[]{String.valueOf(id)});
    }

    public  ArrayList<Category> getAllCategories() {
        // Newest rows first, by descending _id.
        Cursor mCursor = database.query("category", null, null, null, null, null, "_id DESC");
        ArrayList<Category> categories = new ArrayList<>();

        if (mCursor != null) {
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs and an empty list is returned.
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                int id = mCursor.getInt(mCursor.getColumnIndexOrThrow("_id"));
                String name = mCursor.getString(mCursor.getColumnIndexOrThrow(CategoryTable.NAME));
                categories.add(new Category(id, name));
                mCursor.moveToNext();
            }
            mCursor.close();
        }
        return categories;
    }

    public ArrayList<Category> searchCategories(String query) {
        // Wrapping the query in % gives a substring match, so "ab" becomes "%ab%" and matches
        // "Tabs"; any % or _ typed by the user also acts as a wildcard.
        Cursor mCursor = database.query("category", null, CategoryTable.NAME + " LIKE ?",
                new String[]{"%" + query + "%"}, null, null, "_id DESC");
        ArrayList<Category> categories = new ArrayList<>();
        // The loop starts from the position before the first row, so each row is visited once;
        // unlike getAllCategories, this method does not check for a null cursor.
        while (mCursor.moveToNext()) {
            int id = mCursor.getInt(mCursor.getColumnIndexOrThrow("_id"));
            String name = mCursor.getString(mCursor.getColumnIndexOrThrow(CategoryTable.NAME));
            categories.add(new Category(id, name));
        }
        mCursor.close();
        return categories;
    }

    public Category getCategory(int id) {
        String name;
        Category category = new Category();
        Cursor cursor = database.query("category", null
                , "_id = ?", new String[]{String.valueOf(id)}
                , null, null, null);
        // A missing row yields id 0 and the localized not-found name rather than null.
        if (cursor != null && cursor.moveToFirst()) {
            int mId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            name = cursor.getString(cursor.getColumnIndexOrThrow(CategoryTable.NAME));
            category.setId(mId);
        } else {
            name = context.getString(R.string.st_category_not_found);
            category.setId(0);
        }
        // The cursor is closed on both the found and the not-found path.
        if (cursor != null) {
            cursor.close();
        }
        category.setName(name);
        return category;
    }

    /**
     * Only the row count is checked and no column is read; a null cursor and an empty result both
     * give false.
     */
    public boolean hasCategory(int id) {
        Cursor cursor = database.query("category", null
                , "_id = ?", new String[]{String.valueOf(id)}
                , null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * The row id comes from the database. SQLiteDatabase.insert returns -1 on failure.
     */
    public long insertCategory(Category category) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(CategoryTable.NAME, category.getName());
        return database.insert("category", null, initialValues);

    }

    public void open() {
        // Replaces any earlier handle without closing it.
        database = dbHelper.getWritableDatabase();
    }
}
