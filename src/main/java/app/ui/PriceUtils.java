/*
 * Adds and subtracts amounts through TextFormatter.roundTwoDecimals, and applies a stock movement
 * to a product before logging that movement as a Purchase row through InventoryDao.
 */
package app.ui;

import android.content.Context;

import app.core.TextFormatter;
import data.InventoryDao;
import data.ProductDao;
import model.Product;
import model.Purchase;

public class PriceUtils {
    public static double add(double a, double b) {
        return TextFormatter.roundTwoDecimals(a + b);
    }

    public static double subtract(double a, double b) {
        return TextFormatter.roundTwoDecimals(a - b);
    }

    /**
     * Returns true once both the product update and the inventory insert have run; any exception
     * along the way yields false.
     */
    public static boolean updateStock(Context context, int productId, int itemType, double quantity, String date, String note) {
        ProductDao productDao = null;
        try {
            productDao = new ProductDao(context);
            productDao.open();

            Product product = productDao.findById(String.valueOf(productId));
            double stock = product.getQuantity();
            double stockIn = 0;
            double stockOut = 0;

            // Type 1 adds stock and type 2 removes it; any other type leaves the quantity
            // unchanged but still logs a row with 0 in and 0 out. E.g. stock 10, type 2, quantity
            // 3 stores subtract(10, 3) and logs 3 out.
            if (itemType == 1) {
                stockIn = quantity;
                stock = add(stock, stockIn);
                product.setQuantity(stock);
            } else if (itemType == 2) {
                stockOut = quantity;
                stock = subtract(stock, stockOut);
                product.setQuantity(stock);
            }

            productDao.update(product);
            productDao.close();

            InventoryDao inventoryDao = new InventoryDao(context);
            inventoryDao.open();
            Purchase item = new Purchase(stockIn, stockOut, product.getQuantity(), product.getId(),
                    date, note);
            inventoryDao.insertItem(item);
            inventoryDao.close();

            return true;
        } catch (Exception e) {
            if (productDao != null) productDao.close();
            return false;
        }
    }
}
