/*
 * Connects the storage permission result to saving into an existing pack: on grant it calls
 * saveStickerToPack with the pack's identifier and isNewPack false, and on denial it shows a long
 * toast and saves nothing.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.activity;

import android.widget.Toast;

import com.dalneren.photo.sticker.creator.wastickerapps.R;

import app.core.PermissionHelper;

import model.StickerPack;

class StoragePermissionCallback implements PermissionHelper.PermissionCallback {
    final EditionActivity activity;
    final StickerPack pack;

    StoragePermissionCallback(EditionActivity activity, StickerPack pack) {
        this.activity = activity;
        this.pack = pack;
    }

    @Override
    public void onDenied() {
        Toast.makeText(activity, R.string.storage_permission_denied, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onGranted() {
        activity.saveStickerToPack(pack.getIdentifier(), false);
    }
}
