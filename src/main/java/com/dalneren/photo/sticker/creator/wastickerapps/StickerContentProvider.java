/*
 * Answers the messaging app's reads of sticker packs. Each query and file request matches its uri
 * against four patterns, rebuilds the full pack list from storage, and picks the requested pack by
 * identifier. Pack and sticker lists come back as in-memory cursors that carry the request uri for
 * change notifications, and forceUpdate posts a change on the authority's root uri. Sticker images
 * are opened from a file path or a MediaStore uri; anything else falls back to a cached copy of a
 * bundled asset. Inserts, updates and deletes are refused.
 */
package com.dalneren.photo.sticker.creator.wastickerapps;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.core.Persistence;
import model.Sticker;
import model.StickerPack;

/**
 * Serves the sticker packs to the messaging app through its sticker provider contract:
 * metadata (all packs), metadata/<pack id> (one pack), stickers/<pack id> (its sticker file names)
 * and stickers_asset/<pack id>/<file name> (a sticker image or the tray icon, as a stream).
 * The packs are the stored ones (with the legacy pack "1") and the folders made in Organize.
 */
public class StickerContentProvider extends ContentProvider {

    /**
     * Every matcher pattern, every cursor MIME type and the change uri in forceUpdate are built on
     * this authority, so a uri with any other authority matches nothing.
     */
    public static final String AUTHORITY = "com.dalneren.photo.sticker.creator.wastickerapps.stickercontentprovider";

    /**
     * These are the first path segments of the three uri kinds. METADATA and STICKERS also appear
     * in the MIME types built by getType.
     */
    private static final String METADATA = "metadata";
    private static final String STICKERS = "stickers";
    private static final String STICKERS_ASSET = "stickers_asset";

    /**
     * These are the codes the matcher returns. UriMatcher.NO_MATCH (-1) is none of them, so an
     * unknown uri reaches the default branches.
     */
    private static final int MATCH_PACKS = 1;
    private static final int MATCH_PACK = 2;
    private static final int MATCH_STICKERS = 3;
    private static final int MATCH_ASSET = 4;

    /**
     * packCursor fills rows by position, so this order must stay in step with it. There are 13
     * columns, and each row supplies 13 values.
     */
    private static final String[] PACK_COLUMNS = {"sticker_pack_identifier", "sticker_pack_name", "sticker_pack_publisher",
            "sticker_pack_icon", "android_play_store_link", "ios_app_download_link", "sticker_pack_publisher_email",
            "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website", "sticker_pack_license_agreement_website",
            "image_data_version", "whatsapp_will_not_cache_stickers", "animated_sticker_pack"};

    /**
     * query always fills the emoji column with an empty string.
     */
    private static final String[] STICKER_COLUMNS = {"sticker_file_name", "sticker_emoji"};

