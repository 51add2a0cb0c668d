/*
 * Builds the sticker packs shown by the app by merging packs saved through StickerStorage with
 * sticker files found by ImageSaver, then appending three bundled stickers to each pack. A stored
 * pack keeps an external file only when its name is digits plus a .webp ending with no space, and
 * the file's last URI segment matches a URI stored for that pack. A legacy pack with identifier
 * "1" is built at most once, gated by the old-pack-transferred flag, and is put first when it
 * holds more than the three bundled stickers. Each loading path exists twice: getAllStickerPacks
 * and loadStickerPackSync return their result directly, while loadAllStickerPacks and
 * loadStickerPack deliver it through callbacks once ImageSaver reports its files.
 */
package com.dalneren.photo.sticker.creator.wastickerapps;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.core.ImageSaver;
import com.dalneren.photo.sticker.creator.wastickerapps.gallery.StickerFilePair;
import app.core.Persistence;
import app.core.StickerStorage;

import model.Sticker;
import model.StickerValidator;
import model.StickerPack;

/**
 * All members are static, so callers never need an instance.
 */
public class StickerLoader {

    /**
     * Prefix for the System.out log lines written by every method below.
     */
    private static final String TAG = "StickerLoader";

    /**
     * Reads an asset through this app's own content provider URI; getStickerAssetUri redirects the
     * tray icon name to pack "1".
     */
    public static byte[] fetchStickerAssetBytes(String identifier, String stickerAssetName, ContentResolver contentResolver)
            throws java.io.IOException {
        Uri uri = getStickerAssetUri(identifier, stickerAssetName);
        return readUriBytes(uri, contentResolver);
    }

