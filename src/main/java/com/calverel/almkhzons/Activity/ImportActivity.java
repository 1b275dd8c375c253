/*
 * Lets the user import products or suppliers from a CSV file, or write the two CSV templates to
 * storage. The category comes from the launching intent's "extra_category" extra (1 products, 2
 * suppliers). The file path comes back from ListsActivity through onActivityResult and stays in
 * filePath until Import is pressed. startImport then runs one of two AsyncTasks that read the
 * whole file off the main thread, check its shape and insert rows through the DAOs, returning null
 * on success or a message to toast. Each task shows its LoadingDialog in onPreExecute and hides it
 * in onPostExecute.
 */
package com.calverel.almkhzons.Activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.calverel.almkhzons.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import app.core.TextFormatter;
import com.opencsv.CSVReader;
import app.ui.LoadingDialog;
import model.Product;
import model.Supplier;
import app.ui.StorageUtils;
import data.CategoryDao;
import data.ProductDao;
import data.SupplierDao;

public class ImportActivity extends AppCompatActivity implements View.OnClickListener {
    public String logTag = "ImportActivity";
    private Button btnChoose, btnImport, btnTemplate;
    private TextView categoryView, fileNameView;
    /**
     * Import category read from the intent; it is 0 when the extra is absent, and then neither
     * startImport nor getCategoryName matches any case.
     */
    private int category;
    /**
     * Path of the chosen CSV; it is null until ListsActivity returns one, and startImport refuses
     * to run while it is null.
     */
    private String filePath = null;

    /** True when the file has rows and none of them is shorter than the given column count. */
    private static boolean hasRows(List<String[]> lines, int columns) {
        // Example: with columns 5, rows of lengths 7 and 4 fail at the second row, while an empty
        // list skips the loop and fails on isEmpty.
        for (String[] row : lines) {
            if (row.length < columns) {
                return false;
            }
        }
        return !lines.isEmpty();
    }

