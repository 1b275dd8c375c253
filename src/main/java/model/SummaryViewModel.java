/*
 * Builds stock summaries and purchase lists for the UI from three DAOs and publishes them on four
 * LiveData fields. Each summary loader reads products from ProductDao and closes it, then opens
 * InventoryDao and CategoryDao. It turns each product into a PlaceSummary whose stock in and stock
 * out are summed over the product's purchases. loadSummaries posts to summaries; the paged,
 * category and filtered loaders share pagedSummaries, so the last one posted wins. Results go
 * through postValue, so loaders can run on a worker thread.
 */
package model;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

import data.CategoryDao;
import data.InventoryDao;
import data.ProductDao;

public class SummaryViewModel extends ViewModel {
    /**
     * Unpaged summaries, filled only by loadSummaries.
     */
    private final MutableLiveData<ArrayList<PlaceSummary>> summaries = new MutableLiveData<>();
    /**
     * One page of up to 100 summaries, written by loadPagedSummaries, loadCategorySummaries and
     * loadFilteredSummaries.
     */
    private final MutableLiveData<ArrayList<PlaceSummary>> pagedSummaries = new MutableLiveData<>();
    /**
     * One page of a product's purchases, from loadPurchases or loadFilteredPurchases, whichever
     * posts last.
     */
    private final MutableLiveData<ArrayList<Purchase>> purchases = new MutableLiveData<>();
    /**
     * A product's purchases read with a null range, filled only by loadAllPurchases.
     */
    private final MutableLiveData<ArrayList<Purchase>> allPurchases = new MutableLiveData<>();

    public LiveData<ArrayList<PlaceSummary>> getSummaries() {
        return summaries;
    }

    public LiveData<ArrayList<PlaceSummary>> getPagedSummaries() {
        return pagedSummaries;
    }

    public LiveData<ArrayList<Purchase>> getPurchases() {
        return purchases;
    }
    public LiveData<ArrayList<Purchase>> getAllPurchases() {
        return allPurchases;
    }

    /**
     * order is passed to findAllSorted unchanged, with null where the paged loaders pass a range
     * string.
     */
    public void loadSummaries(Context context, int order) {
        final ProductDao productDao = new ProductDao(context);
        productDao.open();
        final ArrayList<Product> products = productDao.findAllSorted(order, null);
        productDao.close();

        // Opened only after productDao is closed; the loop needs both DAOs for every product.
        final InventoryDao inventoryDao = new InventoryDao(context);
        inventoryDao.open();
        final CategoryDao categoryDao = new CategoryDao(context);
        categoryDao.open();
        final ArrayList<PlaceSummary> productSummaries = new ArrayList<>();
        for (Product product : products) {
            PlaceSummary productSummary = new PlaceSummary();
            double totalIn = 0;
            double totalOut = 0;
            // null is passed as the range, as in loadAllPurchases, so the totals are not tied to
            // any page argument.
            ArrayList<Purchase> productPurchases = inventoryDao.getItems(product.getId(), null);
            // For example, purchases with stockIn 5 and 3 and stockOut 2 and 0 give totalIn 8 and
            // totalOut 2. With no purchases, both totals stay 0.
            for (Purchase purchase : productPurchases) {
                totalIn += purchase.getStockIn();
                totalOut += purchase.getStockOut();
            }
            // Balance is the product's stored quantity, not totalIn minus totalOut. With quantity
            // 10 and the totals above, it stays 10.
            productSummary.setBalance(product.getQuantity());
            productSummary.setStockIn(totalIn);
            productSummary.setStockOut(totalOut);
            // One lookup per product. The result is dereferenced directly, so each product's
            // categoryId must resolve to a Category.
            productSummary.setCategoryName(categoryDao.getCategory(product.getCategoryId()).getName());
            productSummary.setName(product.getName());
            productSummary.setId(product.getId());
            productSummary.setUnit(product.getUnit());

            productSummaries.add(productSummary);
        }
        // Closed only after the loop, since each iteration reads from both DAOs.
        inventoryDao.close();
        categoryDao.close();
        summaries.postValue(productSummaries);
    }

    public void loadPagedSummaries(Context context, int order, int page) {
        final ProductDao productDao = new ProductDao(context);
        productDao.open();
        // 100 products per page, passed as "offset,count": page 0 gives "0,100" and page 2 gives
        // "200,100".
        final ArrayList<Product> products = productDao.findAllSorted(order, (100 * page  + "," + 100));
        productDao.close();

        final InventoryDao inventoryDao = new InventoryDao(context);
        inventoryDao.open();
        final CategoryDao categoryDao = new CategoryDao(context);
        categoryDao.open();
        final ArrayList<PlaceSummary> productSummaries = new ArrayList<>();
        for (Product product : products) {
            PlaceSummary productSummary = new PlaceSummary();
            double totalIn = 0;
            double totalOut = 0;
            ArrayList<Purchase> productPurchases = inventoryDao.getItems(product.getId(), null);
            for (Purchase purchase : productPurchases) {
                totalIn += purchase.getStockIn();
                totalOut += purchase.getStockOut();
            }
            productSummary.setBalance(product.getQuantity());
            productSummary.setStockIn(totalIn);
            productSummary.setStockOut(totalOut);
            productSummary.setCategoryName(categoryDao.getCategory(product.getCategoryId()).getName());
            productSummary.setName(product.getName());
            productSummary.setId(product.getId());
            productSummary.setUnit(product.getUnit());

            productSummaries.add(productSummary);
        }
        inventoryDao.close();
        categoryDao.close();
        pagedSummaries.postValue(productSummaries);
    }