    public static byte[] readUriBytes(Uri uri, ContentResolver contentResolver) throws IOException {
        // Reads in 16384-byte chunks; a 40000-byte source needs at least three reads, for example
        // 16384, 16384 and 7232.
        byte[] buffer = new byte[16384];
        byte[] output = new byte[0];
        try (InputStream fis = contentResolver.openInputStream(uri)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // A null stream becomes an IOException, which the catch below logs, so the caller
            // receives the empty array.
            if (null == fis) {
                throw new IOException("StickerLoader.fetchExternalStickerAssetUri cannot read sticker asset:" + uri);
            }
            int len;
            while ((len = fis.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, len);
            }
            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, so an empty array stands for both a failed read and
        // an empty source.
        return output;

    }

    public static void fetchStickerPacks(Context context, StickerPacksCallback callback) throws IllegalStateException {
            loadAllStickerPacks(context, callback);
    }

    public static void fetchStickerPack(Context context, String identifier, StickerPackCallback callback) {
        // The callback fires for the first pack whose identifier matches and not at all when none
        // matches.
        loadAllStickerPacks(context, packs -> {
            for (StickerPack pack : packs) {
                if (pack.getIdentifier().equals(identifier)) {
                    callback.onStickerPackLoaded(pack);
                    break;
                }
            }
        });
    }

    /**
     * Synchronous counterpart of loadAllStickerPacks, with the same filtering and ordering.
     */
    public static List<StickerPack>getAllStickerPacks(Context context) {
        List<StickerPack>result=new ArrayList<>();

        result.addAll(StickerStorage.getStickerPacks(context));
        ImageSaver imageSaverTemp = new ImageSaver();

        for (StickerPack pack : result) {
            try {
                // The external file list is fetched again for each stored pack; a failure here
                // skips that pack's external stickers but still appends the bundled ones.
                List<StickerFilePair> externalStickers = imageSaverTemp.getStickerFiles(context.getContentResolver());
                for (StickerFilePair stickerFile : externalStickers) {
                    try {
                        //só para verificar se é uma figurinha válida
                        Long.parseLong(stickerFile.fileName.toUpperCase().replace(".WEBP", ""));

                        // The parse above throws NumberFormatException for a name like "abc.webp",
                        // caught and logged below; "12345.webp" becomes "12345" and passes.
                        if(stickerFile.fileName.contains(" ")){
                            System.out.println(TAG+".loadStickerPack DESCARTANDO  fileName : " + stickerFile.fileName );
                            continue;
                        }

                        // Membership is decided by containsUri, which compares last path segments
                        // only.
                        List<Uri> externalStickersUris = StickerStorage.getStickerUris(context, pack.getIdentifier());

                        // A file with no path is known only by its content URI, so it is validated
                        // first; a validation error skips just this file.
                        if(null==stickerFile.filePath) {

                            try {

                                StickerValidator.validateSticker(context, stickerFile.uri);
                                Sticker sticker = new Sticker(stickerFile.fileName, stickerFile.filePath, true, pack.getIdentifier(), stickerFile.uri);
                                if (containsUri(externalStickersUris, sticker.getUri())) {
                                    pack.getStickers().add(sticker);
                                }

                            } catch (Throwable error2) {
                                System.out.println(TAG + ".loadStickerPack EVITANDO ADICIONAR STICKER : " + stickerFile.uri+ " ; "+error2.getMessage());
                            }

                        }else {

                            // The raw path is parsed as a Uri so that its last segment, the file
                            // name, can match a stored URI's last segment.
                            Sticker sticker = new Sticker(stickerFile.fileName, stickerFile.filePath, true, pack.getIdentifier());
                            if (containsUri(externalStickersUris, Uri.parse(sticker.getFilePath()))) {
                                pack.getStickers().add(sticker);
                            }

                        }

                    } catch (RuntimeException error) {
                        System.out.println(TAG + ".loadStickerPack STICKER INVALIDO : " + stickerFile.fileName + " ; erro : " + error.getMessage());
                    }
                }

            } catch (Throwable e) {
                System.out.println(TAG+".loadStickerPack AINDA NAO TEM PERMISSAO DE LEITURA "+e.getMessage());
                e.printStackTrace();
            }

            //Cuppy adicionais
            pack.getStickers().add(new Sticker("04_Cuppy_sad.webp"));
            // With the line above, the three bundled stickers come after the external ones on
            // every pass, even when the scan failed.
            pack.getStickers().add(new Sticker("05_Cuppy_cry.webp"));
            pack.getStickers().add(new Sticker("06_Cuppy_love.webp"));

        }

        StickerPack packTemp = loadStickerPackSync(context);
        // More than three means at least one external sticker besides the bundled three; the pack
        // goes first, and pack "1" is saved under the first meta-info name.
        if(null!=packTemp && packTemp.getStickers().size()>3) {
            result.add(0, packTemp);
            StickerStorage.savePack(context, "1", Persistence.getFirstMetaInfo(context));
        }

        return result;
    }

    /**
     * Every sticker of every pack in one pack, each file name once, the bundled stickers last: the
     * "my stickers" grid and the stickers the folders choose from.
     */
    public static StickerPack getAllInOne(Context context) {
        // Pack "1" gets its name from the first meta info, as the legacy pack does.
        StickerPack all = createStickerPack("1", Persistence.getFirstMetaInfo(context), context);
        List<Sticker> bundled = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (StickerPack pack : getAllStickerPacks(context)) {
            for (Sticker sticker : pack.getStickers()) {
                // names.add returns false for a name already seen, so the first occurrence wins;
                // external stickers go straight in, bundled ones wait in a separate list.
                if (names.add(sticker.getImageFileName())) (sticker.isExternalFile() ? all.getStickers() : bundled).add(sticker);
            }
        }
        all.getStickers().addAll(bundled);
        return all;
    }

    private static boolean containsUri(List<Uri>sticersUri, Uri uri){

        if(null==sticersUri || null==uri)
            return false;

        String uriSegment = uri.getLastPathSegment();

        if(null==uriSegment)
            return false;

        for(Uri uriTemp : sticersUri) {
            String compareSegment = uriTemp.getLastPathSegment();

            if(uriSegment.equals(compareSegment))
                return true;
        }

        return false;
    }

    public static Uri getStickerAssetUri(String identifier, String stickerAssetName) {

        // The tray icon is always served from asset folder "1", whatever pack asked for it.
        if(stickerAssetName.equals("tray_Cuppy.png")){
            System.out.println(TAG+".getStickerAssetUri PROCUROU O TRAYICON ");
            identifier = "1";
        }

        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(StickerContentProvider.AUTHORITY)
                .appendPath("stickers_asset")
                .appendPath(identifier)
                .appendPath(stickerAssetName).build();
    }

    /**
     * Builds an empty pack with the publisher from the second meta info and a tray icon chosen
     * from the assets.
     */
    public static StickerPack createStickerPack(String identifier, String stickerPackName, Context context){

        String stickerPackPublisher = Persistence.getSecondMetaInfo(context);

        // uses the pack's own tray icon from asset folder "1" when present
        String trayImageFile = "tray_Cuppy.png";
        try {

            String packTrayImageFile = "tray_Cuppy" + identifier + ".png";
            // For identifier "3" this opens asset "1/tray_Cuppy3.png"; available() serves as a
            // quick non-empty check.
            InputStream tray = context.getAssets().open("1/" + packTrayImageFile);
            int size  = tray.available();
            tray.close();
            System.out.println(TAG + ".getStickerPack TRAYICON VALIDO. bytes do tray : " + size );
            if(size > 0)
                trayImageFile = packTrayImageFile;
        }catch(Throwable error){
            // A missing asset throws here, and the default tray file is kept.
            error.printStackTrace();
        }


        StickerPack pack = new StickerPack(
                identifier,
                stickerPackName,
                stickerPackPublisher,
                trayImageFile,
                "support@publisher.example",
                "https://play.google.com/store/apps/details?id=com.dalneren.photo.sticker.creator.wastickerapps",
                "",
                "",
                "https://play.google.com/store/apps/details?id=com.dalneren.photo.sticker.creator.wastickerapps");

        // A fresh mutable list, so the loaders can append stickers.
        pack.setStickers(new ArrayList<>());
        return pack;
    }

    /**
     * All work runs inside the ImageSaver callback; the caller's callback is reached only from the
     * nested loadStickerPack callback.
     */
    public static void loadAllStickerPacks(Context context, StickerPacksCallback callback) {

        List<StickerPack> packs = new ArrayList<>();

        packs.addAll(StickerStorage.getStickerPacks(context));

        ImageSaver imageSaverTemp = new ImageSaver();
        // stickersFiles is fetched once and shared by every stored pack here, unlike the per-pack
        // fetch in getAllStickerPacks.
        imageSaverTemp.loadStickerFiles(context.getContentResolver(), stickersFiles -> {

            for (StickerPack pack : packs) {
                try {

                    for (StickerFilePair stickerFile : stickersFiles) {
                        try {
                            //só para verificar se é uma figurinha válida
                            Long.parseLong(stickerFile.fileName.toUpperCase().replace(".WEBP", ""));

                            if(stickerFile.fileName.contains(" ")){
                                System.out.println(TAG+".loadStickerPack DESCARTANDO  fileName : " + stickerFile.fileName );
                                continue;
                            }

                            List<Uri> externalStickersUris = StickerStorage.getStickerUris(context, pack.getIdentifier());

                            if(null==stickerFile.filePath) {

                                try {

                                    StickerValidator.validateSticker(context, stickerFile.uri);
                                    Sticker sticker = new Sticker(stickerFile.fileName, stickerFile.filePath, true, pack.getIdentifier(), stickerFile.uri);
                                    if (containsUri(externalStickersUris, sticker.getUri())) {
                                        pack.getStickers().add(sticker);
                                    }

                                } catch (Throwable error2) {
                                    System.out.println(TAG + ".loadStickerPack EVITANDO ADICIONAR STICKER : " + stickerFile.uri+ " ; "+error2.getMessage());
                                }

                            }else {

                                Sticker sticker = new Sticker(stickerFile.fileName, stickerFile.filePath, true, pack.getIdentifier());
                                if (containsUri(externalStickersUris, Uri.parse(sticker.getFilePath()))) {
                                    pack.getStickers().add(sticker);
                                }

                            }

                        } catch (RuntimeException error) {
                            System.out.println(TAG + ".loadStickerPack STICKER INVALIDO : " + stickerFile.fileName + " ; erro : " + error.getMessage());
                        }
                    }

                } catch (Throwable e) {
                    System.out.println(TAG+".loadStickerPack AINDA NAO TEM PERMISSAO DE LEITURA "+e.getMessage());
                    e.printStackTrace();
                }

                //Cuppy adicionais
                pack.getStickers().add(new Sticker("04_Cuppy_sad.webp"));
                pack.getStickers().add(new Sticker("05_Cuppy_cry.webp"));
                pack.getStickers().add(new Sticker("06_Cuppy_love.webp"));
            }

            // Runs after every stored pack is filled, so the legacy pack is prepended to a
            // complete list.
            loadStickerPack(context, stickerPack -> {

                if(null!=stickerPack && stickerPack.getStickers().size()>3){
                    packs.add(0, stickerPack);
                    StickerStorage.savePack(context, "1", Persistence.getFirstMetaInfo(context));
                }

                // Called whether or not the legacy pack was added.
                callback.onStickerPacksLoaded(packs);
            });
        });
    }

    /**
     * One-time move of loose sticker files into pack "1"; returns null once the transfer flag is
     * set.
     */
    public static StickerPack loadStickerPackSync(Context context) {


        if(StickerStorage.isOldPackTransferred(context))
            return null;

        StickerPack packTemp = createStickerPack("1", Persistence.getFirstMetaInfo(context), context);

        packTemp.setStickers(new ArrayList<>());
        // URIs from all packs, so membership here means stored in any pack rather than in one
        // particular pack.
        List<Uri> externalStickersUris = StickerStorage.getAllStickerUris(context);
        ImageSaver imageSaverTemp = new ImageSaver();

        try {

            List<StickerFilePair> externalStickers = imageSaverTemp.getStickerFiles(context.getContentResolver());

            for (StickerFilePair stickerFile : externalStickers) {
                try {
                    //só para verificar se é uma figurinha válida
                    Long.parseLong(stickerFile.fileName.toUpperCase().replace(".WEBP", ""));

                    if(stickerFile.fileName.contains(" ")){
                        System.out.println(TAG+".loadStickerPack DESCARTANDO  fileName : " + stickerFile.fileName );
                        continue;
                    }

                    if(null==stickerFile.filePath) {

                        try {

                            StickerValidator.validateSticker(context, stickerFile.uri);
                            Sticker sticker = new Sticker(stickerFile.fileName, stickerFile.filePath, true, packTemp.getIdentifier(), stickerFile.uri);
                            // A content-URI file is added only when no pack holds it yet, and it
                            // is recorded in pack "1" so later scans find it there.
                            if (!containsUri(externalStickersUris, sticker.getUri())) {
                                packTemp.getStickers().add(sticker);
                                StickerStorage.addStickerToPack(context, "1", sticker.getUri());
                            }

                        } catch (Throwable error2) {
                            System.out.println(TAG + ".loadStickerPack EVITANDO ADICIONAR STICKER : " + stickerFile.uri+ " ; "+error2.getMessage());
                        }

                    }else {

                        Sticker sticker = new Sticker(stickerFile.fileName, stickerFile.filePath, true, "1");
                        File file = new File(sticker.getFilePath());
                        // Converts the path through the package's ".fileProvider" authority; a
                        // path outside its configured roots throws IllegalArgumentException,
                        // caught and logged as an invalid sticker.
                        Uri contentUri = FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".fileProvider", file);

                        // Path-based files are kept only when some pack already stores their URI.
                        if(containsUri(externalStickersUris, contentUri)){
                            packTemp.getStickers().add(sticker);
                            StickerStorage.addStickerToPack(context, "1", contentUri);
                        }

                    }

                } catch (RuntimeException error) {
                    System.out.println(TAG + ".loadStickerPack STICKER INVALIDO : " + stickerFile.fileName + " ; erro : " + error.getMessage());
                }
            }

        } catch (Throwable e) {
            System.out.println(TAG+".loadStickerPack AINDA NAO TEM PERMISSAO DE LEITURA "+e.getMessage());
            e.printStackTrace();
        }

        //Cuppy adicionais
        packTemp.getStickers().add(new Sticker("04_Cuppy_sad.webp"));
        packTemp.getStickers().add(new Sticker("05_Cuppy_cry.webp"));
        packTemp.getStickers().add(new Sticker("06_Cuppy_love.webp"));

        // Set even when the scan threw, so this method builds the pack at most once per flag
        // lifetime.
        StickerStorage.setOldPackTransferred(context, true);

        return packTemp;
    }

