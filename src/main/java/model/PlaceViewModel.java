package model;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.h0_2;
import androidx.lifecycle.t_2;

import java.util.ArrayList;

import z7.ProductDao;

public class PlaceViewModel extends h0_2 {
    private final t_2<ArrayList<Product>> places;
    private final t_2<ArrayList<Product>> pagedPlaces;

    public PlaceViewModel() {
        super();
        places = new t_2<>();
        pagedPlaces = new t_2<>();
    }

    /**
     * Loads the whole list in the chosen order, passing null in place of a range string.
     */
    public void loadPlaces(Context context, int order) {
        ProductDao productDao = new ProductDao(context);
        productDao.open();
        places.i(productDao.findAllSorted(order, null));
        productDao.close();
    }

    /**
     * page is zero-based with seven rows per page: page 0 gives "0,7" and page 2 gives "14,7".
     */
    public void loadPagedPlaces(Context context, int order, int page) {
        ProductDao productDao = new ProductDao(context);
        productDao.open();
        pagedPlaces.i(productDao.findAllSorted(order, (7 * page  + "," + 7)));
        productDao.close();
    }

    public LiveData<ArrayList<Product>> getPagedPlaces() {
        return  pagedPlaces;
    }

    public LiveData<ArrayList<Product>> getPlaces() {
        return  places;
    }

    /**
     * Shares pagedPlaces with loadPagedPlaces, so the last call to run sets what observers see.
     */
    public void loadPagedPlacesByQuery(Context context, int order, String query, int page) {
        ProductDao productDao = new ProductDao(context);
        productDao.open();
        pagedPlaces.i(productDao.search(query, order, (7 * page  + "," + 7)));
        productDao.close();
    }
}
