/*
 * Loads products through ProductDao into two LiveData lists: a full sorted list, and a page of
 * seven that can be limited to a category and a search query. Each loader opens its own DAO, posts
 * the result with postValue and closes the DAO. setCategory must be called before a paged load for
 * its filter to apply.
 */
package model;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

import data.ProductDao;

public class PlaceViewModel extends ViewModel {
    private final MutableLiveData<ArrayList<Product>> products;
    private final MutableLiveData<ArrayList<Product>> pagedProducts;
    /**
     * 0 means no category filter. Any other value is passed to the category queries as the
     * category id.
     */
    private int category = 0;

    public PlaceViewModel() {
        super();
        products = new MutableLiveData<>();
        pagedProducts = new MutableLiveData<>();
    }

    public void loadProducts(Context context, int order) {
        ProductDao productDao = new ProductDao(context);
        productDao.open();
        // Passes null where the paged loaders pass a range string, and posts to products, not
        // pagedProducts.
        products.postValue(productDao.findAllSorted(order, null));
        productDao.close();
    }

    public void loadPagedProducts(Context context, int order, int page) {
        ProductDao productDao = new ProductDao(context);
        productDao.open();
        // Seven products per page, passed as the string "offset,count": page 0 gives "0,7" and
        // page 2 gives "14,7".
        pagedProducts.postValue(category == 0 ? productDao.findAllSorted(order, (7 * page  + "," + 7))
                : productDao.findByCategorySorted(category, order, (7 * page  + "," + 7)));
        productDao.close();
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public LiveData<ArrayList<Product>> getPagedProducts() {
        return  pagedProducts;
    }

    public LiveData<ArrayList<Product>> getProducts() {
        return  products;
    }

    /**
     * Shares pagedProducts with loadPagedProducts, so the last call to run sets what observers see.
     */
    public void loadPagedProductsByQuery(Context context, int order, String query, int page) {
        ProductDao productDao = new ProductDao(context);
        productDao.open();
        // Uses the same category switch and seven-item range as loadPagedProducts; query is passed
        // unchanged to the DAO.
        pagedProducts.postValue(category == 0 ? productDao.search(query, order, (7 * page  + "," + 7))
                : productDao.searchInCategory(query, category, order, (7 * page  + "," + 7)));
        productDao.close();
    }
}
