/*
 * Lets the user browse folders, starting at the backup directory, and returns the chosen file.
 * Each listing starts with a ".." entry. Tapping a folder lists it and makes it currentDir.
 * Tapping a file returns its path as the "file_path" extra with RESULT_OK and finishes the
 * activity.
 */
package com.calverel.almkhzons.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.calverel.almkhzons.R;

import app.inventory.FileListAdapter;
import model.FileItem;

import java.io.File;
import java.util.ArrayList;

public class FilePicker extends AppCompatActivity {
    /**
     * Every selection is resolved against this folder, so it has to match the listing on screen.
     */
    public File currentDir = new File(Environment.getExternalStorageDirectory() + "/Almakhzons/backup");
    private FileListAdapter adapter;

    public void showFiles(File[] files) {
        // listFiles gives null when the folder is missing or unreadable, and then the previous
        // listing stays on screen.
        if (files != null) {
            ArrayList<FileItem> fileItems = new ArrayList<>();
            // new File(currentDir, "..") is a directory, so choosing ".." goes through the folder
            // branch and moves up a level.
            fileItems.add(new FileItem("..", true));
            for (File file : files) {
                fileItems.add(new FileItem(file.getName(), file.isDirectory()));
            }
            adapter.setFiles(fileItems);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_picker);
        adapter = new FileListAdapter(this);
        ListView listView = findViewById(R.id.lv_backup_files);
        listView.setAdapter(adapter);
        adapter.setListener(new FileListAdapter.FileSelectListener() {
            @Override
            public void onFileSelected(String file) {
                File fileToOpen = new File(currentDir, file);
                if (fileToOpen.isDirectory()) {
                    // The new listing is shown first, and only then does currentDir move to the
                    // chosen folder.
                    showFiles(fileToOpen.listFiles());
                    currentDir = fileToOpen;
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("file_path", fileToOpen.getPath());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        showFiles(currentDir.listFiles());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.st_choose_backup);
        }
    }
}
