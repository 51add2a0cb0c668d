/*
 * Keeps sticker packs in the private SharedPreferences file "sticker_prefs". The key sticker_ids
 * holds the set of pack ids, pack_name_ plus an id holds that pack's name, and the bare pack id
 * holds its set of sticker URI strings, while two counters hand out pack ids and draft numbers.
 * Writers read a set, copy it, change the copy and write it back, because a set returned by
 * getStringSet must not be modified in place. All writes except savePackSync use the asynchronous
 * apply.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.StickerLoader;

import model.StickerPack;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StickerStorage {

    /**
     * Adding a URI that is already present leaves the set unchanged; the sticker set is keyed by
     * the bare pack id.
     */
    public static void addStickerToPack(Context context, String packId, Uri stickerUri) {
        Set<String> stickers =
                context.getSharedPreferences("sticker_prefs", Context.MODE_PRIVATE)
                        .getStringSet(packId, new HashSet<>());
        Set<String> newStickers = new HashSet<>(stickers);
        newStickers.add(stickerUri.toString());
        SharedPreferences.Editor editor =
                context.getSharedPreferences("sticker_prefs", Context.MODE_PRIVATE).edit();
        editor.putStringSet(packId, newStickers);
        editor.apply();
    }

    public static String generateDraftName(Context context) {
        // Reads and then increments the counter, so the first call returns the draft string
        // followed by _1 and stores 2.
        int id =
                context.getSharedPreferences("sticker_prefs", Context.MODE_PRIVATE)
                        .getInt("next_sticker_draft_id", 1);

        context.getSharedPreferences("sticker_prefs", Context.MODE_PRIVATE)
                .edit()
                .putInt("next_sticker_draft_id", id + 1)
                .apply();

        return context.getString(R.string.draft) + "_" + id;
    }

    public static String nextPackId(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences("sticker_prefs", Context.MODE_PRIVATE);
        // Stores next + 1 and also returns next + 1: with a stored 1, or none, the id is "2" and
        // the counter becomes 2, so the following call returns "3".
        int next = prefs.getInt("next_sticker_pack_id", 1);
        context.getSharedPreferences("sticker_prefs", Context.MODE_PRIVATE)
                .edit()
                .putInt("next_sticker_pack_id", next + 1)
                .apply();
        return String.valueOf(next + 1);
    }

    /**
     * Returns a fresh mutable list of the ids stored under sticker_ids, which savePack fills with
     * pack ids; the order is whatever the set's iteration gives.
     */
    public static List<String> getStickerIds(Context context) {
        return new ArrayList<>(
                context.getSharedPreferences("sticker_prefs", Context.MODE_PRIVATE)
                        .getStringSet("sticker_ids", new HashSet<>()));
    }

    public static List<StickerPack> getStickerPacks(Context context) {
        List<StickerPack> stickerPacks = new ArrayList<>();
        for (String packId : getStickerIds(context)) {
            String packName = getPackName(context, packId);
            // getPackName falls back to a default name, so a pack id with no saved name still
            // yields a pack here.
            if(packName != null) {
                stickerPacks.add(StickerLoader.createStickerPack(packId, packName,context));
            }
        }
        return stickerPacks;
    }


    public static List<Uri> getAllStickerUris(Context context) {
        List<Uri> uris = new ArrayList<>();
        for (String packId : getStickerIds(context)) {
            // Concatenates each pack's URIs in pack-id order, so a URI stored in two packs appears
            // twice.
            List<Uri> stickersInPack = getStickerUris(context, packId);
            uris.addAll(stickersInPack);
        }
        return uris;
    }

    public static String getPackName(Context context, String packId) {
        return context.getSharedPreferences("sticker_prefs", Context.MODE_PRIVATE)
                .getString("pack_name_"+packId, "Custom Sticker Maker Pack");
    }

    public static List<Uri> getStickerUris(Context context, String packId) {
        Set<String> stickerUriStrings =
                context.getSharedPreferences("sticker_prefs", Context.MODE_PRIVATE)
                        .getStringSet(packId, new HashSet<>());
        List<Uri> uris = new ArrayList<>();
        for (String uriString : stickerUriStrings) {
            uris.add(Uri.parse(uriString));
        }
        return uris;
    }

    public static boolean isOldPackTransferred(Context context) {
        return context.getSharedPreferences("sticker_prefs", Context.MODE_PRIVATE).getBoolean("old_pack_transferred", false);
    }

    public static void removeStickerFromPack(
            Context context, String packId, Uri stickerUri) {
        SharedPreferences prefs =
                context.getSharedPreferences("sticker_prefs", Context.MODE_PRIVATE);
        Set<String> stickers = prefs.getStringSet(packId, new HashSet<>());
        // Returns without writing when the URI is not in the pack.
        if (!stickers.contains(stickerUri.toString())) return;
        Set<String> newStickers = new HashSet<>(stickers);
        newStickers.remove(stickerUri.toString());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(packId, newStickers);
        editor.apply();
    }

    public static void removePack(Context context, String packId) {
        SharedPreferences prefs =
                context.getSharedPreferences("sticker_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("pack_name_" + packId);
        // Removes the name and drops the id from sticker_ids in a single edit.
        Set<String> stickers = prefs.getStringSet("sticker_ids", new HashSet<>());
        Set<String> newStickers = new HashSet<>(stickers);
        newStickers.remove(packId);
        editor.putStringSet("sticker_ids", newStickers);
        editor.apply();
    }

    public static void savePack(
            Context context, String packId, String packName) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences("sticker_prefs", Context.MODE_PRIVATE).edit();
        editor.putString("pack_name_" + packId, packName);
        // getStickerIds returns a copy, so appending to it leaves the stored set untouched;
        // sticker_ids is rewritten only when the id is new.
        List<String> ids = getStickerIds(context);
        if (!ids.contains(packId)) {
            ids.add(packId);
            editor.putStringSet("sticker_ids", new HashSet<>(ids));
        }
        editor.apply();
    }

    public static boolean savePackSync(Context context, String packId, String packName) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences("sticker_prefs", Context.MODE_PRIVATE).edit();
        editor.putString("pack_name_" + packId, packName);
        List<String> ids = getStickerIds(context);
        if (!ids.contains(packId)) {
            ids.add(packId);
            editor.putStringSet("sticker_ids", new HashSet<>(ids));
        }
        // commit writes synchronously and returns whether it succeeded, unlike the apply used by
        // savePack.
        return editor.commit();
    }

    public static void setOldPackTransferred(Context context, boolean value) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences("sticker_prefs", Context.MODE_PRIVATE).edit();

        editor.putBoolean("old_pack_transferred", value);
        editor.apply();
    }


}
