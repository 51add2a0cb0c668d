/*
 * Queries the app's sticker content provider through content uris, as the messaging app would,
 * after storing packs and stickers through StickerStorage and Host. The uri helper builds each
 * path under the provider's authority, and Host.count reads how many rows the query returns.
 */
package com.dalneren.photo.sticker.creator.wastickerapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.StickerStorage;

@RunWith(RobolectricTestRunner.class)
public class StickerContentProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Before
    public void setUp() {
        Host.registerMediaStore();
    }

    private static Uri uri(String... path) {
        Uri.Builder builder = new Uri.Builder().scheme("content").authority(StickerContentProvider.AUTHORITY);
        for (String segment : path) builder.appendPath(segment);
        return builder.build();
    }

    /** A pack lists only the stickers the messaging app takes: 512x512 and at most 100 KB, besides the three bundled ones. */
    @Test
    public void packListsOnlyStickersTheMessagingAppTakes() throws Exception {
        StickerStorage.savePack(app, "2", "Cats");
        Host.sticker(512, "2");
        Host.sticker(256, "2");
        Bitmap noise = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        // Seeded noise writes the same pixels on every run; random colours barely compress, so
        // this 512x512 lossless WebP is far above 100 KB and, like the 256 px sticker, is expected
        // to be left out.
        Random random = new Random(1);
        for (int y = 0; y < 512; y++) {
            for (int x = 0; x < 512; x++) noise.setPixel(x, y, random.nextInt());
        }
        Host.sticker(noise, "2");

        // One accepted sticker plus the three bundled ones gives four rows; the metadata query has
        // one row for the single saved pack.
        assertEquals(4, Host.count(uri("stickers", "2")));
        assertEquals(1, Host.count(uri("metadata")));
    }

    /** An unknown pack has no rows and no files; an unknown path is refused. */
    @Test
    public void unknownPackAndUri() {
        StickerStorage.savePack(app, "2", "Cats");
        assertEquals(0, Host.count(uri("metadata", "9")));
        assertEquals(0, Host.count(uri("stickers", "9")));
        // The file name is the first one Host.sticker would hand out, but pack 9 does not exist,
        // so the asset cannot be opened.
        assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(uri("stickers_asset", "9", "20240101120000000.webp")));
        // A path the provider does not match is refused with an exception, not answered with an
        // empty result.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(uri("packs"), null, null, null, null));
    }
}
