/*
 * Robolectric tests of the app's image picker, run against a media store seeded before each test
 * with three 40 x 30 PNGs: one in DCIM/Camera and two in Pictures/Holiday. The gallery activity
 * lists one row per folder. Clicking a row's thumbnail starts the folder activity with the folder
 * name as its title. A chosen image's file uri comes back as the folder activity's result, and the
 * gallery then returns it as its own result. The tests start each activity themselves from the
 * intent Robolectric records, and hand results back through receiveResult, because Robolectric
 * does neither by itself.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalneren.photo.sticker.creator.wastickerapps.Host;
import com.dalneren.photo.sticker.creator.wastickerapps.R;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GlideActivityGalleryTest {

    /**
     * File uris of the two Holiday images, filled by deviceImages. The first test checks that the
     * pick is one of them rather than a given one, since it does not assert the order of the
     * folder's images.
     */
    private final Set<Uri> holidayImages = new HashSet<>();

    /** An image in the device's media store, in the folder relativePath. */
    private static File image(String relativePath, String name) throws Exception {
        Host.putImage(relativePath, name, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // The path is joined by plain string concatenation, so relativePath must end with a slash:
        // "Pictures/Holiday/" + "two.png" gives Pictures/Holiday/two.png.
        return new File(Environment.getExternalStorageDirectory(), relativePath + name);
    }

    @Before
    public void deviceImages() throws Exception {
        Host.registerMediaStore();
        // The Camera image is not kept in holidayImages. It only makes a second folder, so a pick
        // from the wrong folder would fail the membership check.
        image("DCIM/Camera/", "one.png");
        holidayImages.add(Uri.fromFile(image("Pictures/Holiday/", "two.png")));
        holidayImages.add(Uri.fromFile(image("Pictures/Holiday/", "three.png")));
    }

    /** Folders with a cover, then a folder's images; the chosen image's file uri goes back to the caller. */
    @Test
    public void chosenImageReturnsItsFileUri() {
        // The "title" extra becomes the gallery's title, as the next assertion checks.
        GlideActivityGallery gallery = Robolectric.buildActivity(GlideActivityGallery.class,
                new Intent().putExtra("title", "Pick")).setup().get();
        assertEquals("Pick", gallery.getTitle().toString());
        RecyclerView folders = gallery.findViewById(R.id.recyclerView);
        // One row per folder that holds images. The rows' order is not asserted, so the loop finds
        // the Holiday row by its name.
        assertEquals(2, folders.getChildCount());
        Set<String> names = new HashSet<>();
        int holiday = 0;
        for (int i = 0; i < 2; i++) {
            String name = ((TextView) folders.getChildAt(i).findViewById(R.id.folder_name)).getText().toString();
            names.add(name);
            if (name.equals("Holiday")) holiday = i;
            // Every folder row must show a cover drawable in its thumbnail.
            assertNotNull(((ImageView) folders.getChildAt(i).findViewById(R.id.thumb)).getDrawable());
        }
        assertEquals(Set.of("Camera", "Holiday"), names);

        folders.getChildAt(holiday).findViewById(R.id.thumb).performClick();
        ShadowActivity shadow = shadowOf(gallery);
        // Robolectric records started activities instead of launching them, so the folder activity
        // is built by hand from this intent.
        Intent open = shadow.getNextStartedActivity();
        assertEquals(GlideActivityFolder.class.getName(), open.getComponent().getClassName());
        assertEquals("Holiday", open.getStringExtra("title"));

        GlideActivityFolder folder = Robolectric.buildActivity(GlideActivityFolder.class, open).setup().get();
        RecyclerView images = folder.findViewById(R.id.recyclerView);
        // Only the two Holiday images are listed, not the Camera one.
        assertEquals(2, images.getChildCount());
        images.getChildAt(1).findViewById(R.id.thumb).performClick();
        Uri picked = shadowOf(folder).getResultIntent().getData();
        assertTrue(holidayImages.contains(picked));
        assertEquals(Activity.RESULT_OK, shadowOf(folder).getResultCode());
        assertTrue(folder.isFinishing());

        // The folder's result code and intent are delivered by hand. The gallery must then pass
        // the same uri and RESULT_OK on and finish.
        shadow.receiveResult(open, shadowOf(folder).getResultCode(), shadowOf(folder).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(picked, shadow.getResultIntent().getData());
        assertTrue(gallery.isFinishing());
    }

    /** Back in a folder returns to the folder list; back there cancels the pick. */
    @Test
    public void backReturnsToFoldersThenCancels() {
        GlideActivityGallery gallery = Robolectric.buildActivity(GlideActivityGallery.class).setup().get();
        ((RecyclerView) gallery.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.thumb).performClick();
        Intent open = shadowOf(gallery).getNextStartedActivity();
        GlideActivityFolder folder = Robolectric.buildActivity(GlideActivityFolder.class, open).setup().get();
        folder.onBackPressed();
        // A result from pressing back in the folder must leave the gallery open, unlike the
        // RESULT_OK result in the first test.
        shadowOf(gallery).receiveResult(open, shadowOf(folder).getResultCode(), shadowOf(folder).getResultIntent());
        assertFalse(gallery.isFinishing());

        // With no folder open, back finishes the gallery with RESULT_CANCELED.
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).getResultCode());
    }
}
