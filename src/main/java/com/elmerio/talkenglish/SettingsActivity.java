/*
 * Hosts the settings screen and handles the result of the directory picker that chooses where
 * cached files are kept. When the picked folder differs from the stored one, a dialog asks to move
 * the files. On confirmation a background task moves them and only then stores the new path under
 * CACHE_PATH. A progress dialog shows while it works, and a toast appears if the move fails.
 */
package com.elmerio.talkenglish;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.elmerio.talkenglish.fragment.SettingsFragment;
import com.elmerio.talkenglish.listener.CallbackListener;
import com.elmerio.talkenglish.parent.BASEActivity;
import com.elmerio.talkenglish.util.DialogUtil;
import com.elmerio.talkenglish.util.FileUtils;
import com.elmerio.talkenglish.util.MUtil;
import com.elmerio.talkenglish.util.StorageUtil;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

public class SettingsActivity extends BASEActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The settings fragment replaces the window's content area.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        switch (request) {
            // Directory picker: request 300, result 1 on a chosen folder
            case 300:
                if (result == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
                    final String pathName = data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR);
                    // The current folder is the stored CACHE_PATH, or FileUtils.dirPath when
                    // nothing is stored.
                    final String outDir = StorageUtil.loadString(getApplicationContext(), "CACHE_PATH", FileUtils.dirPath(getApplicationContext()));

                    // Both sides are trimmed, so paths that differ only in surrounding spaces
                    // count as the same folder.
                    if (!outDir.trim().equals(pathName.trim())){
                        AlertDialog alertDialog = DialogUtil.moveDialog(this,
                                String.format(getString(R.string.move_file_message), pathName), new CallbackListener.DialogListener() {
                                    @Override
                                    public void onCallback(String message) {
                                        // Files move from the old folder to the new one in the
                                        // background. The new path is stored once they are there.
                                        new MoveFileAsyncTask().execute(outDir, pathName);
                                    }
                                });
                        // If moveDialog returns null, no dialog is shown and no move happens.
                        if (alertDialog != null) alertDialog.show();
                    } else {
                        MUtil.toastMessage(getApplicationContext(), "Same folder");
                    }

                }
                break;
            default:
                break;
        }
    }

    private class MoveFileAsyncTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Created along with the task, so each move gets its own dialog.
         */
        ProgressDialog progressDialog = new ProgressDialog(SettingsActivity.this);

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                // strings[0] is the old folder and strings[1] the new one, in the order execute
                // passed them.
                FileUtils.moveFile(strings[0], strings[1]);
                StorageUtil.storeString(getApplicationContext(), "CACHE_PATH", strings[1]);
                return true;
            } catch (Exception e) {
            }
            // On a failed move the old folder stays in use, and onPostExecute says so.
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog.setMessage("Moving files ...");
                progressDialog.show();
            } catch (Exception e) {
            }

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            try {
                // Dismissed only if still showing. Errors from a window that is already gone are
                // swallowed.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception e) {
            }
            if (!aBoolean) MUtil.toastMessage(getApplicationContext(), getString(R.string.move_failed_message));
        }
    }
}
