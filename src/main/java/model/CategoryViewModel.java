/*
 * Loads categories through CategoryDao and publishes them on one LiveData list. Each loader opens
 * a new DAO, reads, posts the result with postValue and closes the DAO.
 */
package model;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

import data.CategoryDao;

public class CategoryViewModel extends ViewModel {
    private final MutableLiveData<ArrayList<Category>> categories = new MutableLiveData<>();

    public LiveData<ArrayList<Category>> getCategories() {
        return categories;
    }

    public void loadCategories(Context context) {
        final CategoryDao categoryDao = new CategoryDao(context);
        categoryDao.open();
        categories.postValue(categoryDao.getAllCategories());
        categoryDao.close();
    }

    /**
     * Posts to the same categories list as loadCategories, so observers see whichever result was
     * posted last. postValue delivers on the main thread, so this can run on a worker thread.
     */
    public void searchCategories(Context context, String query) {
        final CategoryDao categoryDao = new CategoryDao(context);
        categoryDao.open();
        categories.postValue(categoryDao.searchCategories(query));
        categoryDao.close();
    }
}
