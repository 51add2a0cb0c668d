/*
 * Tests ShortcutTemplateActivity as a pass-through screen. On setup it starts the drafts list,
 * StickerTemplateActivityFolder. It forwards a picked draft's "stickerUri" to EditionActivity and
 * finishes when the list is cancelled. Back sends the user to MainActivity in a cleared task. The
 * shadow records each started intent, and receiveResult delivers a result for a recorded intent as
 * if that activity had returned.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dalneren.photo.sticker.creator.wastickerapps.gallery.StickerTemplateActivityFolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShortcutTemplateActivityTest {

    /** The shortcut opens the drafts list; the draft picked there opens in the editor, and the list opens again after. */
    @Test
    public void draftsListOpensAndPickedDraftReachesEditor() {
        ActivityController<ShortcutTemplateActivity> controller = Robolectric.buildActivity(ShortcutTemplateActivity.class).setup();
        ShadowActivity shadow = shadowOf(controller.get());
        Intent list = shadow.getNextStartedActivity();
        assertEquals(StickerTemplateActivityFolder.class.getName(), list.getComponent().getClassName());

        Uri draft = Uri.parse("content://media/external/file/7");
        // The result is delivered against the recorded list intent, so the activity treats it as
        // the answer to its own request.
        shadow.receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("stickerUri", draft));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(EditionActivity.class.getName(), editor.getComponent().getClassName());
        // The editor gets the very Uri that came back from the list, under the same "stickerUri"
        // key.
        assertEquals(draft, editor.getParcelableExtra("stickerUri"));

        controller.pause().resume();
        // The first resume after handing off to the editor starts nothing.
        assertEquals(null, shadow.getNextStartedActivity());
        controller.pause().resume();
        // The next resume starts the drafts list again, so exactly one resume is skipped after the
        // editor opens.
        assertEquals(StickerTemplateActivityFolder.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelledListFinishesAndBackGoesHome() {
        ShortcutTemplateActivity activity = Robolectric.buildActivity(ShortcutTemplateActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // A cancelled result with no data intent is enough to make the screen finish.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());

        ShortcutTemplateActivity again = Robolectric.buildActivity(ShortcutTemplateActivity.class).setup().get();
        again.onBackPressed();
        Intent home = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The flags must equal these two exactly, so no other flag is set on the home intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }
}