    /**
     * Asynchronous counterpart of loadStickerPackSync: the callback receives null when the
     * transfer is already done, otherwise the built pack.
     */
    public static void loadStickerPack(Context context, StickerPackCallback callback) {

        if(StickerStorage.isOldPackTransferred(context)){

            callback.onStickerPackLoaded(null);
            return;
        }

        StickerPack packTemp = createStickerPack("1", Persistence.getFirstMetaInfo(context), context);

        packTemp.setStickers(new ArrayList<>());
        // Read before scanning starts, so stickers recorded in pack "1" during this scan do not
        // change later membership checks in the same pass.
        List<Uri> externalStickersUris = StickerStorage.getAllStickerUris(context);
        ImageSaver imageSaverTemp = new ImageSaver();

        try {

            // If loadStickerFiles itself throws, the error is logged below and the callback is
            // never called.
            imageSaverTemp.loadStickerFiles(context.getContentResolver(), externalStickers -> {

                for (StickerFilePair stickerFile : externalStickers) {
                    try {
                        //só para verificar se é uma figurinha válida
                        Long.parseLong(stickerFile.fileName.toUpperCase().replace(".WEBP", ""));

                        if(stickerFile.fileName.contains(" ")){
                            System.out.println(TAG+".loadStickerPack DESCARTANDO  fileName : " + stickerFile.fileName );
                            continue;
                        }

                        if(null==stickerFile.filePath) {

                            try {

                                StickerValidator.validateSticker(context, stickerFile.uri);
                                Sticker sticker = new Sticker(stickerFile.fileName, stickerFile.filePath, true, packTemp.getIdentifier(), stickerFile.uri);
                                if (!containsUri(externalStickersUris, sticker.getUri())) {
                                    packTemp.getStickers().add(sticker);
                                    StickerStorage.addStickerToPack(context, "1", sticker.getUri());
                                }

                            } catch (Throwable error2) {
                                System.out.println(TAG + ".loadStickerPack EVITANDO ADICIONAR STICKER : " + stickerFile.uri+ " ; "+error2.getMessage());
                            }

                        }else {

                            Sticker sticker = new Sticker(stickerFile.fileName, stickerFile.filePath, true, "1");
                            File file = new File(sticker.getFilePath());
                            Uri contentUri = FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".fileProvider", file);

                            if (containsUri(externalStickersUris, contentUri)) {
                                packTemp.getStickers().add(sticker);
                                StickerStorage.addStickerToPack(context, "1", contentUri);
                            }

                        }

                    } catch (RuntimeException error) {
                        System.out.println(TAG + ".loadStickerPack STICKER INVALIDO : " + stickerFile.fileName + " ; erro : " + error.getMessage());
                    }
                }

                //Cuppy adicionais
                packTemp.getStickers().add(new Sticker("04_Cuppy_sad.webp"));
                packTemp.getStickers().add(new Sticker("05_Cuppy_cry.webp"));
                packTemp.getStickers().add(new Sticker("06_Cuppy_love.webp"));

                // The flag is set only once the file list arrives, just before the pack is handed
                // over.
                StickerStorage.setOldPackTransferred(context, true);

                callback.onStickerPackLoaded(packTemp);

            });


        } catch (Throwable e) {
            System.out.println(TAG+".loadStickerPack AINDA NAO TEM PERMISSAO DE LEITURA "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Receives the full list, with the legacy pack first when one was built.
     */
    public interface StickerPacksCallback {
        void onStickerPacksLoaded(List<StickerPack> stickerPacks);
    }

    /**
     * Receives one pack, or null from loadStickerPack after the transfer.
     */
    public interface StickerPackCallback {
        void onStickerPackLoaded(StickerPack stickerPack);
    }
}
