/*
 * Shows one folder at a time in a ListActivity. The show method refills dir, files and the list
 * adapter together, so a row's position indexes files directly. Folder taps and Back both go
 * through show. A file tap ends the activity.
 */
package com.elvalio.itelmobiledialer.afilechooser;

import android.app.ListActivity;
import android.net.Uri;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

/**
 * Browses external storage; picking a file returns its Uri as the result data. Back goes up one
 * folder and cancels at the top.
 */
public class FileChooserActivity extends ListActivity {
    /**
     * Back stops at this folder: File.equals compares paths, so reaching root hands Back to the
     * default handler.
     */
    private final File root = Environment.getExternalStorageDirectory();
    private File dir;
    private File[] files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show(root);
    }

    private void show(File folder) {
        dir = folder;
        setTitle(folder.getAbsolutePath());
        files = folder.listFiles();
        // listFiles gives null for an unreadable folder or a non-folder; an empty array shows an
        // empty list instead of failing in the sort.
        if (files == null)
            files = new File[0];
        // Natural File order compares paths, so folders and files are mixed rather than grouped.
        Arrays.sort(files);
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++)
            names[i] = files[i].getName() + (files[i].isDirectory() ? "/" : "");
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if (files[position].isDirectory()) {
            show(files[position]);
        } else {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(files[position])));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The parent check covers browsing above root up to the filesystem top, where
        // getParentFile is null.
        if (dir.equals(root) || dir.getParentFile() == null)
            super.onBackPressed();
        else
            show(dir.getParentFile());
    }
}
