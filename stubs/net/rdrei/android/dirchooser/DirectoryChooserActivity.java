/*
 * Stand-in for the folder chooser library (net.rdrei.android.dirchooser), which is served but whose
 * dependencies are not. It lists the folders under the shown one ("..", one up), opens a folder
 * on a tap, and "Select" answers RESULT_CODE_DIR_SELECTED with the shown folder under
 * RESULT_SELECTED_DIR.
 */
package net.rdrei.android.dirchooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DirectoryChooserActivity extends Activity {

    public static final String EXTRA_INITIAL_DIRECTORY = "initial_directory";
    public static final String RESULT_SELECTED_DIR = "selected_dir";
    public static final int RESULT_CODE_DIR_SELECTED = 1;

    private final List<File> folders = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;
    private File folder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has no button for making a new folder, which the library's chooser offers.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        Button select = new Button(this);
        select.setText("Select");
        select.setOnClickListener(v -> {
            setResult(RESULT_CODE_DIR_SELECTED, new Intent().putExtra(RESULT_SELECTED_DIR, folder.getAbsolutePath()));
            finish();
        });
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> show(folders.get(position)));
        root.addView(pathView);
        root.addView(select);
        root.addView(list);
        setContentView(root);

        String initial = getIntent().getStringExtra(EXTRA_INITIAL_DIRECTORY);
        // Falls back to the app's private files folder, where the library falls back to external
        // storage.
        show(initial != null && new File(initial).isDirectory() ? new File(initial) : getFilesDir());
    }

    private void show(File shown) {
        folder = shown;
        pathView.setText(shown.getAbsolutePath());
        folders.clear();
        adapter.clear();
        if (shown.getParentFile() != null) {
            folders.add(shown.getParentFile());
            adapter.add("..");
        }
        File[] children = shown.listFiles(File::isDirectory);
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                folders.add(child);
                adapter.add(child.getName());
            }
        }
    }
}
