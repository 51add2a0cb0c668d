/*
 * Drives the main screen under Robolectric through its side drawer. Each test builds the activity
 * with start, opens the drawer with the menu button, finds a row by its visible text and clicks
 * it. It then checks the dialog, started intent, stored setting or toolbar menu that results. The
 * author-name tests follow the value from the drawer's sheet into storage and on to the publisher
 * column the content provider returns for a newly saved pack. Premium state is set before start,
 * because rows and the toolbar item are checked as the screen is built.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalneren.photo.sticker.creator.wastickerapps.Host;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.StickerContentProvider;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.core.Persistence;
import app.core.StickerStorage;

/** The main screen's drawer (opened by its menu button) and its toolbar's remove-ads item. */
@RunWith(RobolectricTestRunner.class)
public class MainDrawerTest {

    /**
     * Set by start; a second start replaces it with a fresh activity, which is how a test checks
     * what survives a new launch.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Runs before each test, so the media store is registered before start builds any
        // activity.
        Host.registerMediaStore();
    }

    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer is touched only after the sticker list's adapter is set; Host.await is handed
        // that condition so later lookups do not race the screen's loading.
        Host.await(() -> ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter() != null);
    }

    /** The toolbar's menu as the OS builds and prepares it. */
    private Menu toolbarMenu() {
        // The popup's menu serves only as an empty Menu to fill; the menu button is just its
        // anchor view.
        Menu menu = new PopupMenu(main, main.findViewById(R.id.menuButton)).getMenu();
        main.onCreateOptionsMenu(menu);
        // Prepare runs after create, as on a device, so an item shown or hidden while preparing
        // ends in the state the tests assert.
        main.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** The drawer's rows as the user sees them (hidden items are not listed). */
    private List<View> drawerRows(String title) {
        NavigationView nav = main.findViewById(R.id.navigationView);
        // Rows are looked up only after a pre-draw pass is dispatched, so row views built during
        // that pass are included.
        nav.getViewTreeObserver().dispatchOnPreDraw();
        ArrayList<View> rows = new ArrayList<>();
        // Matching is on displayed text, so a hidden item, having no row, gives an empty list; the
        // personalized-ads and premium checks rely on that.
        nav.findViewsWithText(rows, title, View.FIND_VIEWS_WITH_TEXT);
        return rows;
    }

    /** Opens the drawer with the menu button and taps the row with this title; the drawer closes. */
    private void tapDrawer(int title) {
        main.findViewById(R.id.menuButton).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.navigationView).getVisibility());
        List<View> rows = drawerRows(main.getString(title));
        // Exactly one row must match, so a title that is missing or shown twice fails here before
        // any click.
        assertEquals(1, rows.size());
        rows.get(0).performClick();
        // Each tap must close the drawer again, which lets one test call tapDrawer several times
        // in a row.
        assertEquals(View.GONE, main.findViewById(R.id.navigationView).getVisibility());
    }

    @Test
    public void authorNameIsSavedAndNewPacksCarryItAsPublisher() {
        start();
        tapDrawer(R.string.author_name);
        Dialog sheet = ShadowDialog.getLatestDialog();
        TextView name = sheet.findViewById(R.id.edit_text);
        assertEquals("Sticker Maker", name.getText().toString());
        // Padding on both sides checks trimming: "  Ana  " is stored and later published as "Ana".
        name.setText("  Ana  ");
        sheet.findViewById(R.id.btnCreate).performClick();
        assertFalse(sheet.isShowing());

        // A pack saved after the change takes its publisher from the stored name, read back
        // through the provider's metadata URI for id 2.
        StickerStorage.savePack(main, "2", "Cats");
        Cursor packs = main.getContentResolver().query(
                Uri.parse("content://" + StickerContentProvider.AUTHORITY + "/metadata/2"), null, null, null, null);
        assertTrue(packs.moveToFirst());
        assertEquals("Ana", packs.getString(packs.getColumnIndexOrThrow("sticker_pack_publisher")));
        packs.close();

        // A new start of the screen offers the stored name.
        start();
        // The new activity has no memory of the earlier sheet, so the name it offers comes from
        // storage.
        tapDrawer(R.string.author_name);
        assertEquals("Ana", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edit_text)).getText().toString());
    }

    @Test
    public void blankAuthorNameIsRefusedUntilANameIsGiven() {
        start();
        tapDrawer(R.string.author_name);
        Dialog sheet = ShadowDialog.getLatestDialog();
        TextView name = sheet.findViewById(R.id.edit_text);
        View layout = sheet.findViewById(R.id.etPackName);
        String refusal = main.getString(R.string.please_enter_a_name_of_creator);
        ArrayList<View> errors = new ArrayList<>();

        // Whitespace alone counts as blank: the sheet stays open, the refusal shows under the
        // field and the stored name keeps its default.
        name.setText("   ");
        sheet.findViewById(R.id.btnCreate).performClick();
        assertTrue(sheet.isShowing());
        // The error view is found once and reused, so the later GONE check is on the same view.
        layout.findViewsWithText(errors, refusal, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(View.VISIBLE, errors.get(0).getVisibility());
        // Persistence.getSecondMetaInfo holds the author name; the refusal leaves it at the
        // default.
        assertEquals("Sticker Maker", Persistence.getSecondMetaInfo(main));

        name.setText("Bo");
        sheet.findViewById(R.id.btnCreate).performClick();
        assertFalse(sheet.isShowing());
        assertEquals(View.GONE, errors.get(0).getVisibility());
        assertEquals("Bo", Persistence.getSecondMetaInfo(main));
    }

    @Test
    public void supportRowMailsAndRateTermsPrivacyRowsAreOffered() {
        start();
        tapDrawer(R.string.customer_support);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The support row starts a SENDTO intent whose data is mailto: followed by the
        // support_email string.
        assertEquals("mailto:" + main.getString(R.string.support_email), mail.getDataString());

        // The rate, terms and privacy rows are only checked to appear once and close the drawer,
        // not for what they open.
        tapDrawer(R.string.nav_rate_us);
        tapDrawer(R.string.nav_terms);
        tapDrawer(R.string.nav_privacy_policy);
        tapDrawer(R.string.nav_remove_ads); // offered to a free user, as the toolbar's item
        assertTrue(toolbarMenu().findItem(R.id.itemRemoveAds).isVisible());
        // No ad network asks for consent, so the personalized-ads entry is not offered.
        assertTrue(drawerRows(main.getString(R.string.nav_personalized_ads)).isEmpty());
    }

    @Test
    public void premiumUserGetsVipSupportAndNoRemoveAdsEntries() {
        Host.setPremium();
        start();
        assertTrue(drawerRows(main.getString(R.string.nav_remove_ads)).isEmpty());
        assertFalse(toolbarMenu().findItem(R.id.itemRemoveAds).isVisible());

        // Premium users have a vip support row, which also starts a SENDTO intent.
        tapDrawer(R.string.vip_customer_support);
        assertEquals(Intent.ACTION_SENDTO, shadowOf(main).getNextStartedActivity().getAction());
    }
}
