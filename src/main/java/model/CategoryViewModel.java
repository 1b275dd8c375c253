package model;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.h0_2;
import androidx.lifecycle.t_2;

import java.util.ArrayList;

import z7.CategoryDao;

public class CategoryViewModel extends h0_2 {
    private final t_2<ArrayList<Category>> categories = new t_2<>();

    public LiveData<ArrayList<Category>> getCategories() {
        return categories;
    }

    /**
     * Reads every category in one pass. The DAO is opened and closed within the call, so nothing
     * stays open between loads.
     */
    public void loadCategories(Context context) {
        final CategoryDao categoryDao = new CategoryDao(context);
        categoryDao.open();
        categories.i(categoryDao.getAllCategories());
        categoryDao.close();
    }
}
