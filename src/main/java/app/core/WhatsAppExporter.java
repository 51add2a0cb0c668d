/*
 * Loads a sticker pack by id and, once it arrives, builds the WhatsApp ENABLE_STICKER_PACK intent.
 * The intent carries the pack id, this app's content provider authority and the stored pack name,
 * and is handed to the caller's callback without being started here.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.StickerContentProvider;
import com.dalneren.photo.sticker.creator.wastickerapps.StickerLoader;

import java.util.function.Consumer;

public class WhatsAppExporter {

    public static void prepareStickerPack(Activity activity, String stickerPackId, Consumer<Intent> callback) {
        System.out.println("EditionActivity.prepareStickerPackforWhatsApp");
        StickerLoader.fetchStickerPack(activity,stickerPackId, stickerPack -> {
            // When no pack comes back, nothing happens and the callback is never called.
            if (stickerPack != null) {
                try {
                    PremiumHelperFacade.refreshPremium();
                    Intent intent = new Intent();
                    intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
                    intent.putExtra("sticker_pack_id", stickerPack.getIdentifier());
                    intent.putExtra("sticker_pack_authority", StickerContentProvider.AUTHORITY);
                    intent.putExtra("sticker_pack_name", StickerStorage.getPackName(activity, stickerPack.getIdentifier()));
                    callback.accept(intent);
                } catch (Exception e) {
                    // A failure while building the intent, or inside the callback, shows an error
                    // toast on the UI thread, skipped if the activity is finishing or destroyed.
                    if (activity.isDestroyed() || activity.isFinishing()) {
                        return;
                    }
                    activity.runOnUiThread(
                            () ->
                                    Toast.makeText(
                                            activity,
                                            R.string.error_adding_sticker_pack,
                                            Toast.LENGTH_LONG).show());
                }
            }
        });
    }
}
