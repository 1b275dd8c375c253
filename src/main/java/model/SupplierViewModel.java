/*
 * Holds three supplier lists as LiveData. Each load method fills its list through postValue, so
 * loads may run on any thread and observers receive the result on the main thread. Every load
 * opens its own DAO, runs one query and closes it. loadPage and search both post to supplierList,
 * so whichever call finished last decides what observers of that list see.
 */
package model;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

import data.SupplierDao;

public class SupplierViewModel extends ViewModel {
    private final MutableLiveData<ArrayList<Supplier>> suppliers = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<Supplier>> supplierList = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<Supplier>> exportList = new MutableLiveData<>();

    public LiveData<ArrayList<Supplier>> getSuppliers() {
        return suppliers;
    }

    public LiveData<ArrayList<Supplier>> getSupplierList() {
        return supplierList;
    }

    public LiveData<ArrayList<Supplier>> getExportList() {
        return exportList;
    }

    public void loadSuppliers(Context context, int sort) {
        SupplierDao supplierDao = new SupplierDao(context);
        supplierDao.open();
        suppliers.postValue(supplierDao.findAll(sort));
        supplierDao.close();
    }

    public void loadPage(Context context, int sort, int page) {
        SupplierDao supplierDao = new SupplierDao(context);
        supplierDao.open();
        // Passes "offset,count" with 20 rows per page: page 0 gives "0,20" and page 3 gives
        // "60,20".
        supplierList.postValue(supplierDao.findAllSorted(sort, 20 * page + "," + 20));
        supplierDao.close();
    }

    public void search(Context context, int sort, String query, int page) {
        SupplierDao supplierDao = new SupplierDao(context);
        supplierDao.open();
        // Same paging as loadPage, and results are posted to the same LiveData.
        supplierList.postValue(supplierDao.searchByName(query, sort, 20 * page + "," + 20));
        supplierDao.close();
    }

    public void loadForExport(Context context, int sort) {
        SupplierDao supplierDao = new SupplierDao(context);
        supplierDao.open();
        // Same query as loadSuppliers, but the result goes to exportList, so an export does not
        // disturb the list on screen.
        exportList.postValue(supplierDao.findAll(sort));
        supplierDao.close();
    }
}
