/*
 * Acts as a relay between a caller and the system document picker. onCreate reads the
 * "requestCode" extra and opens a matching open-document or create-document screen, using that
 * same number as its own request code. onActivityResult then checks what came back and always
 * finishes. For codes 13, 14 and 15 it runs the uri through BackupHelper.detectFileType and
 * returns RESULT_OK when the detected type fits, or result 18 with an "error" text when it does
 * not. For code 16 it returns the created uri as the result data, and every result intent echoes
 * the caller's "action" extra.
 */
package com.selroza.export_import;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;

import com.selroza.R;

import app.util2.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.share.BackupHelper;

public class FilePicker extends Activity {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // A cancelled picker or a null uri sets no result, so the caller sees RESULT_CANCELED with
        // no data.
        if (resultCode == Activity.RESULT_OK) {
            // File type "1" is a share file, "2" is a backup file
            if ((requestCode == 13)
                    && resultData != null) {

                Uri uri = resultData.getData();

                if (uri != null) {

                    Intent intent = new Intent();
                    intent.putExtra("action", getIntent().getIntExtra("action", 0));

                    // detectFileType returns the type as a String, so it is compared with the text
                    // form of the number rather than with an int.
                    boolean validShareFile = BackupHelper.detectFileType(this, uri)
                            .equals(Integer.toString(1));

                    if (validShareFile) {
                        setResult(Activity.RESULT_OK, intent);
                    }
                    else {
                        intent.putExtra("error", AppUtils.getString(R.string.import_failed_share_filetype));
                        // Result code 18 marks a file of the wrong type, and the localized reason
                        // travels in the "error" extra.
                        setResult(18, intent);
                    }
                }
            }

            if ((requestCode == 14)
                    && resultData != null) {

                Uri uri = resultData.getData();

                if (uri != null) {

                    Intent intent = new Intent();
                    intent.putExtra("action", getIntent().getIntExtra("action", 0));

                    boolean validBackupFile = BackupHelper.detectFileType(this, uri)
                            .equals(Integer.toString(2));

                    if (validBackupFile) {
                        setResult(Activity.RESULT_OK, intent);
                    }
                    else {
                        intent.putExtra("error", AppUtils.getString(R.string.import_failed_backup_filetype));
                        setResult(18, intent);
                    }
                }
            }

            if ((requestCode == 15)
                    && resultData != null) {

                Uri uri = resultData.getData();

                if (uri != null) {
                    Intent intent = new Intent();
                    intent.putExtra("action", getIntent().getIntExtra("action", 0));

                    String fileType = BackupHelper.detectFileType(this, uri);
                    // Request 15 accepts either kind of file; a mismatch reports the share-file
                    // message, the same text request 13 uses.
                    boolean validFile = fileType.equals(Integer.toString(1))
                            || fileType.equals(Integer.toString(2));

                    if (validFile) {
                        setResult(Activity.RESULT_OK, intent);
                    }
                    else {
                        intent.putExtra("error", AppUtils.getString(R.string.import_failed_share_filetype));
                        setResult(18, intent);
                    }
                }
            }
            if ((requestCode == 16)
                    && resultData != null) {

                Uri uri = resultData.getData();

                if (uri != null) {
                    Intent intent = new Intent();
                    intent.putExtra("action", getIntent().getIntExtra("action", 0));
                    // For a newly created document the uri itself is the payload, so it goes in
                    // the intent data for the caller to write into.
                    intent.setData(uri);
                    setResult(Activity.RESULT_OK, intent);
                }
            }
        }
        // finish() sits outside every branch, so the activity closes whatever the request code or
        // outcome.
        finish();
    }

    private void launchPickTextOrBackup(Uri initialDir) {
        // ACTION_GET_CONTENT needs a broad setType; EXTRA_MIME_TYPES then narrows the choice to
        // binary and plain-text documents.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {
                "application/octet-stream",
                "text/plain",
        });
        if (initialDir != null) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialDir);
        }

        // The request code comes from the caller's extra, which is what lets onActivityResult tell
        // the cases apart. With no extra it is 0, and no branch there matches.
        startActivityForResult(intent, getIntent().getIntExtra("requestCode", 0));
    }

    private void launchPickBackupFile(Uri initialDir) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {
                "application/octet-stream",
        });
        if (initialDir != null) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialDir);
        }

        startActivityForResult(intent, getIntent().getIntExtra("requestCode", 0));
    }

    private void launchCreateBackup(Uri initialDir) {
        Date date = new Date();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.getDefault());
        // The suggested name has minute resolution, so two backups made in the same minute are
        // offered the same name.
        String filename = dateFormat.format(date) + ".hiitmibackup";

        // ACTION_CREATE_DOCUMENT lets the user choose where the new file goes; EXTRA_TITLE is only
        // the proposed name, which the user may change.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/octet-stream");
        intent.putExtra(Intent.EXTRA_TITLE, filename);
        if (initialDir != null) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialDir);
        }

        startActivityForResult(intent, getIntent().getIntExtra("requestCode", 0));
    }

    private Uri getBackupFolderUri() {
        // A fixed document uri passed only as EXTRA_INITIAL_URI, which the picker treats as a
        // starting-location hint.
        return Uri.parse("content://com.android.externalstorage.documents/document/primary%3Ahiitmi%2Fbackup.txt");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skipping the launch when state is restored keeps a recreated activity from opening a
        // second picker while the first one's result is still due.
        if (savedInstanceState == null) {
            // An unknown or missing code starts no picker, so nothing here calls finish for that
            // case.
            switch(getIntent().getIntExtra("requestCode", 0)) {
                case 13:
                case 15:
                    launchPickTextOrBackup(null);
                    break;
                case 14:
                    // Request 14 accepts only backup files, so its picker shows only their type.
                    launchPickBackupFile(getBackupFolderUri());
                    break;
                case 16:
                    launchCreateBackup(getBackupFolderUri());
                    break;
            }
        }
    }

}