    /**
     * Same as loadPagedSummaries, but limited to the category given by categoryId.
     */
    public void loadCategorySummaries(Context context, int categoryId, int order, int page) {
        final ProductDao productDao = new ProductDao(context);
        productDao.open();
        // Only this query differs from loadPagedSummaries; the loop and the target pagedSummaries
        // are the same.
        final ArrayList<Product> products = productDao
                .findByCategorySorted(categoryId, order, (100 * page  + "," + 100));
        productDao.close();

        final InventoryDao inventoryDao = new InventoryDao(context);
        inventoryDao.open();
        final CategoryDao categoryDao = new CategoryDao(context);
        categoryDao.open();
        final ArrayList<PlaceSummary> productSummaries = new ArrayList<>();
        for (Product product : products) {
            PlaceSummary productSummary = new PlaceSummary();
            double totalIn = 0;
            double totalOut = 0;
            ArrayList<Purchase> productPurchases = inventoryDao.getItems(product.getId(), null);
            for (Purchase purchase : productPurchases) {
                totalIn += purchase.getStockIn();
                totalOut += purchase.getStockOut();
            }
            productSummary.setBalance(product.getQuantity());
            productSummary.setStockIn(totalIn);
            productSummary.setStockOut(totalOut);
            productSummary.setCategoryName(categoryDao.getCategory(product.getCategoryId()).getName());
            productSummary.setName(product.getName());
            productSummary.setId(product.getId());
            productSummary.setUnit(product.getUnit());

            productSummaries.add(productSummary);
        }
        inventoryDao.close();
        categoryDao.close();
        pagedSummaries.postValue(productSummaries);
    }

    /**
     * categoryId 0 searches all categories. Any other value limits the search to that category.
     */
    public void loadFilteredSummaries(Context context, String query, int categoryId,
                                      int order, int page) {
        // Built once and passed to whichever search runs. For example, page 1 gives "100,100".
        String orderRange = 100 * page  + "," + 100;
        final ProductDao productDao = new ProductDao(context);
        productDao.open();
        final ArrayList<Product> products;
        if (categoryId == 0) {
            products = productDao.search(query, order, orderRange);
        } else {
            products = productDao.searchInCategory(query, categoryId, order, orderRange);
        }
        productDao.close();

        final InventoryDao inventoryDao = new InventoryDao(context);
        inventoryDao.open();
        final CategoryDao categoryDao = new CategoryDao(context);
        categoryDao.open();
        final ArrayList<PlaceSummary> productSummaries = new ArrayList<>();
        for (Product product : products) {
            PlaceSummary productSummary = new PlaceSummary();
            double totalIn = 0;
            double totalOut = 0;
            ArrayList<Purchase> productPurchases = inventoryDao.getItems(product.getId(), null);
            for (Purchase purchase : productPurchases) {
                totalIn += purchase.getStockIn();
                totalOut += purchase.getStockOut();
            }
            productSummary.setBalance(product.getQuantity());
            productSummary.setStockIn(totalIn);
            productSummary.setStockOut(totalOut);
            productSummary.setCategoryName(categoryDao.getCategory(product.getCategoryId()).getName());
            productSummary.setName(product.getName());
            productSummary.setId(product.getId());
            productSummary.setUnit(product.getUnit());

            productSummaries.add(productSummary);
        }
        inventoryDao.close();
        categoryDao.close();
        pagedSummaries.postValue(productSummaries);
    }

    /**
     * Reads a page of 100 purchases for productId; page 1 gives the range "100,100". The result
     * shares purchases with loadFilteredPurchases.
     */
    public void loadPurchases(Context context, int productId, int page) {
        final InventoryDao inventoryDao = new InventoryDao(context);
        inventoryDao.open();
        purchases.postValue(inventoryDao.getItems(productId, (100 * page  + "," + 100)));
        inventoryDao.close();
    }

    /**
     * fromDate and toDate go to getItemsBetween unchanged as strings, paged the same way as
     * loadPurchases.
     */
    public void loadFilteredPurchases(Context context, String fromDate, String toDate, int productId, int page) {
        final InventoryDao inventoryDao = new InventoryDao(context);
        inventoryDao.open();
        purchases.postValue(inventoryDao.getItemsBetween(productId, fromDate, toDate, (100 * page  + "," + 100)));
        inventoryDao.close();
    }

    /**
     * Passes a null range and posts to allPurchases, so a page already held in purchases stays as
     * it is.
     */
    public void loadAllPurchases(Context context, int productId) {
        final InventoryDao inventoryDao = new InventoryDao(context);
        inventoryDao.open();
        allPurchases.postValue(inventoryDao.getItems(productId, null));
        inventoryDao.close();
    }
}
