/*
 * Lets the user browse folders, starting from the external storage root, and pick a CSV file for
 * import. showFiles fills FileListAdapter with a ".." entry plus the folder's entries. Each
 * selection either opens a folder, returns the file's path and name with result code 112, or
 * toasts a message that the file must be CSV.
 */
package com.calverel.almkhzons.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calverel.almkhzons.R;

import app.inventory.FileListAdapter;
import model.FileItem;

import java.io.File;
import java.util.ArrayList;

public class ListsActivity extends AppCompatActivity {
    public String logTag = "ListsActivity";
    /**
     * Folder whose entries are shown; it is updated only after a folder lists successfully.
     */
    public File currentDir = Environment.getExternalStorageDirectory();
    private FileListAdapter adapter;
    public void showFiles(File[] files){
        if (files != null) {
            ArrayList<FileItem> fileItems = new ArrayList<>();
            // Choosing ".." builds currentDir/.., which is a directory, so the parent folder is
            // listed.
            fileItems.add(new FileItem("..",true));
            for (File file : files) {
                fileItems.add(new FileItem(file.getName(), file.isDirectory()));
            }
            adapter.setFiles(fileItems);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lists);
        adapter = new FileListAdapter(this);
        ListView listView = findViewById(R.id.lv_files);
        listView.setAdapter(adapter);
        adapter.setListener(new FileListAdapter.FileSelectListener() {
            @Override
            public void onFileSelected(String file) {
                File fileToOpen=new File(currentDir, file);
                if (fileToOpen.isDirectory()) {
                    // An unreadable folder lists as null: stay where the shown list is.
                    File[] files = fileToOpen.listFiles();
                    if (files == null) return;
                    showFiles(files);
                    currentDir = fileToOpen;
                    return;
                }else if(file.contains(".csv")){
                    Intent intent=new Intent();
                    intent.putExtra("extra_file_path", fileToOpen.getPath());
                    intent.putExtra("extra_file_name",file);
                    // 112 is the result code that ImportActivity checks before reading the extras.
                    setResult(112,intent);
                    finish();
                }
                else{
                    Toast.makeText(ListsActivity.this,"Le fichier doit être de type CSV",Toast.LENGTH_LONG).show();
                }
            }
        });
        // A null from listFiles, such as for an unreadable root, leaves the list empty.
        showFiles(currentDir.listFiles());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.st_choose_file));
        }
    }
}
