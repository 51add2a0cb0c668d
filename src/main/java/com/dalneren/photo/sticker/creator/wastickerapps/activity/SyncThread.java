/*
 * Runs ShareHelper.addToWhatsApp on its own thread for a SaveDoneActivity. Each returned intent
 * goes to that activity's result launcher with no event logged, and is skipped once the launcher
 * is null.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.activity;

import util.ShareHelper;

import android.content.Intent;

class SyncThread extends Thread {

    final private SaveDoneActivity activity;

    SyncThread(SaveDoneActivity activity) {
        this.activity = activity;
    }

    private void deliverIntent(Intent intent) {
        if (SaveDoneActivity.getResultLauncher(activity) != null) {
            SaveDoneActivity.getResultLauncher(activity).launch(intent);
        }
    }

    @Override
    public void run() {
        ShareHelper.addToWhatsApp(activity, intent -> deliverIntent(intent));
    }
}
