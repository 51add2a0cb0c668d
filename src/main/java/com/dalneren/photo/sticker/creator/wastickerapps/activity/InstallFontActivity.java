/*
 * Installs fonts that other apps share with or open in this activity, either as single .ttf/.otf
 * files or as .zip archives whose font entries are extracted. onCreate checks storage permission
 * through PermissionHelper, then handleIncomingIntent collects the incoming uris and passes each
 * one to extractFromUri, which copies a font or unpacks an archive into Persistence.getFontsDir.
 * Each installed file name is added to one shared ArrayAdapter. That adapter's count decides
 * between the installed-fonts list and the error dialog, and dismissing either dialog finishes the
 * activity.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import base.BaseActivity;
import app.core.PermissionHelper;
import app.core.Persistence;

import com.dalneren.photo.sticker.creator.wastickerapps.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class InstallFontActivity extends BaseActivity {

    /**
     * Reads DISPLAY_NAME from the first row of the provider's query. It returns null when there is
     * no cursor or no row, and the finally block closes the cursor on every path.
     */
    private String getDisplayName(final Uri uri) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                return cursor.getString(columnIndex);
            }
            else {
                return null;
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Only the last path segment of the name is used. For example, a path of "/docs/x/Roboto.ttf"
     * is saved as "Roboto.ttf" and replaces any font already stored under that name. Non-font
     * names return null and copy nothing.
     */
    private String copyFontFromUri(final Uri uri, final ArrayAdapter<String> adapter) throws Throwable {
        String displayName = getDisplayName(uri);
        if (displayName == null) {
            // A provider that gives no display name leaves the uri's path to name the font.
            displayName = uri.getPath();
        }
        final String fileName = new File(displayName).getName();
        if (!isFontFile(fileName)) {
            return null;
        }
        else {
            // The file name is appended straight to the fonts directory string, with no separator
            // added here.
            copyUriToFile(uri, Persistence.getFontsDir(this) + fileName);
            adapter.add(fileName);
            return fileName;
        }
    }

    /**
     * Upper-casing makes the check case-insensitive, so "font.Ttf" and "FONT.OTF" both pass.
     */
    private boolean isFontFile(final String name) {
        return name.toUpperCase().endsWith(".TTF") || name.toUpperCase().endsWith(".OTF");
    }

    /**
     * Entry names are checked only on API 34 (UPSIDE_DOWN_CAKE) and above. On older versions every
     * entry passes this check.
     */
    private static boolean isSafeEntry(final ZipEntry ze) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return isEntryNameSafe(ze);
        } else {
            return true;
        }
    }

    /**
     * Rejects any name that contains ".." anywhere, so "a..b.ttf" is also skipped, and any name
     * that starts with "/".
     */
    private static boolean isEntryNameSafe(ZipEntry ze) {
        String entryName = ze.getName();

        if (entryName.contains("..")) return false;      // path traversal attempt
        if (entryName.startsWith("/")) return false;     // absolute path attempt
        return true;
    }

    private void onErrorDialogDismissed(final DialogInterface dialog) {
        System.out.println("InstallFontActivity.onDismiss ");
        finish();
    }

    private void onListDialogDismissed(final DialogInterface dialog) {
        System.out.println("InstallFontActivity.onDismiss ");
        finish();
    }

    /**
     * With permission already granted, the install runs at once and its exceptions reach
     * onCreate's catch. Otherwise it runs from onGranted, where exceptions are only printed, and a
     * denial shows a toast.
     */
    private void checkPermissionAndInstall() throws Throwable{
        if(PermissionHelper.hasStoragePermission(this)) {
            System.out.println("InstallFontActivity.onOptionsItemSelected JA TEM PERMISSAO DE ESCRITA");
            handleIncomingIntent();
        } else {
            PermissionHelper.getInstance()
                .ensureStoragePermission(this, new PermissionHelper.PermissionCallback() {

                    @Override
                    public void onGranted() {
                        try {
                            handleIncomingIntent();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }

                    @Override
                    public void onDenied() {
                        Toast.makeText(InstallFontActivity.this, R.string.storage_permission_denied, Toast.LENGTH_LONG).show();
                    }
                });
        }
    }

    private void showErrorDialog() {
        System.out.println("InstallFontActivity.showErrorDialog");
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.AppPopup);
        alertBuilder.setIcon(R.mipmap.ic_launcher);
        alertBuilder.setPositiveButton(getString(R.string.ok), null);
        alertBuilder.setMessage(getString(R.string.error_install_fonts));
        alertBuilder.setOnDismissListener(dialog -> onErrorDialogDismissed(dialog));
        alertBuilder.show();
    }

    private void showInstalledFontsDialog(final ArrayAdapter<String> adapter) {
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.AppPopup);
        alertBuilder.setIcon(R.mipmap.ic_launcher);
        alertBuilder.setTitle(getString(R.string.installed_fonts));
        alertBuilder.setPositiveButton(getString(R.string.ok), null);
        alertBuilder.setAdapter(adapter, null);
        alertBuilder.setOnDismissListener(dialog -> onListDialogDismissed(dialog));
        alertBuilder.show();
    }

    /**
     * Opens the output with append set to false, so an existing file is overwritten. Bytes are
     * copied through a 1 KB buffer, and the finally block closes the input and then the output.
     */
    private void copyUriToFile(final Uri uri, final String file) throws Throwable {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + File.separator + "CustomFonts");
        OutputStream out = null;
        InputStream in = null;
        try {
            in = new BufferedInputStream(getContentResolver().openInputStream(uri));

            out = new BufferedOutputStream(new FileOutputStream(file, false));
            byte[] buf = new byte[1024];
            int read;
            while ((read = in.read(buf)) != -1) {
                out.write(buf, 0, read);
            }
        }
        finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    private void handleIncomingIntent() throws Throwable {
        final Intent intent = getIntent();
        final String action = intent.getAction();
        final String type = intent.getType();

        System.out.println("InstallFontActivity.receiveOutsideTTF() |" + action + "|" + " ; |" + type + "|");

        // SEND and VIEW carry one uri, and SEND_MULTIPLE carries a list. Each of these branches
        // also needs a non-null MIME type.
        final boolean isSendOrView = (Intent.ACTION_SEND.equals(action) || Intent.ACTION_VIEW.equals(action));
        System.out.println("InstallFontActivity.receiveOutsideTTF intent : " + isSendOrView);
        System.out.println("InstallFontActivity.receiveOutsideTTF getDataString: " + intent.getDataString());
        System.out.println("InstallFontActivity.receiveOutsideTTF data : " + intent.getData());

        final ArrayAdapter<String> extractedListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_checked);

        if (isSendOrView && type != null) {
            Uri uri = intent.getData();

            // VIEW intents usually carry the uri as data, and SEND intents put it in EXTRA_STREAM,
            // so the extra is the fallback.
            if(uri == null){
                uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                System.out.println("InstallFontActivity.receiveOutsideTTF recuperando uri de outro modo");
            }

            System.out.println("InstallFontActivity.receiveOutsideTTF " + uri);

            extractFromUri(extractedListAdapter, uri);

        }
        else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            ArrayList<Uri> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            // Each uri's failure is printed and skipped, so one bad file does not stop the rest.
            // In the single-uri branch, an exception leaves this method before any dialog is
            // shown.
            for (Uri uri : uriList) {
                try{
                    extractFromUri(extractedListAdapter, uri);
                }
                catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        // An empty adapter means nothing was installed, because unknown types and non-font entries
        // add no name.
        if (extractedListAdapter.getCount() > 0) {
            showInstalledFontsDialog(extractedListAdapter);
        }
        else {
            showErrorDialog();
        }
    }

    /**
     * A zip or font suffix on the display name, checked case-insensitively, picks the handler.
     * Without a display name the uri path is used. Any other type is logged and adds nothing.
     */
    private void extractFromUri(final ArrayAdapter<String> extractedListAdapter, final Uri uri) throws Throwable {
        final String displayName = getDisplayName(uri);
        if (displayName != null) {
            if (displayName.toUpperCase().endsWith(".ZIP")) {
                extractZipFile(uri, Persistence.getFontsDir(this), extractedListAdapter);
            }
            else {
                if (isFontFile(displayName)) {
                    copyFontFromUri(uri, extractedListAdapter);
                }
            }
        }
        else {
            if (uri.getPath().toUpperCase().endsWith(".ZIP")) {
                extractZipFile(uri, Persistence.getFontsDir(this), extractedListAdapter);
            }
            else if (isFontFile(uri.getPath())) {
                copyFontFromUri(uri, extractedListAdapter);
            }
            else {
                System.out.println("InstallFontActivity.extractFromUri CASO DESCONHECIDO V2");
            }
        }
    }

    /**
     * Entries rejected by isSafeEntry or without a font suffix are skipped. Each remaining entry
     * is stripped to its base name, written to the target directory and added to the adapter.
     */
    private void extractZipFile(final Uri uri, final String targetDirectory, final ArrayAdapter adapter) throws IOException {
        InputStream is = getContentResolver().openInputStream(uri);
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
        ZipEntry ze;
        byte[] buffer = new byte[1024];
        int count;

        while ((ze = zis.getNextEntry()) != null) {

            if (!isSafeEntry(ze)) {
                continue;
            }

            String fileName = ze.getName();

            if (!isFontFile(fileName)) {
                continue;
            }

            // Drops any folder prefix, so "fonts/bold/X.otf" becomes "X.otf". Two entries with the
            // same base name write one file, the later one wins, and the adapter lists the name
            // twice.
            final int pos = fileName.lastIndexOf("/");
            if (pos != -1) {
                fileName = fileName.substring(pos + 1);
                System.out.println("InstallFontActivity.extractZipFile ajustando nome " + fileName);
            }

            if (ze.isDirectory()) {
                File file = new File(targetDirectory + fileName);
                file.mkdirs();
            } else {
                System.out.println("InstallFontActivity.extractZipFile " + targetDirectory + " ; " + fileName );
                FileOutputStream fout = new FileOutputStream(targetDirectory + fileName);

                // reading and writing
                while ((count = zis.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }

                adapter.add(fileName);

                fout.close();
                // Closes the current entry before getNextEntry moves to the next one.
                zis.closeEntry();
            }

        }

        zis.close();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure before any dialog is shown ends here, and the error dialog then finishes the
        // activity when dismissed.
        try {
            checkPermissionAndInstall();

        }
        catch (final Throwable t) {
            t.printStackTrace();
            System.out.println("InstallFontActivity.onCreate ERRO");
            showErrorDialog();
        }
    }
}
