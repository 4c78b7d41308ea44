/*
 * Lists the vault's folders of one kind from the database, each with the number of hidden files
 * filed under its name, and lets the user add, open, rename or delete them. onCreate reads the
 * theme and accent color from shared preferences, picks image or video mode from the intent and
 * wires the button and list listeners. loadFolders runs on every resume and after each dialog that
 * changes the database; it rebuilds folderIds, folderNames and the adapter rows in the same cursor
 * order, so a list position indexes all three. A rename updates the folder row and then moves the
 * hidden file rows from the old name to the new one. A delete removes each hidden file and its row
 * before the folder row.
 */
package com.evroria.applicationlockes.vault;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evroria.applicationlockes.R;
import com.evroria.applicationlockes.utils.AppConstants;
import com.evroria.applicationlockes.utils.DatabaseHelper;
import com.evroria.applicationlockes.vault.images.Activity_Images_Hidden;
import com.evroria.applicationlockes.vault.videos.Activity_Videos_Hidden;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The vault's folders of one kind: images, or videos when started with VALUE "VIDEO". The + button
 * creates a folder, a tap opens it, a long press renames or deletes it.
 */
public class Activity_Vault extends AppCompatActivity {
    DatabaseHelper dbHelper;
    SharedPreferences preferences;
    /**
     * Set once in onCreate from the VALUE extra; it picks the folder table, the hidden files
     * screen that is opened, the name check and the count label.
     */
    boolean videoMode = false;
    /**
     * Folder type as stored with the hidden file rows: "Images" or "Videos".
     */
    String type = AppConstants.IMAGES_FOLDER;
    ListView listView;
    /**
     * Folder ids and names, filled side by side by loadFolders, so index i of each list belongs to
     * list row i.
     */
    ArrayList<String> folderIds = new ArrayList<>();
    ArrayList<String> folderNames = new ArrayList<>();
    /**
     * Accent color from preferences, falling back to colorPrimary; it tints the add button and the
     * dialog's title and buttons.
     */
    int selectedColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE);
        int themeIndex = preferences.getInt(AppConstants.SELECTED_APP_NUMBER, 0);
        // The theme is looked up by name: index 0 gives AppThemeForAll and index 3 gives
        // AppThemeForAll3. An unknown name yields 0, and then the default theme is kept.
        int theme = getResources().getIdentifier("AppThemeForAll" + (themeIndex == 0 ? "" : themeIndex), "style", getPackageName());
        // This has to run before setContentView below, or the inflated views would not take the
        // theme.
        if (theme != 0)
            setTheme(theme);
        selectedColor = preferences.getInt(AppConstants.SELECTED_APP_COLOR, ContextCompat.getColor(this, R.color.colorPrimary));
        setContentView(R.layout.activity_vault);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Only the exact extra VIDEO gives video mode; any other value, or a missing extra, gives
        // image mode.
        videoMode = "VIDEO".equals(getIntent().getStringExtra("VALUE"));
        type = videoMode ? AppConstants.VIDEOS_FOLDER : AppConstants.IMAGES_FOLDER;
        setTitle(videoMode ? "Video Vault" : "Image Vault");
        dbHelper = new DatabaseHelper(this);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setBackgroundTintList(ColorStateList.valueOf(selectedColor));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position -1 tells showFolderDialog to create a new folder rather than rename
                // one.
                showFolderDialog(-1);
            }
        });

        listView = (ListView) findViewById(R.id.listViewFolders);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Activity_Vault.this,
                        videoMode ? Activity_Videos_Hidden.class : Activity_Images_Hidden.class);
                // The hidden files screen gets the folder name, not its id, because hidden file
                // rows are looked up by name and type.
                intent.putExtra("FOLDER_NAME", folderNames.get(position));
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(Activity_Vault.this)
                        .setTitle(folderNames.get(position))
                        .setItems(new String[]{"Rename", "Delete"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Which is the index in the array above: 0 is Rename and 1 is
                                // Delete.
                                if (which == 0)
                                    showFolderDialog(position);
                                else
                                    confirmDelete(position);
                            }
                        }).show();
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });
    }

    /**
     * Reloaded on every resume, so the file counts follow hides and unhides in the folders.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadFolders();
    }

    private void loadFolders() {
        // New lists are built together with the rows, so the ids, the names and the adapter stay
        // in step.
        folderIds = new ArrayList<>();
        folderNames = new ArrayList<>();
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        Cursor cursor = videoMode ? dbHelper.getVideoFolders() : dbHelper.getImageFolders();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Both folder tables hold the id first and the name second.
                folderIds.add(String.valueOf(cursor.getInt(0)));
                folderNames.add(cursor.getString(1));
                // One extra query per folder counts that folder's hidden files of this type; the
                // cursor is closed right after the count is read.
                Cursor files = dbHelper.getHiddenFiles(cursor.getString(1), type);
                HashMap<String, String> row = new HashMap<>();
                row.put("name", cursor.getString(1));
                // For example, a folder with 3 hidden rows shows "3 images" in image mode or "3
                // videos" in video mode.
                row.put("count", files.getCount() + (videoMode ? " videos" : " images"));
                files.close();
                rows.add(row);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        // simple_list_item_2 puts the name on the first line and the count on the second.
        listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "count"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    /**
     * Asks for a folder name: a new folder for position -1, else a new name for that folder. An
     * empty name or the name of an existing folder of this kind is refused.
     */
    private void showFolderDialog(final int position) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_email_address);
        final EditText editText = (EditText) dialog.findViewById(R.id.editTextFolderName);
        TextView title = (TextView) dialog.findViewById(R.id.textViewTitle);
        TextView createButton = (TextView) dialog.findViewById(R.id.textViewCreate);
        TextView cancelButton = (TextView) dialog.findViewById(R.id.textViewCancel);
        title.setBackgroundColor(selectedColor);
        createButton.setTextColor(selectedColor);
        cancelButton.setTextColor(selectedColor);
        if (position < 0) {
            title.setText("New folder");
            createButton.setText("CREATE");
        } else {
            title.setText("Rename folder");
            createButton.setText("RENAME");
            // A rename starts with the folder's current name already filled in.
            editText.setText(folderNames.get(position));
        }

        ((LinearLayout) dialog.findViewById(R.id.layCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((LinearLayout) dialog.findViewById(R.id.laySubmit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, so a name made only of spaces counts as empty.
                String name = editText.getText().toString().trim();
                if (name.equals("")) {
                    Toast.makeText(Activity_Vault.this, "Please enter folder name", Toast.LENGTH_SHORT).show();
                    return;
                }
                // This check also runs for renames, and it only looks at folders of the current
                // kind.
                if (videoMode ? dbHelper.hasVideoFolder(name) : dbHelper.hasImageFolder(name)) {
                    Toast.makeText(Activity_Vault.this, "Folder already exists", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (position < 0) {
                    if (videoMode)
                        dbHelper.addVideoFolder(name);
                    else
                        dbHelper.addImageFolder(name);
                } else {
                    if (videoMode)
                        dbHelper.updateVideoFolderName(folderIds.get(position), name);
                    else
                        dbHelper.updateImageFolderName(folderIds.get(position), name);
                    // Hidden file rows store the folder name, so they are moved from the old name
                    // to the new one. Without this step loadFolders would count no files under the
                    // new name, and the files could not be reached through the renamed folder.
                    dbHelper.updateHiddenFileFolder(folderNames.get(position), name, type);
                }
                dialog.dismiss();
                // Reloads the list so the new or renamed folder shows and positions match the
                // lists again.
                loadFolders();
            }
        });
        dialog.show();
    }

    /**
     * Deleting a folder deletes the files hidden in it and their rows too, so nothing is left
     * hidden without a folder to reach it.
     */
    private void confirmDelete(final int position) {
        new AlertDialog.Builder(this)
                .setTitle("Delete folder")
                .setMessage("Delete " + folderNames.get(position) + " and all files hidden in it?")
                .setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The files are removed before the folder row, while the folder name can
                        // still find them.
                        Cursor files = dbHelper.getHiddenFiles(folderNames.get(position), type);
                        if (files != null && files.moveToFirst()) {
                            do {
                                // The HiddenFilesNewName column holds the path of the hidden copy.
                                // Each file is deleted from disk, and then its row is deleted by
                                // that same path.
                                String hiddenPath = files.getString(files.getColumnIndex("HiddenFilesNewName"));
                                new File(hiddenPath).delete();
                                dbHelper.deleteHiddenFile(hiddenPath);
                            } while (files.moveToNext());
                        }
                        if (files != null) {
                            files.close();
                        }
                        // The folder row itself is deleted by its id from the matching folder
                        // table.
                        if (videoMode)
                            dbHelper.deleteVideoFolder(folderIds.get(position));
                        else
                            dbHelper.deleteImageFolder(folderIds.get(position));
                        loadFolders();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