    /**
     * The matcher matches nothing until onCreate has added the patterns.
     */
    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Tells whoever reads the packs that they changed.
     */
    public static void forceUpdate(ContentResolver resolver) {
        // This uri has the authority and no path, so it is the parent of every uri this provider
        // serves.
        resolver.notifyChange(new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).build(), null);
    }

    @Override
    public boolean onCreate() {
        // Each "*" matches exactly one path segment. So metadata/a/b matches nothing, and an asset
        // uri needs exactly a pack id and a file name.
        matcher.addURI(AUTHORITY, METADATA, MATCH_PACKS);
        matcher.addURI(AUTHORITY, METADATA + "/*", MATCH_PACK);
        matcher.addURI(AUTHORITY, STICKERS + "/*", MATCH_STICKERS);
        matcher.addURI(AUTHORITY, STICKERS_ASSET + "/*/*", MATCH_ASSET);
        return true;
    }

    /**
     * The list is rebuilt on every call: the stored packs first, then one pack per folder,
     * appended to the same list. Each folder pack is built from the valid stickers of all stored
     * packs together. For example, packs holding 3 and 2 stickers, of which 4 are valid, give
     * every folder a pool of 4.
     */
    private List<StickerPack> loadPacks() {
        List<StickerPack> packs = StickerLoader.getAllStickerPacks(getContext());
        List<Sticker> all = new ArrayList<>();
        for (StickerPack pack : packs) {
            for (Sticker sticker : pack.getStickers()) {
                if (sticker.isValid()) all.add(sticker);
            }
        }
        for (Persistence.Folder folder : Persistence.getFolders(getContext())) {
            packs.add(Persistence.buildPackFolder(getContext(), folder, all));
        }
        return packs;
    }

    /**
     * Runs a linear search over a fresh loadPacks result. If identifiers repeat, the first match
     * wins. A null or unknown identifier returns null.
     */
    private StickerPack findPack(String identifier) {
        for (StickerPack pack : loadPacks()) {
            if (pack.getIdentifier().equals(identifier)) return pack;
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection and sort order are ignored; every cursor has the full column set
        // in list order.
        switch (matcher.match(uri)) {
            case MATCH_PACKS:
                return packCursor(uri, loadPacks());
            // An unknown pack id gives an empty cursor, not an error.
            case MATCH_PACK: {
                List<StickerPack> packs = new ArrayList<>();
                StickerPack pack = findPack(uri.getLastPathSegment());
                if (pack != null) packs.add(pack);
                return packCursor(uri, packs);
            }
            case MATCH_STICKERS: {
                MatrixCursor cursor = new MatrixCursor(STICKER_COLUMNS);
                StickerPack pack = findPack(uri.getLastPathSegment());
                if (pack != null) {
                    for (Sticker sticker : pack.getStickers()) {
                        cursor.addRow(new Object[]{sticker.getImageFileName(), ""});
                    }
                }
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            }
            default:
                // Asset uris are served only by openAssetFile, so they also end up here.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    private Cursor packCursor(Uri uri, List<StickerPack> packs) {
        MatrixCursor cursor = new MatrixCursor(PACK_COLUMNS);
        for (StickerPack pack : packs) {
            // The iOS link is left empty, image_data_version is fixed at "1", and both flags are
            // 0.
            cursor.addRow(new Object[]{pack.identifier, pack.name, pack.publisher, pack.trayImageFile,
                    pack.androidPlayStoreLink, "", pack.publisherEmail, pack.publisherWebsite, pack.privacyPolicyWebsite,
                    pack.licenseAgreementWebsite, "1", 0, 0});
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * stickers_asset/<pack id>/<name>: the pack's sticker with that file name, from its file or its
     * MediaStore uri; the tray icon and the bundled stickers come from the app's assets folder "1".
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        if (matcher.match(uri) != MATCH_ASSET) throw new FileNotFoundException("Unknown URI: " + uri);
        // For stickers_asset/p/n the segments are [stickers_asset, p, n], so index 1 is the pack
        // id and index 2 the file name.
        List<String> segments = uri.getPathSegments();
        String name = segments.get(2);
        StickerPack pack = findPack(segments.get(1));
        // An unknown pack, or the tray icon's name, skips the sticker search and goes straight to
        // the bundled asset.
        if (pack != null && !name.equals(pack.trayImageFile)) {
            for (Sticker sticker : pack.getStickers()) {
                if (!name.equals(sticker.getImageFileName())) continue;
                // If a sticker has both a file path and a uri, the file path wins.
                if (sticker.getFilePath() != null) {
                    return new AssetFileDescriptor(ParcelFileDescriptor.open(new File(sticker.getFilePath()),
                            ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
                }
                if (sticker.getUri() != null) {
                    return getContext().getContentResolver().openAssetFileDescriptor(sticker.getUri(), "r");
                }
            }
        }
        // A name that matched no sticker also ends here. So does one that matched only stickers
        // with neither a path nor a uri.
        return openBundledAsset(name);
    }

    /** Copies the asset into the cache once, so it can be handed out as a file descriptor. */
    private AssetFileDescriptor openBundledAsset(String name) throws FileNotFoundException {
        // Only the last component of the name is kept for the cache file, so "a/b.webp" is cached
        // as b.webp under cache/stickers_asset.
        File file = new File(new File(getContext().getCacheDir(), STICKERS_ASSET), new File(name).getName());
        // An existing cache file is reused without reading the asset again.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try (InputStream input = getContext().getAssets().open("1/" + name);
                 FileOutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[16384];
                int read;
                while ((read = input.read(buffer)) != -1) output.write(buffer, 0, read);
            } catch (IOException e) {
                // The partial copy is deleted so that the next call copies again instead of
                // serving a truncated file.
                file.delete();
                throw new FileNotFoundException("No sticker asset " + name);
            }
        }
        // With UNKNOWN_LENGTH, the reader sees the whole file from offset 0.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0,
                AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Override
    public String getType(Uri uri) {
        // This needs no pack lookup: the type comes from the uri alone.
        switch (matcher.match(uri)) {
            case MATCH_PACKS:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + METADATA;
            case MATCH_PACK:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + "." + METADATA;
            case MATCH_STICKERS:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + STICKERS;
            case MATCH_ASSET:
                // Names ending in ".png" are image/png. Every other name, including one with no
                // extension, is reported as image/webp.
                return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "image/webp";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The provider is read-only; each write method throws.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }
}
