/*
 * Handles images for one Activity: launching the gallery picker, decoding a picked content Uri
 * into a Bitmap, and writing a Bitmap as a PNG into the app's external pictures folder; load and
 * save failures return null.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImagePicker {
    private Activity activity;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void pickImage(int requestCode) {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The pick result arrives in the Activity's onActivityResult under the same request code.
        activity.startActivityForResult(i, requestCode);
    }

    public Bitmap loadBitmap(Uri uri) {
        try {
            return MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(activity, "Parsing Image Gagal", Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    public Uri saveBitmap(Bitmap bitmap, String suffix) {
        try {
            File picturesDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // The same suffix always maps to the same file, so saving again overwrites it, e.g.
            // suffix "_1" gives image_1.png.
            File file = new File(picturesDir, "image" + suffix + ".png");

            FileOutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, outputStream);
            outputStream.close();

            return Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
