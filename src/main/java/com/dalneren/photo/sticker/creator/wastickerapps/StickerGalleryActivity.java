/*
 * Shows every sticker the user made in a five-column grid, with buttons to resend the pack to
 * WhatsApp or open the advanced organiser. onCreate sets up the screen and starts LoadTask. On a
 * background thread, the task refreshes the content provider and gathers all stickers into one
 * pack, then hands the adapter setup to the UI thread. The progress indicator is hidden only when
 * that setup runs. Rejected add-pack requests return through onActivityResult as a popup.
 */
package com.dalneren.photo.sticker.creator.wastickerapps;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalneren.photo.sticker.creator.wastickerapps.view.StickerPreviewAdapter;
import com.dalneren.photo.sticker.creator.wastickerapps.whatsapp.StickerPack;

import java.lang.ref.WeakReference;

public class StickerGalleryActivity extends AppCompatActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent it) {
        super.onActivityResult(requestCode, resultCode, it);
        System.out.println("StickerGalleryActivity.onActivityResult requestCode : " + requestCode + " resultCode : " + resultCode);
        // Request 200 with result 0 (RESULT_CANCELED) is a rejected add-pack request. Here the raw
        // validation_error text is shown as is. A null intent or one without that extra shows
        // nothing.
        if (requestCode == MainActivity.ADD_PACK) {
            if(resultCode == RESULT_CANCELED){
                if(it != null) {
                    String validationError = it.getStringExtra("validation_error");
                    System.out.println("StickerGalleryActivity.onActivityResult  validationError : " + validationError);
                    if(validationError != null) showMessageDialog(validationError);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_gallery);
        setTitle(R.string.my_creations);

        ActionBar actionBar = getSupportActionBar();
        System.out.println("StickerGalleryActivity.onCreate supportActionBar : " + actionBar);
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Same resend call that SaveDoneActivity offers in its "did not work" dialog.
        findViewById(R.id.btnSync).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditionActivity.addStickerPackToWhatsApp(StickerGalleryActivity.this);
            }
        });

        findViewById(R.id.btnAdvancedSync).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("SaveDoneActivity.onClick btnAdvancedSync");
                startActivity(new Intent(StickerGalleryActivity.this, OrganizeActivity.class));
            }
        });
        // A new LoadTask starts on every creation, including after rotation, so the grid is
        // rebuilt from fresh data each time.
        new LoadTask(this).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        System.out.println("StickerGalleryActivity.onOptionsItemSelected " + item.getItemId());
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like the back button, and the superclass result is still returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Non-cancelable message with one OK. The empty listener works because AlertDialog buttons
     * dismiss the dialog by default.
     */
    public void showMessageDialog(String errorMessage){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMessage);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Static with a WeakReference so a running task does not keep a destroyed activity from being
     * collected.
     */
    private static class LoadTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<StickerGalleryActivity> activityReference;

        public LoadTask(StickerGalleryActivity ac) {
            this.activityReference = new WeakReference<>(ac);
        }

        /**
         * Runs inside doInBackground. If the reference was cleared it does nothing; otherwise the
         * pack is loaded here and only the adapter attachment is posted to the UI thread.
         */
        private void loadStickers(){
            if(this.activityReference != null ){
                final StickerGalleryActivity ac = activityReference.get();
                if(ac != null) {
                    StickerContentProvider.forceUpdate(ac.getContentResolver());
                    final StickerPack stickerPack = StickerLoader.getAllInOne(ac);
                    if (stickerPack != null) {
                        System.out.println("StickerGalleryActivity.loadStickers total stickers : " + stickerPack.getStickers().size());
                        // Five columns, vertical, not reversed: for example 12 stickers fill rows
                        // of 5, 5 and 2.
                        final GridLayoutManager layoutManager = new GridLayoutManager(ac, 5, GridLayoutManager.VERTICAL, false);
                        final RecyclerView recyclerView = ac.findViewById(R.id.sticker_list);
                        recyclerView.setNestedScrollingEnabled(false);
                        ac.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the UI thread before touching views, because
                                // this runnable executes later than the background load.
                                if(ac != null && ac.getLayoutInflater() != null) {
                                    ac.findViewById(R.id.progress).setVisibility(View.GONE);
                                    final StickerPreviewAdapter stickerPreviewAdapter = new StickerPreviewAdapter(ac.getLayoutInflater(), stickerPack);
                                    recyclerView.setLayoutManager(layoutManager);
                                    recyclerView.setAdapter(stickerPreviewAdapter);
                                }
                            }
                        });
                    } else {
                        // When getAllInOne returns null, only this log line is written, and the
                        // progress indicator stays visible.
                        System.out.println("StickerGalleryActivity.loadStickers VEIO NULL. NUNCA DEVERIA ACONTECER");
                    }
                }
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Returns null and defines no onPostExecute; all UI work is posted from loadStickers
            // through runOnUiThread.
            loadStickers();
            return null;
        }
    }
}
