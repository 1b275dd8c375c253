/*
 * Reads and writes rows of the "product" SQLite table and turns each row into a Product. open()
 * must run before any other call, because it sets the database field that every query, insert,
 * update and delete uses; close() then releases the helper. Most read methods run a query, walk
 * the Cursor from its first row until it is past the last, copy each column into a new Product
 * through its setters, and close the Cursor. findAll instead uses a raw query and Product's
 * many-argument constructor, and the highest and lowest purchase-price lookups reuse it by
 * scanning its list in memory.
 */
package data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calverel.almkhzons.R;

import java.util.ArrayList;
import java.util.List;

import model.Product;

import app.ui.SortOrder;

public class ProductDao {

    /**
     * Helper that owns the underlying SQLite connection; open() gets the database from it and
     * close() shuts it.
     */
    private final DatabaseHelper dbHelper;
    /**
     * Kept only so findById can load the st_product_deleted string for a missing row.
     */
    private final Context context;
    /**
     * Null until open() runs, so calling any query method first throws NullPointerException.
     */
    private SQLiteDatabase database;

    public ProductDao(final Context context) {
        dbHelper = new DatabaseHelper(context);
        this.context = context;
    }

    /**
     * True when one or more rows have this barcode. With no match it is false.
     */
    public boolean existsByBarcode(final String barcode) {
        // Only the barcode column is fetched, because just the number of matching rows is needed.
        final Cursor cursor = database.query(
                "product",
                new String[]{"product_barcode"},
                "product_barcode = ?",
                new String[]{barcode},
                null,
                null,
                null
        );
        // The count is read before close(), because a closed Cursor can no longer report it.
        final int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * The database field keeps pointing at the now closed connection, so open() must run again
     * before any further query.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Удаляет запись (или записи) по ID.
     * @param id ID записи для удаления.
     * @return Количество удаленных строк (0 или 1 в случае с ID).
     */
    public int deleteById(final String id) {
        // Matches _id exactly; SQLiteDatabase.delete returns how many rows it removed, so an
        // unknown id gives 0.
        return database.delete(
                "product",
                "_id = ?",
                new String[]{id}
        );
    }

    /**
     * Удаляет все записи, принадлежащие определенной категории.
     * @param categoryId Категория, для которой нужно удалить записи.
     * @return Количество удаленных строк.
     */
    public int deleteByCategory(final String categoryId) {
        // categoryId is already a String, so String.valueOf only turns a null into the text "null",
        // which then matches no category.
        return database.delete(
                "product",
                "product_category_id = ?",
                new String[]{
                        String.valueOf(categoryId)
                });
    }

    /**
     * Извлекает все записи, принадлежащие определенной категории, с сортировкой и лимитом.
     * @param category Категория
     * @param sort Способ сортировки (константа из SortOrder)
     * @param limit Лимит записей
     * @return ArrayList со всеми записями
     */
    public ArrayList<Product> findByCategorySorted(final int category, final int sort, final String limit) {
        // SortOrder.toSortClause turns the sort constant into an ORDER BY clause. limit is passed as
        // raw LIMIT text, such as "20" or "10,20", and null means no limit.
        final Cursor cursor=
            database.query(
                    "product",
                    null,
                    "product_category_id = ?",
                    new String[]
                            {
                                    String.valueOf(category)
                            },
                    null,
                    null,
                    SortOrder.toSortClause(sort),
                    limit
            );
        // The list is created before the null check so that a missing Cursor still yields an empty
        // list instead of null.
        final ArrayList<Product> productArrayList = new ArrayList<>();

        if (cursor == null)
            return productArrayList;

        // On an empty result moveToFirst leaves the Cursor past the last row, so the loop below
        // does not run and the list stays empty.
        cursor.moveToFirst();

        // Each pass maps the current row to one Product; rows come in the order given by the ORDER
        // BY clause and stop at the LIMIT.
        while (!cursor.isAfterLast()) {
            // getColumnIndexOrThrow fails with IllegalArgumentException if a column is missing,
            // rather than returning -1.
            final String name = cursor.getString(cursor.getColumnIndexOrThrow("product_name"));
            final String desc = cursor.getString(cursor.getColumnIndexOrThrow("product_description"));
            final String bc = cursor.getString(cursor.getColumnIndexOrThrow("product_barcode"));
            final String measure = cursor.getString(cursor.getColumnIndexOrThrow("product_unit"));
            final String image = cursor.getString(cursor.getColumnIndexOrThrow("product_image"));
            final int categoryId = cursor.getInt(cursor.getColumnIndexOrThrow("product_category_id"));
            final int supplierId = cursor.getInt(cursor.getColumnIndexOrThrow("product_supplier_id"));
            final double purchasePrice = cursor.getDouble(cursor.getColumnIndexOrThrow("product_purchase_price"));
            final double sellPrice = cursor.getDouble(cursor.getColumnIndexOrThrow("product_sell_price"));
            final double quantity = cursor.getDouble(cursor.getColumnIndexOrThrow("product_qty"));
            // The row id is copied onto the Product as well, so later update or delete calls can
            // target this row.
            final int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

            final Product item = new Product();

            item.setName(name);
            item.setDescription(desc);
            item.setCategoryId(categoryId);
            item.setBarcode(bc);
            item.setSupplierId(supplierId);
            item.setPurchasePrice(purchasePrice);
            item.setSellPrice(sellPrice);
            item.setQuantity(quantity);
            item.setUnit(measure);
            item.setId(id);
            item.setImage(image);

            productArrayList.add(item);

            // Without this step isAfterLast would never become true and the loop would not end.
            cursor.moveToNext();
        }
        // The Cursor is closed only after every row has been copied, because its values cannot be
        // read once closed.
        cursor.close();

        return productArrayList;
    }

    /**
     * Извлекает все записи с сортировкой и лимитом.
     * @param sort Способ сортировки (константа из SortOrder)
     * @param limit Лимит записей
     * @return ArrayList со всеми записями
     */
    public ArrayList<Product> findAllSorted(final int sort, final String limit) {
        // Same mapping as findByCategorySorted but with no WHERE clause, so every product is a
        // candidate before the sort and the LIMIT.
        final Cursor cursor= database.query(
                "product",
                null,
                null,
                null,
                null,
                null,
                SortOrder.toSortClause(sort),
                limit
        );
        final ArrayList<Product> productArrayList = new ArrayList<>();

        if (cursor == null)
            return productArrayList;

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            final String name = cursor.getString(cursor.getColumnIndexOrThrow("product_name"));
            final String desc = cursor.getString(cursor.getColumnIndexOrThrow("product_description"));
            final String bc = cursor.getString(cursor.getColumnIndexOrThrow("product_barcode"));
            final String measure = cursor.getString(cursor.getColumnIndexOrThrow("product_unit"));
            final String image = cursor.getString(cursor.getColumnIndexOrThrow("product_image"));
            final int categoryId = cursor.getInt(cursor.getColumnIndexOrThrow("product_category_id"));
            final int supplierId = cursor.getInt(cursor.getColumnIndexOrThrow("product_supplier_id"));
            final double purchasePrice = cursor.getDouble(cursor.getColumnIndexOrThrow("product_purchase_price"));
            final double sellPrice = cursor.getDouble(cursor.getColumnIndexOrThrow("product_sell_price"));
            final double quantity = cursor.getDouble(cursor.getColumnIndexOrThrow("product_qty"));
            final int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

            final Product item = new Product();

            item.setName(name);
            item.setDescription(desc);
            item.setCategoryId(categoryId);
            item.setBarcode(bc);
            item.setSupplierId(supplierId);
            item.setPurchasePrice(purchasePrice);
            item.setSellPrice(sellPrice);
            item.setQuantity(quantity);
            item.setUnit(measure);
            item.setId(id);
            item.setImage(image);

            productArrayList.add(item);

            cursor.moveToNext();
        }
        cursor.close();

        return productArrayList;
    }

