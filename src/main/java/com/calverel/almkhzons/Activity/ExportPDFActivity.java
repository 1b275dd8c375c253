/*
 * Runs the whole export inside onCreate. Products are read through the DAO and written by writePdf
 * into a fixed file name that each run overwrites. The outcome is shown in a text view until the
 * done button finishes the activity. Result 1 is set only on success, so a failed export leaves
 * the default result in place.
 */
package com.calverel.almkhzons.Activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calverel.almkhzons.R;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import model.Product;
import data.ProductDao;

/**
 * Writes every product (name, quantity, unit, price) to products.pdf in the export folder, shows
 * the file's path, and returns result 1 so the product list reloads.
 */
public class ExportPDFActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_pdf);
        TextView pathView = findViewById(R.id.tv_pdf_path);
        findViewById(R.id.btn_pdf_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ProductDao dao = new ProductDao(this);
        dao.open();
        List<Product> products = dao.findAll();
        dao.close();

        File folder = new File(Environment.getExternalStorageDirectory() + "/Almakhzons/Export");
        folder.mkdirs();
        File file = new File(folder, "products.pdf");
        try {
            // The raw font stream is passed to writePdf, which closes it once the bytes are
            // copied.
            writePdf(file, products, getResources().openRawResource(R.raw.dejavu_sans));
            pathView.setText(getString(R.string.st_pdf_saved_to, file.getPath()));
            // Because the result is set here, the caller gets 1 whenever the file was written,
            // however the screen is later closed.
            setResult(1);
        } catch (IOException | DocumentException e) {
            pathView.setText(R.string.st_pdf_failed);
        }
    }

    /** The font (DejaVu Sans) has Arabic letters; cells run right to left so that they are joined. */
    private static void writePdf(File file, List<Product> products, InputStream fontFile) throws IOException, DocumentException {
        // The TTF is copied into memory because createFont is given the font as a byte array; a
        // raw resource has no file path.
        ByteArrayOutputStream fontBytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies the font in 8 KB chunks until read reports the end of the stream.
        for (int count; (count = fontFile.read(buffer)) > 0; ) {
            fontBytes.write(buffer, 0, count);
        }
        fontFile.close();
        // IDENTITY_H encoding with embedding keeps any Unicode glyph usable and stores the font
        // inside the PDF.
        Font font = new Font(BaseFont.createFont("dejavu_sans.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED,
                true, fontBytes.toByteArray(), null));
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        // Marks the page as not empty, so closing the document still works when there are no
        // products and the table has no rows.
        writer.setPageEmpty(false);
        // Four columns, with cells added in the order name, quantity, unit, price, so each product
        // fills exactly one row.
        PdfPTable table = new PdfPTable(4);
        // With right-to-left run direction, the first column (name) sits at the right edge.
        table.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        for (Product product : products) {
            for (String text : new String[]{product.getName(), String.valueOf(product.getQuantity()),
                    product.getUnit(), String.valueOf(product.getSellPrice())}) {
                table.addCell(new PdfPCell(new Phrase(text, font)));
            }
        }
        document.add(table);
        document.close();
    }
}