    /**
     * Copies the stream into the file in 1024-byte chunks and closes both streams. It returns
     * false on any IOException, and both streams are closed then too.
     */
    public static boolean copyStream(InputStream inputStream, File file) {
        try (inputStream; OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop; each pass writes only the len
            // bytes actually read, so a last partial chunk of, say, 300 bytes is not padded to
            // 1024.
            while ((len = inputStream.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void startTemplateDownload() {
        new DownloadTemplatesTask().execute();
    }

    /**
     * Maps the category to its display label; the null returned for other values is passed on to
     * setText and to String.format in onCreate.
     */
    private String getCategoryName(int category) {
        switch (category) {
            case 1: return getString(R.string.st_product);
            case 2: return getString(R.string.st_supplier);
            default: return null;
        }
    }

    /**
     * Category 1 runs ImportProductsTask and category 2 runs ImportSuppliersTask. Any other value
     * does nothing. A null path only shows a toast.
     */
    private void startImport(int category, String path) {
        if(path==null){
            Toast.makeText(this, getString(R.string.st_no_file_choosen),Toast.LENGTH_LONG).show();
            return;
        }
        switch (category) {
            // Both tasks take the path as their single argument and read it as strings[0].
            case 1: new ImportProductsTask().execute(path);break;
            case 2:  new ImportSuppliersTask().execute(path);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This checks the result code, not the request code. ListsActivity calls setResult(112,
        // ...) only after a .csv file is picked, so pressing Back there leaves filePath unchanged.
        if(resultCode==112&&data!=null){
            filePath=data.getStringExtra("extra_file_path");
            fileNameView.setText(data.getStringExtra("extra_file_name"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_choose:
                // 112 is used as the request code too; onActivityResult matches on the result code
                // that ListsActivity sets.
                startActivityForResult(new Intent(this, ListsActivity.class), 112);
                break;
            case R.id.btn_import:
                startImport(category,filePath);
                break;
            case R.id.btn_template:
                startTemplateDownload();
        }
    }

    @Override
    @SuppressLint("WrongViewCast")
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);
        categoryView = findViewById(R.id.tv_import_category);
        fileNameView = findViewById(R.id.tv_import_file_name);
        btnChoose = findViewById(R.id.btn_choose);
        btnImport = findViewById(R.id.btn_import);
        btnTemplate = findViewById(R.id.btn_template);
        if (getIntent() != null) {
            // Read once here; later Import clicks use this field rather than the intent.
            category = getIntent().getIntExtra("extra_category", 0);
            categoryView.setText(getCategoryName(category));
            // getSupportActionBar() may return null when the activity has no action bar, so every
            // call is guarded.
            if (getSupportActionBar() != null) {
                // st_import_file is used as a format string filled with the category label, for
                // example the product label for category 1.
                getSupportActionBar().setTitle(String.format(getString(R.string.st_import_file),getCategoryName(category)));
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
        btnChoose.setOnClickListener(this);
        btnImport.setOnClickListener(this);
        btnTemplate.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    return true;
            }
            return super.onOptionsItemSelected(item);
        } else {

            return super.onOptionsItemSelected(item);
        }
    }

    private class DownloadTemplatesTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Created with the task, so each execute() gets its own dialog; onPreExecute shows it on
         * the main thread before doInBackground starts.
         */
        LoadingDialog loader = new LoadingDialog(ImportActivity.this);
        boolean copied;

        @Override
        public Void doInBackground(Void... voids) {
            // Both templates are written under StorageUtils.getTemplateDir(). Existing files of the
            // same name are overwritten by FileOutputStream.
            StorageUtils.createFolder("Template");
            InputStream productStream = getResources().openRawResource(R.raw.product_template);
            InputStream supplierStream = getResources().openRawResource(R.raw.supplier_template);
            File productExportFile = new File(StorageUtils.getTemplateDir(), "product_template.csv");
            File supplierExportFile = new File(StorageUtils.getTemplateDir(), "supplier_template.csv");
            copied = copyStream(productStream, productExportFile);
            // &= does not short-circuit, so the supplier template is still written when the
            // product copy failed; copied ends true only if both copies succeed.
            copied &= copyStream(supplierStream, supplierExportFile);

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loader.hide();
            // A failed copy only toasts the generic error; the confirmation dialog below is shown
            // only on full success.
            if (!copied) {
                Toast.makeText(ImportActivity.this, getString(R.string.error), Toast.LENGTH_LONG).show();
                return;
            }
            new AlertDialog.Builder(ImportActivity.this)
                    .setTitle(getString(R.string.st_finish))
                    .setMessage(R.string.st_folder_template_dialog_msg)
                    .setPositiveButton(getString(R.string.st_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loader.show(getString(R.string.st_loading));
        }
    }

    /**
     * Inserts suppliers. It expects a header row of exactly 7 columns
     * and reads the rows after it.
     */
    private class ImportSuppliersTask extends AsyncTask<String, Integer, String> {
        LoadingDialog loader = new LoadingDialog(ImportActivity.this);

        @Override
        public String doInBackground(String... strings) {
            try {
                // readAll loads every row into memory before any check, so the file is parsed once
                // and the reader is closed before any database work.
                CSVReader reader = new CSVReader(new FileReader(new File(strings[0])));
                List<String[]> lines = reader.readAll();
                reader.close();
                // An empty file, or a row shorter than the 5 columns read below, is refused like a
                // wrong header.
                if (!hasRows(lines, 5)) {
                    return getString(R.string.st_csv_format_not_compatible);
                }
                // Only the header row must be exactly 7 wide; data rows pass with 5 or more
                // columns, as checked above.
                if (lines.get(0).length != 7) {
                    return getString(R.string.st_csv_format_not_compatible);
                }
                SupplierDao supplierDao = new SupplierDao(ImportActivity.this);
                supplierDao.open();
                // All inserts share one transaction that is marked successful only after the loop,
                // so the rows are committed together at endTransaction.
                supplierDao.beginTransaction();
                // Starts at 1 to skip the header row.
                for (int i = 1; i < lines.size(); i++) {
                    Supplier supplier = new Supplier();
                    String phone = "-", fax = "-", email = "-", address = "-";
                    if (!TextUtils.isEmpty(lines.get(i)[1])) phone = lines.get(i)[1];
                    if (!TextUtils.isEmpty(lines.get(i)[2])) fax = lines.get(i)[2];
                    if (!TextUtils.isEmpty(lines.get(i)[3])) email = lines.get(i)[3];
                    if (!TextUtils.isEmpty(lines.get(i)[4])) address = lines.get(i)[4];
                    supplier.setName(lines.get(i)[0]);
                    // Empty columns become "-" in the combined address. For example, phone 555, an
                    // empty fax, email a@b and address Main give "555, -, a@b, Main".
                    supplier.setAddress(phone + ", " + fax + ", " + email + ", " + address);
                    // The raw column 1 is stored as the phone and column 3 as the email, without
                    // the "-" defaults.
                    supplier.setPhone(lines.get(i)[1]);
                    supplier.setEmail(lines.get(i)[3]);
                    supplierDao.insertCompiled(supplier);
                }
                supplierDao.setTransactionSuccessful();
                supplierDao.endTransaction();
                supplierDao.close();
            } catch (IOException e) {
                e.printStackTrace();
                // The exception text becomes the toast message in onPostExecute.
                return e.toString();
            }
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            loader.hide();
            // null means success: the activity finishes after the toast, while an error message
            // keeps it open for another try.
            if (s == null) {
                Toast.makeText(ImportActivity.this, getString(R.string.st_success), Toast.LENGTH_LONG).show();
                finish();
            } else Toast.makeText(ImportActivity.this, s, Toast.LENGTH_LONG).show();
            super.onPostExecute(s);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loader.show(getString(R.string.st_loading));
        }
    }

    /**
     * The header must have as many columns as TextFormatter.productHeaders. Each row needs an integer
     * category ID in column 4 and a supplier key in column 5.
     */
    private class ImportProductsTask extends AsyncTask<String, Integer, String> {
        LoadingDialog loader = new LoadingDialog(ImportActivity.this);
        @Override
        public String doInBackground(String... strings) {
            try {
                CSVReader reader = new CSVReader(new FileReader(new File(strings[0])));
                List<String[]> lines = reader.readAll();
                reader.close();
                // An empty file, or a row shorter than the header, is refused like a wrong header.
                if (!hasRows(lines, TextFormatter.productHeaders.length)) {
                    return getString(R.string.st_csv_format_not_compatible);
                }
                if (lines.get(0).length != TextFormatter.productHeaders.length) {
                    return getString(R.string.st_csv_format_not_compatible);
                }
                // Both lookup DAOs stay open only for the validation scan and are closed before
                // any insert starts.
                CategoryDao categoryDao = new CategoryDao(ImportActivity.this);
                categoryDao.open();

                SupplierDao supplierDao = new SupplierDao(ImportActivity.this);
                supplierDao.open();

                // i reaches lines.size() only when every data row passed both lookups; any smaller
                // value is the index of the first failing row.
                int i=1;
                // The scan stops at the first row whose category or supplier does not exist. A
                // non-numeric column 4 throws NumberFormatException, which is caught below.
                while(i<lines.size() && categoryDao.hasCategory(Integer.parseInt(lines.get(i)[4])) && supplierDao.exists(lines.get(i)[5])){
                    i++;
                }
                Log.d("Import yo", "doInBackground: "+i);
                supplierDao.close();
                categoryDao.close();
                // Products are inserted only after every row's category and supplier were found,
                // so a bad reference inserts nothing.
                if (i < lines.size()) {
                    return "ID de catégorie ou ID de fournisseur introuvable, veuillez vérifier à nouveau le fichier";
                }
                // Columns as the product export writes them: name, description, quantity, barcode,
                // category id, supplier id, amount, unit, purchase price, sell price.
                ProductDao productDao = new ProductDao(ImportActivity.this);
                productDao.open();
                for (i = 1; i < lines.size(); i++) {
                    String[] row = lines.get(i);
                    Product product = new Product();
                    product.setName(row[0]);
                    product.setDescription(row[1]);
                    // Quantity and both prices are parsed as doubles, and the category and
                    // supplier ids as ints. A non-numeric value ends in the NumberFormatException
                    // branch and its format message.
                    product.setQuantity(Double.parseDouble(row[2]));
                    product.setBarcode(row[3]);
                    product.setCategoryId(Integer.parseInt(row[4]));
                    product.setSupplierId(Integer.parseInt(row[5]));
                    product.setUnit(row[7]);
                    product.setPurchasePrice(Double.parseDouble(row[8]));
                    product.setSellPrice(Double.parseDouble(row[9]));
                    productDao.insert(product);
                }
                productDao.close();
                return null;

            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            } catch (NumberFormatException e) {
                return getString(R.string.st_csv_format_not_compatible);
            }
        }

        @Override
        public void onPostExecute(String s) {
            loader.hide();
            // Same outcome handling as the supplier task: finish on success, toast and stay on
            // error.
            if (s == null) {
                Toast.makeText(ImportActivity.this, getString(R.string.st_success), Toast.LENGTH_LONG).show();
                finish();
            }
            else Toast.makeText(ImportActivity.this, s, Toast.LENGTH_LONG).show();
            super.onPostExecute(s);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loader.show(getString(R.string.st_loading));
        }
    }
}
