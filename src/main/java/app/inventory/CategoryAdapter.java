/*
 * Shows categories in a RecyclerView and deletes one after the user confirms it. Each bound row's
 * delete button calls confirmDelete with its position. That method looks up the category's
 * products to choose the dialog text. On confirmation it starts removing those products on a
 * background AsyncTask, deletes the category, then asks the RefreshListener to reload. Deletion
 * reads the category id again by the captured position when the user confirms. setCallback must
 * have been called before a deletion is confirmed, because onConfirm calls onRefresh on the
 * callback without a null check.
 */
package app.inventory;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calverel.almkhzons.R;

import app.ui.ConfirmDialog;
import app.ui.LoadingDialog;
import data.CategoryDao;
import data.ProductDao;
import model.Category;
import listeners.RefreshListener;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    public  Activity activity;
    /**
     * setItems replaces this list wholesale, and addItem and clear change it in place. Each of
     * these calls notifyDataSetChanged, so every visible row is rebound.
     */
    public ArrayList<Category> items = new ArrayList<>();
    private RefreshListener callback;
    public CategoryAdapter(Activity activity){
        this.activity=activity;
    }

    public void setItems(ArrayList<Category> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public void setCallback(RefreshListener callback) {
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        // A null list, which can only come from setItems(null), counts as zero rows instead of
        // throwing.
        return items != null ? items.size() : 0;
    }
    public void addItem(Category category){
        this.items.add(category);
        this.notifyDataSetChanged();
    }
    public void clear(){
        this.items.clear();
        this.notifyDataSetChanged();
    }
    /**
     * The product lookup runs on the calling thread before the dialog opens. The size of the
     * returned list decides both the message shown and whether products are removed on confirm.
     */
    public void confirmDelete(int position){
        ProductDao productDao = new ProductDao(this.activity);
        productDao.open();
        ArrayList products = productDao.findByCategory(items.get(position).getId());
        productDao.close();
        ConfirmDialog confirmDialog = new ConfirmDialog(this.activity);
        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // When the category has products, their removal starts on a worker thread; the
                // steps below do not wait for it to finish.
                if (products.size() != 0) {

                    new DeleteCategoryTask().execute(items.get(position).getId());

                }
                // The category is deleted on the calling thread in both cases, using the id found
                // at this position when the user confirms.
                CategoryDao categoryDao = new CategoryDao(activity);
                categoryDao.open();
                categoryDao.deleteCategory(items.get(position).getId());
                categoryDao.close();
                // Called as soon as the category delete returns; it is not tied to the end of the
                // product task.
                getCallback().onRefresh();
            }
        });
        // An empty category gets the plain question; otherwise the dialog uses the text about
        // active products.
        if (products.size() == 0) {
            confirmDialog.showConfirm(this.activity.getString(R.string.st_delete), this.activity.getString(R.string.st_delete_question));
        } else {
            confirmDialog.showConfirm(this.activity.getString(R.string.st_delete), this.activity.getString(R.string.st_delete_question_with_product_active));
        }
    }
    public RefreshListener getCallback() {
        return callback;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, final int position) {
        // The final position is captured by the click listener below, so a click deletes whatever
        // item sits at that index when it is confirmed.
        holder.idText.setText(String.valueOf(items.get(position).getId()));
        holder.nameText.setText(items.get(position).getName());

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(position);
            }
        });

    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row view itself.
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.categoy_item, parent, false));
    }

    /**
     * Removes all products of one category. onPreExecute shows a loading dialog on the UI thread,
     * doInBackground deletes on a worker thread, and onPostExecute hides the dialog on the UI
     * thread.
     */
    private class DeleteCategoryTask extends AsyncTask<Object, Integer, Void> {

        LoadingDialog progressDialog;

        DeleteCategoryTask() {
            // The dialog is created when the task object is built, here inside the confirm
            // callback, so it exists before onPreExecute shows it.
            progressDialog = new LoadingDialog(activity);
        }

        @Override
        public Void doInBackground(Object... objects) {
            // The id arrives as the first varargs Object and is turned into a String for
            // deleteByCategory. Here execute is always given exactly one id.
            String id = objects[0].toString();

            ProductDao productDao = new ProductDao(activity);
            productDao.open();
            productDao.deleteByCategory(id);
            productDao.close();

            return null;
        }

        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.hide();
        }

        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.show(activity.getString(R.string.st_loading));
        }
    }
    /**
     * Looks up the three row views once per inflated row, so binding does not repeat findViewById.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder{
        public TextView idText,nameText;
        public ImageButton deleteButton;
        public CategoryViewHolder(View itemView) {

            super(itemView);
            idText=itemView.findViewById(R.id.tv_category_id);
            nameText=itemView.findViewById(R.id.tv_category_name);
            deleteButton=itemView.findViewById(R.id.btn_delete);

        }
    }
}
