package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.StickerLoader;

import java.util.ArrayList;
import java.util.function.Consumer;

import app.core.StickerStorage;
import app.core.WhatsAppExporter;
import model.StickerPack;

/**
 * Hands the stickers to other apps: the packs to the messaging app, all stickers to a share
 * chooser, a set of stickers to Telegram's sticker import.
 */
public class ShareHelper {

    /**
     * Prepares the add request of every pack; each intent goes to the launcher. Runs the pack load
     * on the calling thread.
     */
    public static void addToWhatsApp(Activity activity, Consumer<Intent> launcher) {
        for (StickerPack pack : StickerLoader.getAllStickerPacks(activity)) {
            WhatsAppExporter.prepareStickerPack(activity, pack.getIdentifier(), launcher);
        }
    }

    public static void shareStickers(Activity activity) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("image/webp");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(StickerStorage.getAllStickerUris(activity)));
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_stickers)));
    }

    /**
     * Telegram's sticker import: the images, one emoji string per image (may be empty) and this app
     * as the importer. Nothing happens when Telegram is not installed.
     */
    public static void shareToTelegram(Activity activity, ArrayList<Uri> stickers, ArrayList<String> emojis) {
        Intent intent = new Intent("org.telegram.messenger.CREATE_STICKER_PACK");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, stickers);
        intent.putExtra("IMPORTER", activity.getPackageName());
        intent.putStringArrayListExtra("STICKER_EMOJIS", emojis);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            System.out.println("ShareHelper.shareToTelegram telegram not installed");
        }
    }
}
