/*
 * Routes a shortcut launch into the sticker editor with no layout of its own. Each onResume,
 * unless it directly follows a successful pick, checks the template folder. If the folder has
 * files it opens StickerTemplateActivityFolder for a result; if it is empty it shows a dialog
 * whose OK closes this activity. A returned sticker path is forwarded to EditionActivity, and any
 * other result for the request finishes this activity.
 */
package com.dalneren.photo.sticker.creator.wastickerapps;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dalneren.photo.sticker.creator.wastickerapps.gallery.StickerTemplateActivityFolder;

import java.io.File;

public class ShortcutTemplateActivity extends AppCompatActivity {
    /**
     * Request code that onActivityResult matches to recognise the picker's reply.
     */
    public static int REQUEST_STICKER_TEMPLATE = 98;
    /**
     * Set when a pick is forwarded. onActivityResult runs before the following onResume, which
     * sees true, clears it and skips reopening the picker. Returning later from the editor finds
     * it false and opens the picker again.
     */
    private boolean resultOk = false;

    private void loadStickers(){
        File[] files = StickerTemplateActivityFolder.STICKER_FOLDER.listFiles();
        // listFiles yields null for a missing or unreadable folder; both null and zero files lead
        // to the empty-folder dialog.
        if (files != null && files.length > 0) {
            startActivityForResult(new Intent(this, StickerTemplateActivityFolder.class), REQUEST_STICKER_TEMPLATE);
        }
        else{
            // The create label is wrapped in <b> so Html.fromHtml renders it bold after the error
            // text.
            Spanned message = Html.fromHtml(getString(R.string.error_no_sticker) + " <b>" + getString(R.string.create) + "</b>");
            showMessageDialog(getString(R.string.error_empty_folder), message);
        }
    }

    private void showMessageDialog(String title, Spanned message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppPopup);
        builder.setMessage(message);
        builder.setTitle(title);
        // Not cancelable, so the only way out is OK, which finishes the activity instead of
        // leaving an empty screen.
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent it) {
        System.out.println("ShortcutTemplateActivity.onActivityResult requestCode : " + requestCode + " resultCode : " + resultCode + " ; it : " + it);
        super.onActivityResult(requestCode, resultCode, it);
        if(requestCode == REQUEST_STICKER_TEMPLATE && resultCode == RESULT_OK && it != null && it.hasExtra("sticker")){
            System.out.println("MainActivity.onActivityResult CARREGAR STICKER file : " + it.getStringExtra("sticker"));
            resultOk = true;
            Intent intent = new Intent(this, EditionActivity.class);
            intent.putExtra("sticker", it.getStringExtra("sticker"));
            startActivity(intent);
        }
        else if(requestCode == REQUEST_STICKER_TEMPLATE){
            System.out.println("ShortcutTemplateActivity.onActivityResult FINISH_ACTIVITY");
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("ShortcutTemplateActivity.onCreate");
    }

    @Override
    protected void onResume() {
        System.out.println("ShortcutTemplateActivity.onResume resultOk : " + resultOk);
        super.onResume();

        if(resultOk){
            resultOk = false;
        }
        else{
            loadStickers();
        }
    }
}