    /**
     * Возвращает продукт с самой высокой ценой себестоимости.
     * @return Объект Product с максимальной ценой, или null в случае ошибки или отсутствия продуктов.
     */
    public Product findHighestPurchasePrice () {
        // Any exception from findAll or the scan is caught, logged and turned into a null result.
        try {
            // findAll returns rows newest id first, which decides ties below.
            final List<Product> allProducts = findAll();
            if (allProducts.size() > 0) {
                // Starting from the first element means a one-product list returns that product
                // unchanged.
                Product max = allProducts.get(0);
                for (int i = 0; i < allProducts.size(); i++) {
                    // The strict comparison keeps the first product seen on ties; with prices 5
                    // (id 3), 9 (id 2), 9 (id 1) it returns id 2, the higher id among the equal
                    // maxima.
                    if (allProducts.get(i).getPurchasePrice() > max.getPurchasePrice()) {
                        max = allProducts.get(i);
                    }
                }
                return max;
            }
            return null;
        }
        catch (final Exception e) {
            // The tag is "App" and the message is the exception's localized text.
            Log.e("App", e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Возвращает продукт с самой низкой ценой себестоимости.
     * @return Объект Product с минимальной ценой, или null в случае ошибки или отсутствия продуктов.
     */
    public Product findLowestPurchasePrice () {
        try {
            final List<Product> allProducts = findAll();
            if (allProducts.size() > 0) {
                // Mirrors the maximum search: seeded from the first product, then replaced only by
                // a strictly lower purchase price.
                Product min = allProducts.get(0);
                for (int i = 0; i < allProducts.size(); i++) {
                    // Ties keep the earlier element, which, since findAll sorts by descending id,
                    // is the product with the higher id.
                    if (allProducts.get(i).getPurchasePrice() < min.getPurchasePrice()) {
                        min = allProducts.get(i);
                    }
                }
                return min;
            }
            return null;
        }
        catch (final Exception e) {
            Log.e("App", e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Извлекает все записи, принадлежащие определенной категории.
     * @param category Категория
     * @return ArrayList со всеми записями
     */
    public ArrayList<Product> findByCategory(final int category) {
        // Unlike findByCategorySorted this query passes no ORDER BY or LIMIT, so every product of
        // the category comes back in the order SQLite returns them.
        final Cursor cursor = database.query(
            "product",
            null,
            "product_category_id = ?",
            new String[]
                    {
                            String.valueOf(category)
                    },
            null,
            null,
            null
        );

        final ArrayList<Product> productArrayList = new ArrayList<>();

        if (cursor == null)
            return productArrayList;

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            final String name = cursor.getString(cursor.getColumnIndexOrThrow("product_name"));
            final String desc = cursor.getString(cursor.getColumnIndexOrThrow("product_description"));
            final String bc = cursor.getString(cursor.getColumnIndexOrThrow("product_barcode"));
            final String measure = cursor.getString(cursor.getColumnIndexOrThrow("product_unit"));
            final String image = cursor.getString(cursor.getColumnIndexOrThrow("product_image"));
            final int categoryId = cursor.getInt(cursor.getColumnIndexOrThrow("product_category_id"));
            final int supplierId = cursor.getInt(cursor.getColumnIndexOrThrow("product_supplier_id"));
            final double purchasePrice = cursor.getDouble(cursor.getColumnIndexOrThrow("product_purchase_price"));
            final double sellPrice = cursor.getDouble(cursor.getColumnIndexOrThrow("product_sell_price"));
            final double quantity = cursor.getDouble(cursor.getColumnIndexOrThrow("product_qty"));
            final int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

            final Product item = new Product();

            item.setName(name);
            item.setDescription(desc);
            item.setCategoryId(categoryId);
            item.setBarcode(bc);
            item.setSupplierId(supplierId);
            item.setPurchasePrice(purchasePrice);
            item.setSellPrice(sellPrice);
            item.setQuantity(quantity);
            item.setUnit(measure);
            item.setId(id);
            item.setImage(image);

            productArrayList.add(item);

            cursor.moveToNext();
        }
        cursor.close();

        return productArrayList;
    }

    /**
     * Извлекает запись по ID.
     * @param id ID записи
     * @return Запись с ID <b>id</b>.
     *  - Если нашлась нужная запись, возвращает её.
     *  - Если запись с таким ID не нашлась (например, этот продукт уже удален),
     *  возвращает продукт с ID = 0 и названием из строки st_product_deleted.
     */
    public Product findById(final String id) {
        // The id is bound as a query argument, so at most the row with that _id is matched.
        final Cursor cursor= database.query(
                "product",
                null,
                "_id = ?",
                new String[]{id},
                null,
                null,
                null
        );
        // Created up front so that both the found and the not-found paths fill and return the same
        // object.
        final Product product = new Product();

        // With no Cursor the Product keeps whatever defaults its no-argument constructor gives.
        if (cursor == null)
            return product;

        // Only the first row is read; since _id is matched exactly there is at most one.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            final String name = cursor.getString(cursor.getColumnIndexOrThrow("product_name"));
            final String desc = cursor.getString(cursor.getColumnIndexOrThrow("product_description"));
            final String bc = cursor.getString(cursor.getColumnIndexOrThrow("product_barcode"));
            final String measure = cursor.getString(cursor.getColumnIndexOrThrow("product_unit"));
            final String image = cursor.getString(cursor.getColumnIndexOrThrow("product_image"));
            final int categoryId = cursor.getInt(cursor.getColumnIndexOrThrow("product_category_id"));
            final int supplierId = cursor.getInt(cursor.getColumnIndexOrThrow("product_supplier_id"));
            final double purchasePrice = cursor.getDouble(cursor.getColumnIndexOrThrow("product_purchase_price"));
            final double sellPrice = cursor.getDouble(cursor.getColumnIndexOrThrow("product_sell_price"));
            final double quantity = cursor.getDouble(cursor.getColumnIndexOrThrow("product_qty"));
            // Named _id to avoid clashing with the id parameter.
            final int _id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

            product.setName(name);
            product.setDescription(desc);
            product.setCategoryId(categoryId);
            product.setBarcode(bc);
            product.setSupplierId(supplierId);
            product.setPurchasePrice(purchasePrice);
            product.setSellPrice(sellPrice);
            product.setQuantity(quantity);
            product.setUnit(measure);
            product.setId(_id);
            product.setImage(image);
        }
        else {
            // Id 0 together with the st_product_deleted name marks a product that no longer
            // exists; all other fields keep their defaults.
            product.setId(0);
            product.setName(context.getString(R.string.st_product_deleted));
        }
        // Closed on both paths, after the values have been copied out.
        cursor.close();

        return product;
    }

    /**
     * Выполняет поиск по имени или штрихкоду в определенной категории.
     * @param input Строка поиска
     * @param category Категория, в которой производится поиск
     * @param sort Способ сортировки
     * @param limit Лимит записей
     * @return ArrayList с результатами поиска
     */
    public ArrayList<Product> searchInCategory(final String input, final int category, final int sort, final String limit) {
        // Wraps the input in % wildcards so it matches anywhere in the text: "ab" becomes "%ab%"
        // and matches "cab" and "abc". An empty input gives "%%" and matches every non-null name
        // or barcode, and any % or _ typed by the user also acts as a wildcard.
        final String finalInput = "%" + input + "%";
        // The parentheses around the OR are needed because AND binds tighter than OR; without them
        // a barcode match from any category would be returned.
        final Cursor cursor=
            database.query(
                    "product",
                    null,
                    "product_category_id = ? "
                            + "AND ("
                            + "product_name LIKE ? "
                            + "OR "
                            + "product_barcode LIKE ?) ",
                    new String[]
                            {
                                    String.valueOf(category),
                                    finalInput,
                                    finalInput
                            },
                    null,
                    null,
                    SortOrder.toSortClause(sort),
                    limit
            );
        final ArrayList<Product> productArrayList = new ArrayList<>();

        if (cursor == null)
            return productArrayList;

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            final String name = cursor.getString(cursor.getColumnIndexOrThrow("product_name"));
            final String desc = cursor.getString(cursor.getColumnIndexOrThrow("product_description"));
            final String bc = cursor.getString(cursor.getColumnIndexOrThrow("product_barcode"));
            final String measure = cursor.getString(cursor.getColumnIndexOrThrow("product_unit"));
            final String image = cursor.getString(cursor.getColumnIndexOrThrow("product_image"));
            final int categoryId = cursor.getInt(cursor.getColumnIndexOrThrow("product_category_id"));
            final int supplierId = cursor.getInt(cursor.getColumnIndexOrThrow("product_supplier_id"));
            final double purchasePrice = cursor.getDouble(cursor.getColumnIndexOrThrow("product_purchase_price"));
            final double sellPrice = cursor.getDouble(cursor.getColumnIndexOrThrow("product_sell_price"));
            final double quantity = cursor.getDouble(cursor.getColumnIndexOrThrow("product_qty"));
            final int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

            final Product item = new Product();

            item.setName(name);
            item.setDescription(desc);
            item.setCategoryId(categoryId);
            item.setBarcode(bc);
            item.setSupplierId(supplierId);
            item.setPurchasePrice(purchasePrice);
            item.setSellPrice(sellPrice);
            item.setQuantity(quantity);
            item.setUnit(measure);
            item.setId(id);
            item.setImage(image);

            productArrayList.add(item);

            cursor.moveToNext();
        }
        cursor.close();

        return productArrayList;
    }

    /**
     * Выполняет поиск по имени или штрихкоду во всех записях.
     * @param input Строка поиска
     * @param limit Лимит записей
     * @return ArrayList с результатами поиска
     */
    public ArrayList<Product> search(final String input, final int sort, final String limit) {
        // Same wildcard wrapping as searchInCategory; a null input is concatenated as the text
        // "null".
        final String finalInput = "%" + input + "%";

        // With no category filter the two LIKE tests need no parentheses; a row is returned if
        // either the name or the barcode contains the input.
        final Cursor cursor=
            database.query(
                "product",
                null,
                "product_name LIKE ? "
                        + "OR product_barcode LIKE ?",
                new String[]
                        {
                                finalInput,finalInput
                        },
                null,
                null,
                SortOrder.toSortClause(sort),
                limit
            );

        final ArrayList<Product> productArrayList = new ArrayList<>();

        if (cursor == null)
            return productArrayList;

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            final String name = cursor.getString(cursor.getColumnIndexOrThrow("product_name"));
            final String desc = cursor.getString(cursor.getColumnIndexOrThrow("product_description"));
            final String bc = cursor.getString(cursor.getColumnIndexOrThrow("product_barcode"));
            final String measure = cursor.getString(cursor.getColumnIndexOrThrow("product_unit"));
            final String image = cursor.getString(cursor.getColumnIndexOrThrow("product_image"));
            final int categoryId = cursor.getInt(cursor.getColumnIndexOrThrow("product_category_id"));
            // The sell price is read before the supplier id here, which does not matter because
            // columns are looked up by name.
            final double sellPrice = cursor.getDouble(cursor.getColumnIndexOrThrow("product_sell_price"));
            final int supplierId = cursor.getInt(cursor.getColumnIndexOrThrow("product_supplier_id"));
            final double purchasePrice = cursor.getDouble(cursor.getColumnIndexOrThrow("product_purchase_price"));
            final double quantity = cursor.getDouble(cursor.getColumnIndexOrThrow("product_qty"));
            final int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

            final Product item = new Product();

            item.setName(name);
            item.setDescription(desc);
            item.setCategoryId(categoryId);
            item.setBarcode(bc);
            item.setSupplierId(supplierId);
            item.setPurchasePrice(purchasePrice);
            item.setSellPrice(sellPrice);
            item.setQuantity(quantity);
            item.setUnit(measure);
            item.setId(id);
            item.setImage(image);

            productArrayList.add(item);

            cursor.moveToNext();
        }
        cursor.close();

        return productArrayList;
    }

    /**
     * Вставляет запись в БД.
     * @param product Объект Product, содержащий всю информацию о записи
     * @return ID добавленной записи или -1 при ошибке
     */
    public long insert(final Product product) {
        // The _id column is left out, so SQLite assigns the new row id itself.
        final ContentValues values = new ContentValues();
        values.put("product_name", product.getName());
        values.put("product_description", product.getDescription());
        values.put("product_image", product.getImage());
        values.put("product_category_id", product.getCategoryId());
        values.put("product_barcode", product.getBarcode());
        values.put("product_supplier_id", product.getSupplierId());
        values.put("product_qty", product.getQuantity());
        values.put("product_unit", product.getUnit());
        values.put("product_sell_price", product.getSellPrice());
        values.put("product_purchase_price", product.getPurchasePrice());

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails without
        // throwing.
        return database.insert(
                "product",
                null,
                values
        );
    }

    /**
     * Открывает доступ к БД для записи.
     */
    public void open() {
        // getWritableDatabase opens or creates the database through the helper and may run its
        // create or upgrade step.
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Извлекает все записи в обратном порядке добавления.
     * @return Список из всех записей в БД.
     */
    @SuppressLint("Range")
    public List<Product> findAll () {

        final List<Product> productList = new ArrayList<>();
        // Ordering by descending _id puts the most recently inserted rows first, because _id grows
        // with each insert.
        final String selectQuery = "SELECT * FROM product ORDER BY _id DESC";
        // rawQuery returns a Cursor that the loop below reads and closes.
        final Cursor cursor = database.rawQuery(selectQuery, null);
        // moveToFirst returns false on an empty table, so the do-while body runs only when at
        // least one row exists.
        if (cursor.moveToFirst()) {
            do {
                // getColumnIndex returns -1 for a missing column instead of throwing, which is why
                // the lint "Range" check is suppressed; every value is read as text, and the _id
                // text goes through Integer.parseInt, which throws NumberFormatException if it is
                // null or not a number.
                final Product item = new Product(
                        Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id"))),
                        cursor.getString(cursor.getColumnIndex("product_name")),
                        cursor.getString(cursor.getColumnIndex("product_description")),
                        cursor.getString(cursor.getColumnIndex("product_barcode")),
                        cursor.getString(cursor.getColumnIndex("product_unit")),
                        cursor.getString(cursor.getColumnIndex("product_category_id")),
                        cursor.getString(cursor.getColumnIndex("product_image")),
                        cursor.getString(cursor.getColumnIndex("product_sell_price")),
                        cursor.getString(cursor.getColumnIndex("product_supplier_id")),
                        cursor.getString(cursor.getColumnIndex("product_category_id")),
                        cursor.getString(cursor.getColumnIndex("product_purchase_price")),
                        cursor.getString(cursor.getColumnIndex("product_qty"))
                );
                productList.add(item);
            } while (cursor.moveToNext());
        }
        // Reached on both the empty and the non-empty path, so the Cursor is always released.
        cursor.close();
        return productList;
    }

    /**
     * Изменяет все данные записи по ID в БД.
     * @param product Объект Product.
     * @return Количество измененных записей
     */
    public long update(final Product product) {
        // Every column except _id is rewritten, so fields left unset on the Product overwrite the
        // stored values.
        final ContentValues values = new ContentValues();

        values.put("product_name", product.getName());
        values.put("product_image", product.getImage());
        values.put("product_description", product.getDescription());
        values.put("product_category_id", product.getCategoryId());
        values.put("product_barcode", product.getBarcode());
        values.put("product_supplier_id", product.getSupplierId());
        values.put("product_qty", product.getQuantity());
        values.put("product_unit", product.getUnit());
        values.put("product_sell_price", product.getSellPrice());
        values.put("product_purchase_price", product.getPurchasePrice());

        // The row is chosen by the Product's id; an id of 0 or one with no row updates nothing and
        // returns 0.
        return database.update(
                "product",
                values,
                "_id = ?",
                new String[] {
                        String.valueOf(product.getId())
                }
        );
    }
}
