/*
 * Runs ShareHelper.addToWhatsApp on its own thread for a SaveDoneActivity. Each intent it returns
 * is launched through that activity's result launcher after a request event is logged, and is
 * dropped once the launcher is null.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.activity;

import util.AppHelper;
import util.ShareHelper;

import android.content.Intent;

class AddRequestThread extends Thread {

    final private SaveDoneActivity activity;

    AddRequestThread(SaveDoneActivity activity) {
        this.activity = activity;
    }

    private void deliverIntent(Intent intent) {
        if (SaveDoneActivity.getResultLauncher(activity) != null) {
            AppHelper.logEvent("cf_wa_request");
            SaveDoneActivity.getResultLauncher(activity).launch(intent);
        }
    }

    @Override
    public void run() {
        ShareHelper.addToWhatsApp(activity, intent -> deliverIntent(intent));
    }
}
