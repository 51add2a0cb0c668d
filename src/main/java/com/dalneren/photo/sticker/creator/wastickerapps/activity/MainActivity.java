/*
 * Main screen of a sticker maker. It loads sticker packs through StickerLoader on every resume,
 * shows them in a list that the search field filters by name, and swaps in an empty-state card
 * when there are none. Creating a sticker goes through bottom sheets (camera, gallery, text,
 * shapes or emoji, drawing), and each choice ends by starting EditionActivity with an action extra
 * that picks the mode. The camera path first passes through a PermissionRequest whose granted
 * callback launches capture with a FileProvider URI. Drawer items go to PremiumHelperFacade, the
 * author-name sheet, or the drafts screen, whose result reopens the editor. Listener lambdas reach
 * the private handlers through static forwarders that take the activity as an explicit receiver.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.emoji.text.EmojiCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import permissions.PermissionRequest;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalneren.photo.sticker.creator.wastickerapps.MyApp;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.StickerLoader;
import com.dalneren.photo.sticker.creator.wastickerapps.gallery.StickerTemplateActivityFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.drawing.ShapeLayer;

import app.core.EmojiCatalog;
import app.core.EmojiItem;
import app.core.Persistence;
import app.core.PremiumHelperFacade;

import app.models.EmojiAdapter;
import adapters.StickerPackAdapter;

import model.StickerPack;

/**
 * Only the pack list, the permission request and some views are kept as fields; each bottom sheet
 * and its dialog is created fresh every time it opens.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Drawer opened by the menu button and closed after any navigation item is handled.
     */
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;

    private RecyclerView recyclerView;
    private StickerPackAdapter adapter;
    /**
     * Full, unfiltered list from the last load; it is cleared and refilled in place rather than
     * replaced, and the search filter scans it without ever shrinking it.
     */
    private List<StickerPack> stickerPacks = new ArrayList<>();
    /**
     * Search field; each edit re-filters the list, and it is hidden together with the list and fab
     * while no packs exist.
     */
    private EditText editText;
    /**
     * Empty-state card, visible only while stickerPacks is empty.
     */
    private CardView cardView;
    private FloatingActionButton fab;
    private Button actionButton;

    /**
     * Reassigned by createCameraIntent each time the camera is opened; the capture app receives it
     * as EXTRA_OUTPUT.
     */
    private Uri photoUri;

    /**
     * Built once in onCreate and reused for every Take photo tap and for the rationale dialog.
     */
    private PermissionRequest permissionDialog;

    /**
     * Launchers are registered as field initializers because the Activity Result API requires
     * registration before the activity reaches STARTED; registering later would throw. This one
     * receives the drafts screen result.
     */
    private final ActivityResultLauncher<Intent> draftLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> onStickerTemplateResult(result)
            );

    /**
     * Receives the picked image from either the photo picker or the ACTION_PICK fallback.
     */
    public final ActivityResultLauncher<Intent> galleryLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    this::onGalleryResult);

    /**
     * Receives only the capture result code; the image goes to the EXTRA_OUTPUT URI.
     */
    public final ActivityResultLauncher<Intent> cameraLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    this::onCameraResult);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.navigationView);
        recyclerView = findViewById(R.id.recyclerView);
        editText = findViewById(R.id.editText);
        cardView = findViewById(R.id.cardView);
        fab = findViewById(R.id.fab);
        actionButton = findViewById(R.id.actionButton);

        // Packs are listed vertically; the emoji grids in the visuals sheet use their own
        // GridLayoutManager.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Listeners go through static forwarders that take the activity as receiver and call its
        // private handler.
        findViewById(R.id.menuButton).setOnClickListener(v -> onMenuButtonClick(this, v));
        fab.setOnClickListener(v -> onAddStickerButtonClick(this, v));
        actionButton.setOnClickListener(v -> onCreateStickerButtonClick(this, v));
        navigationView.setNavigationItemSelectedListener(item -> onDrawerItemSelected(this, item));

        // Only afterTextChanged does work, so the filter runs once per edit with the complete
        // text.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Passes the whole current text; for example typing "Cat" matches a pack named "my
                // cats" because both sides are lowercased before comparing.
                filterStickerPacksFor(MainActivity.this, s.toString());
            }
        });

        // Camera: granted opens it; a denial explains why it is needed; "never ask again" offers the
        // app settings.
        permissionDialog = new PermissionRequest(this, new String[]{Manifest.permission.CAMERA})
                .onGranted(request -> onCameraPermissionGranted(this, request))
                .onResult((request, result) -> onCameraPermissionResult(request, result))
                .onDenied((request, denied) -> onCameraPermissionDenied(this, request, denied))
                .onPermanentlyDenied((request, result, neverAskAgain) -> onCameraPermissionPermanentlyDenied(request, result, neverAskAgain));

        // The visuals sheet's emoji tab lists the catalog, filled once emoji support is ready.
        MyApp.getEmojiSupport(this).registerInitCallback(new EmojiCompat.InitCallback() {
            @Override
            public void onInitialized() {
                // If the emoji tab is opened before this runs and the catalog has no groups yet,
                // buildEmojiTabs returns early and the emoji pane stays blank.
                EmojiCatalog.initialize();
            }
        });

        // SaveDoneActivity comes back here with open_editor to start a new sticker.
        if (getIntent().getBooleanExtra("open_editor", false)) {
            // The create sheet opens at once; the pack list still loads behind it in onResume.
            showCreateStickerSheet();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The source tag separates this toolbar entry from the drawer's NavigationDrawerMenu call.
        if (item.getItemId() == R.id.itemRemoveAds) {
            PremiumHelperFacade.openRemoveAds(this, "MainToolbar");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rerun after invalidateOptionsMenu in onResume, so the toolbar item follows premium status
     * each time the screen returns.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Oculta/mostra o item dependendo da compra
        menu.findItem(R.id.itemRemoveAds).setVisible(!PremiumHelperFacade.isPremium());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Atualiza o menu de navegação conforme o status vip
        if (navigationView != null) {
            // Runs on every resume so a purchase made elsewhere shows up when the user comes back.
            Menu menu = navigationView.getMenu();
            MenuItem removeAdsMenu = menu.findItem(R.id.nav_remove_ads);
            MenuItem customerSupportMenu = menu.findItem(R.id.nav_customer_support);
            MenuItem personalizedAdsMenu = menu.findItem(R.id.nav_personalized_ads);

            // Mostrar o item apenas se o usuário não for premium
            removeAdsMenu.setVisible(!PremiumHelperFacade.isPremium());
            // Set on each resume, so the title also switches back to the regular string if premium
            // status goes away.
            customerSupportMenu.setTitle(PremiumHelperFacade.isPremium() ? R.string.vip_customer_support : R.string.customer_support);
            // This item depends on whether personalized ads are available, not on premium status.
            personalizedAdsMenu.setVisible(PremiumHelperFacade.isPersonalizedAdsAvailable());
        }

        // Atualiza o menu de opções para refletir o status premium
        invalidateOptionsMenu();

        // Carrega os pacotes de stickers
        loadStickerPacks();
    }

    /**
     * A string "sticker" extra is checked before a Uri "stickerUri" extra, and the value found is
     * passed to EditionActivity under the same key; a non-OK result, missing data or neither extra
     * opens nothing.
     */
    private void onStickerTemplateResult(ActivityResult result) {
        // Breadcrumb attached to crash reports; the println calls only reach logcat.
        FirebaseCrashlytics.getInstance().log("function stickerTemplateForResult");
        System.out.println("MainActivity.onActivityResult resultCode : " + result.getResultCode() +
                " ; it : " + result.getData());

        if (result.getResultCode() == Activity.RESULT_OK
                && result.getData() != null
                && result.getData().hasExtra("sticker")) {

            System.out.println(
                    "MainActivity.onActivityResult CARREGAR STICKER file : " +
                            result.getData().getStringExtra("sticker")
            );

            Intent intent = new Intent(this, EditionActivity.class);
            intent.putExtra("sticker", result.getData().getStringExtra("sticker"));
            startActivity(intent);

        } else if (result.getResultCode() == Activity.RESULT_OK
                && result.getData() != null
                && result.getData().hasExtra("stickerUri")) {

            System.out.println(
                    "MainActivity.onActivityResult CARREGAR STICKER file : " +
                            result.getData().getParcelableExtra("stickerUri")
            );

            Intent intent = new Intent(this, EditionActivity.class);
            // The cast selects the Uri overload of putExtra for the generic getParcelableExtra
            // result.
            intent.putExtra("stickerUri", (Uri) result.getData().getParcelableExtra("stickerUri"));
            startActivity(intent);
        }
    }

    private void loadStickerPacks() {
        // Results arrive through onStickerPacksLoaded, which posts to the UI thread, so the loader
        // may call back from any thread.
        StickerLoader.fetchStickerPacks(this, this::onStickerPacksLoaded);
    }

    private void onStickerPacksLoaded(List<StickerPack> packs) {
        runOnUiThread(() -> showStickerPacks(packs));
    }

    private void showStickerPacks(List<StickerPack> packs) {
        // Refilling the same list keeps the object the new adapter gets and the one the filter
        // scans identical.
        stickerPacks.clear();
        stickerPacks.addAll(packs);

        // A fresh adapter is built for each load and starts with the full list; a tap passes the
        // pack id to openStickerPack.
        adapter = new StickerPackAdapter(this, stickerPacks, this::openStickerPack);
        recyclerView.setAdapter(adapter);

        // With an empty load this hides the list, search field and fab and shows the card.
        updateEmptyState();
        adapter.notifyDataSetChanged();
    }

    /**
     * Case-insensitive substring match on pack names; only the adapter's items change and
     * stickerPacks stays whole. Example: with packs "Dogs" and "Cats", the text "og" leaves just
     * "Dogs".
     */
    private void filterStickerPacks(String searchText) {
        List<StickerPack> filtered = new ArrayList<>();
        for (StickerPack p : stickerPacks) {
            if (p.getName().toLowerCase().contains(searchText.toLowerCase())) {
                filtered.add(p);
            }
        }

        // Text typed before the first load finishes has no effect, since no adapter exists yet.
        if (adapter != null) {
            adapter.setItems(filtered);
        }
    }

    private void updateEmptyState() {
        // The list, search field and fab always switch together, opposite to the card.
        if (stickerPacks.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
            cardView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            cardView.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
            fab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the pack id is sent; StickerPackActivity gets it under sticker_pack_id.
     */
    private void openStickerPack(String packId) {
        Intent intent = new Intent(this, StickerPackActivity.class);
        intent.putExtra("sticker_pack_id", packId);
        startActivity(intent);
    }

    /**
     * The fab path opens the create sheet without logging an analytics event.
     */
    private void onAddStickerClicked(View v) {
        showCreateStickerSheet();
    }

    /**
     * A canceled picker or a result without data opens nothing; otherwise the image URI becomes
     * the editor intent's data, tagged with the GALLERY action.
     */
    private void onGalleryResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            Uri imageUri = result.getData().getData();
            Intent intent = new Intent(this, EditionActivity.class);
            intent.putExtra(EditionActivity.CREATE_STICKER_ACTION_KEY, EditionActivity.ActionType.GALLERY);
            intent.setData(imageUri);
            startActivity(intent);
        }
    }

    private void onCameraResult(ActivityResult result) {
        // Canceling capture opens nothing; on success nothing is read from the result data and the
        // editor starts with only the CAMERA action.
        if (result.getResultCode() != Activity.RESULT_OK) return;
        PremiumHelperFacade.logAnalyticsEvent("photo_captured");
        Intent intent = new Intent(this, EditionActivity.class);
        intent.putExtra(EditionActivity.CREATE_STICKER_ACTION_KEY, EditionActivity.ActionType.CAMERA);
        startActivity(intent);
    }

    /**
     * Called only from the grant callback. The facade is told about the external launch first, and
     * any exception, such as no app handling image capture, is recorded in Crashlytics instead of
     * crashing.
     */
    private void openCamera(PermissionRequest permissionHelper) {
        try {
            PremiumHelperFacade.onExternalActivityLaunch();
            cameraLauncher.launch(createCameraIntent());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Each call creates a URI and stores it in photoUri; if it is null the intent goes out with no
     * EXTRA_OUTPUT and no grant flags.
     */
    private Intent createCameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoUri = createTempImageUri(this);
        if (photoUri != null) {
            // Read and write grants let the capture app write into the provider-backed file.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            intent.addFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            );
        }
        return intent;
    }

    /**
     * Returns a File named tempImage under the external cache dir and creates that parent dir; the
     * image file itself is written later by the capture app. A null cache dir makes the File a
     * bare relative name with no parent, so mkdirs is skipped.
     */
    private static File createTempImageFile(final Context context) {
        final File dir = new File(context.getExternalCacheDir(), "tempImage");
        if (dir.getParentFile() != null) dir.getParentFile().mkdirs();
        return dir;
    }

    public static Uri createTempImageUri(final Context context) {
        try {
            final File tempFile = createTempImageFile(context);
            return FileProvider.getUriForFile(
                    context.getApplicationContext(),
                    context.getPackageName() + ".fileProvider",
                    tempFile
            );
        } catch (Exception e) {
            return Uri.fromFile(createTempImageFile(context));
        }
    }

    private void showCameraPermissionRationale(PermissionRequest permissionHelper,
                                                List<String> deniedPermissions) {
        // Title, message and OK button come from string resources; the dialog is shown on the
        // shared permissionDialog, not on the request passed in.
        permissionDialog.showRationaleDialog(
                R.string.permission_needed,
                R.string.permission_description,
                R.string.ok);
    }

    private void openDrawer(View v) {
        // Opens from the start edge, the same edge handleNavigationItem closes.
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Dispatches on the item id; an id with no branch only closes the drawer. Returning true marks
     * the item as handled and shown as selected.
     */
    private boolean handleNavigationItem(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_add_author) {
            showAddAuthorSheet();

        } else if (id == R.id.nav_personalized_ads) {
            PremiumHelperFacade.showPersonalizedAdsSettings(this);

        } else if (id == R.id.nav_load_drafts) {
            // From Android 10 on the drafts screen opens directly; on older versions the stickers
            // directory is listed first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    Intent i = new Intent(this, StickerTemplateActivityFolder.class);
                    draftLauncher.launch(i);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else {
                // listFiles gives null when the directory is missing or unreadable, so the drafts
                // screen stays closed; an empty array still opens it.
                File[] files = StickerTemplateActivityFolder.getStickersDir().listFiles();

                System.out.println("MainActivity.onClick path : " +
                        StickerTemplateActivityFolder.getStickersDir() + " files : " + files);

                if (files != null) {
                    try {
                        Intent i = new Intent(this, StickerTemplateActivityFolder.class);

                        draftLauncher.launch(i);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }

        } else if (id == R.id.nav_customer_support) {
            PremiumHelperFacade.contactSupport(this);

        } else if (id == R.id.nav_rate_us) {
            PremiumHelperFacade.showRateDialog(getSupportFragmentManager());

        } else if (id == R.id.nav_remove_ads) {
            PremiumHelperFacade.openRemoveAds(this, "NavigationDrawerMenu");

        } else if (id == R.id.nav_terms) {
            PremiumHelperFacade.showTermsOfService(this);
        } else if (id == R.id.nav_privacy_policy) {
            PremiumHelperFacade.showPrivacyPolicy(this);

        }

        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Same sheet as the fab, but an analytics event is logged first.
     */
    private void onCreateStickerClicked(View v) {
        PremiumHelperFacade.logAnalyticsEvent("cf_create_sticker");
        showCreateStickerSheet();
    }

    private void onTakePhotoClicked(BottomSheetDialog dialog, View v) {
        // Only asks for permission; the camera opens later from the granted callback set in
        // onCreate, and the sheet closes right away.
        permissionDialog.request();
        dialog.dismiss();
    }

    /**
     * ACTION_PICK_IMAGES is tried first, and only ActivityNotFoundException switches to
     * ACTION_PICK over external images, whose failures go to Crashlytics. The sheet is dismissed
     * after either attempt.
     */
    private void openGalleryPicker(BottomSheetDialog dialog, View v) {
        PremiumHelperFacade.onExternalActivityLaunch();
        try {
            Intent gallery = new Intent(MediaStore.ACTION_PICK_IMAGES);
            gallery.setType("image/*");
            galleryLauncher.launch(gallery);
        } catch (ActivityNotFoundException e1) {
            try {
                Intent gallery = new Intent(Intent.ACTION_PICK);
                gallery.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                galleryLauncher.launch(gallery);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        dialog.dismiss();
    }

    /**
     * Starts the editor in TEXT mode, then closes the sheet.
     */
    private void openTextEditor(BottomSheetDialog dialog, View v) {
        Intent intent = new Intent(this, EditionActivity.class);
        intent.putExtra(EditionActivity.CREATE_STICKER_ACTION_KEY, EditionActivity.ActionType.TEXT);
        startActivity(intent);
        dialog.dismiss();
    }

    /**
     * One sheet holds two panes: shapes show first, and the emoji pane is built only when its
     * button is tapped.
     */
    private void showVisualsSheet(Activity activity) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        View sheetView = activity.getLayoutInflater().inflate(R.layout.bottom_sheet_visuals, null);
        dialog.setContentView(sheetView);

        Button btnShapes = sheetView.findViewById(R.id.btnShapes);
        Button btnEmojis = sheetView.findViewById(R.id.btnEmojis);
        TableLayout shapesView = sheetView.findViewById(R.id.shapesView);
        FrameLayout emojisView = sheetView.findViewById(R.id.emojisView);
        TabLayout emojiCategoryTabLayout = sheetView.findViewById(R.id.tabLayoutEmojis);

        // Only the shapes button starts selected, and no emoji content exists until the emoji
        // button is tapped.
        btnShapes.setSelected(true);

        // All six shape cards share this intent; each handler puts its own ShapeLayer under
        // VISUAL_SHAPE_KEY, and putting the same key again replaces the earlier value.
        Intent intent = new Intent(this, EditionActivity.class);
        intent.putExtra(EditionActivity.CREATE_STICKER_ACTION_KEY, EditionActivity.ActionType.VISUAL);
        intent.putExtra(EditionActivity.VISUAL_TYPE_KEY, EditionActivity.VisualKind.SHAPE);

        // Shapes
        sheetView.findViewById(R.id.cardCircle).setOnClickListener(vi -> {
            launchCircleShape(dialog, intent, vi);
        });
        sheetView.findViewById(R.id.cardRectangle).setOnClickListener(vi -> {
            launchRectangleShape(dialog, intent, vi);
        });
        sheetView.findViewById(R.id.cardTriangle).setOnClickListener(vi -> {
            launchTriangleShape(dialog, intent, vi);
        });
        sheetView.findViewById(R.id.cardStar).setOnClickListener(vi -> {
            launchStarShape(dialog, intent, vi);
        });
        sheetView.findViewById(R.id.cardHeart).setOnClickListener(vi -> {
            launchHeartShape(dialog, intent, vi);
        });
        sheetView.findViewById(R.id.cardArrow).setOnClickListener(vi -> {
            launchArrowShape(dialog, intent, vi);
        });

        // Tab navigation
        btnShapes.setOnClickListener(vi -> {
            // Switching to shapes removes the emoji grid views, so the next emoji tap rebuilds
            // them from the catalog.
            btnShapes.setSelected(true);
            btnEmojis.setSelected(false);
            shapesView.setVisibility(View.VISIBLE);
            emojisView.setVisibility(View.GONE);
            emojisView.removeAllViews();
            emojiCategoryTabLayout.setVisibility(View.GONE);
        });

        // Every tap calls showEmojiTab, which rebuilds all tabs, so tapping the emoji button again
        // resets to the first group.
        btnEmojis.setOnClickListener(vi -> showEmojiTab(
                btnEmojis,
                btnShapes,
                shapesView,
                emojisView,
                emojiCategoryTabLayout,
                sheetView,
                dialog,
                vi
        ));

        dialog.show();
    }

    private void showEmojiTab(Button btnEmojis, Button btnShapes, TableLayout shapesView, FrameLayout emojisView, TabLayout emojiCategoryTabLayout, View sheetView, BottomSheetDialog dialog, View vi) {
        // Flips the selection and pane visibility opposite to the shapes handler, then builds the
        // tabs and first grid.
        btnEmojis.setSelected(true);
        btnShapes.setSelected(false);
        shapesView.setVisibility(View.GONE);
        emojisView.setVisibility(View.VISIBLE);
        emojiCategoryTabLayout.setVisibility(View.VISIBLE);
        buildEmojiTabs(sheetView, dialog);
    }

    // Shape type 5: triangle
    private void launchTriangleShape(BottomSheetDialog dialog, Intent intent, View vi) {
        // Each shape handler builds a new ShapeLayer with a fixed colour, closes the sheet,
        // attaches the layer through the Parcelable overload of putExtra, and starts the editor.
        ShapeLayer shape = new ShapeLayer(ShapeLayer.TRIANGLE_TYPE, null);
        shape.getStyle().setColor(Color.YELLOW);
        dialog.dismiss();
        intent.putExtra(EditionActivity.VISUAL_SHAPE_KEY, (Parcelable) shape);
        startActivity(intent);
    }

    // Shape type 3: star
    private void launchStarShape(BottomSheetDialog dialog, Intent intent, View vi) {
        // Same steps as the triangle, in magenta.
        ShapeLayer shape = new ShapeLayer(ShapeLayer.STAR_TYPE, null);
        shape.getStyle().setColor(Color.MAGENTA);
        dialog.dismiss();
        intent.putExtra(EditionActivity.VISUAL_SHAPE_KEY, (Parcelable) shape);
        startActivity(intent);
    }

    // Shape type 4: heart
    private void launchHeartShape(BottomSheetDialog dialog, Intent intent, View vi) {
        // Same steps as the triangle, in red.
        ShapeLayer shape = new ShapeLayer(ShapeLayer.HEART_TYPE, null);
        shape.getStyle().setColor(Color.RED);
        dialog.dismiss();
        intent.putExtra(EditionActivity.VISUAL_SHAPE_KEY, (Parcelable) shape);
        startActivity(intent);
    }

    // Shape type 6: arrow
    private void launchArrowShape(BottomSheetDialog dialog, Intent intent, View vi) {
        // Same steps as the triangle, in green.
        ShapeLayer shape = new ShapeLayer(ShapeLayer.ARROW_TYPE, null);
        shape.getStyle().setColor(Color.GREEN);
        dialog.dismiss();
        intent.putExtra(EditionActivity.VISUAL_SHAPE_KEY, (Parcelable) shape);
        startActivity(intent);
    }

    // Shape type 1: rectangle
    private void launchRectangleShape(BottomSheetDialog dialog, Intent intent, View vi) {
        // Same steps as the triangle, in cyan.
        ShapeLayer shape = new ShapeLayer(ShapeLayer.RECTANGLE_TYPE, null);
        shape.getStyle().setColor(Color.CYAN);
        dialog.dismiss();
        intent.putExtra(EditionActivity.VISUAL_SHAPE_KEY, (Parcelable) shape);
        startActivity(intent);
    }

    // Shape type 2: circle
    private void launchCircleShape(BottomSheetDialog dialog, Intent intent, View vi) {
        // Same steps as the triangle, in blue, using the ellipse type.
        ShapeLayer shape = new ShapeLayer(ShapeLayer.ELLIPSE_TYPE, null);
        shape.getStyle().setColor(Color.BLUE);
        dialog.dismiss();
        intent.putExtra(EditionActivity.VISUAL_SHAPE_KEY, (Parcelable) shape);
        startActivity(intent);
    }

    /**
     * Rebuilds from scratch each time: old tabs, tab listeners and grid views are removed first,
     * otherwise repeated calls would stack duplicate tabs and listeners on the same TabLayout.
     */
    private void buildEmojiTabs(View sheetView, BottomSheetDialog dialog) {
        List<List<EmojiItem>> groups = EmojiCatalog.getGroups();
        // An empty catalog leaves the pane as it is, which also keeps groups.get(0) below from
        // being reached.
        if (groups.isEmpty()) return;

        TabLayout emojiCategoryTabLayout = sheetView.findViewById(R.id.tabLayoutEmojis);
        FrameLayout emojisView = sheetView.findViewById(R.id.emojisView);
        emojiCategoryTabLayout.removeAllTabs();
        emojiCategoryTabLayout.clearOnTabSelectedListeners();
        emojisView.removeAllViews();

        // Cria tabs: uma por grupo
        for (int i = 0; i < groups.size(); i++) {
            // Each group needs at least one item, since its first emoji becomes the tab label.
            EmojiItem representative = groups.get(i).get(0);
            emojiCategoryTabLayout.addTab(
                    emojiCategoryTabLayout.newTab().setText(representative.emoji)
            );
        }

        // Conteúdo inicial
        emojisView.addView(buildEmojiGrid(groups.get(0), dialog));

        emojiCategoryTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab position equals the group index because tabs were added in group order.
                int index = tab.getPosition();
                List<EmojiItem> selectedGroup = groups.get(index);

                emojisView.removeAllViews();
                emojisView.addView(buildEmojiGrid(selectedGroup, dialog));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * One grid per group, eight columns wide; for example a group of 20 emojis fills three rows of
     * 8, 8 and 4. Tapping an emoji closes the sheet and opens the editor with the VISUAL action,
     * the EMOJI kind and that emoji.
     */
    private RecyclerView buildEmojiGrid(List<EmojiItem> group, BottomSheetDialog dialog) {
        RecyclerView grid = new RecyclerView(this);
        grid.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
        );
        // Tells RecyclerView that adapter changes won't change its own size.
        grid.setHasFixedSize(true);
        grid.setLayoutManager(new GridLayoutManager(this, 8));

        grid.setAdapter(new EmojiAdapter(
                group,
                emoji -> {
                    dialog.dismiss();
                    Intent intent = new Intent(this, EditionActivity.class);
                    intent.putExtra(EditionActivity.CREATE_STICKER_ACTION_KEY, EditionActivity.ActionType.VISUAL);
                    intent.putExtra(EditionActivity.VISUAL_TYPE_KEY, EditionActivity.VisualKind.EMOJI);
                    intent.putExtra(EditionActivity.VISUAL_EMOJI_KEY, emoji);
                    startActivity(intent);
                }
        ));
        return grid;
    }

    /**
     * Edits the creator name kept in Persistence; the field starts with the stored value.
     */
    private void showAddAuthorSheet() {
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.DialogStyle);
        View sheetView = LayoutInflater.from(this)
                .inflate(R.layout.add_author_bottom_sheet, null);
        dialog.setContentView(sheetView);

        // Once shown, the sheet expands fully with the collapsed state skipped, and the window
        // resizes when the keyboard opens.
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d =
                    (BottomSheetDialog) dialogInterface;
            // design_bottom_sheet is the Material container for the dialog's content; if it is not
            // found, none of these adjustments are made.
            FrameLayout sheet = d.findViewById(
                    R.id.design_bottom_sheet);
            if (sheet != null) {
                BottomSheetBehavior<?> behavior =
                        BottomSheetBehavior.from(sheet);
                behavior.setState(
                        BottomSheetBehavior.STATE_EXPANDED);
                behavior.setSkipCollapsed(true);
                if (d.getWindow() != null) {
                    d.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams
                                    .SOFT_INPUT_ADJUST_RESIZE);
                }
            }
        });

        TextInputLayout layout = sheetView.findViewById(
                R.id.etPackName);
        TextInputEditText editText = sheetView.findViewById(
                R.id.edit_text);

        editText.setText(
                Persistence.getSecondMetaInfo(this));
        Button btnCreate = sheetView.findViewById(
                R.id.btnCreate);

        btnCreate.setOnClickListener(v ->
                saveAuthorName(editText, layout, dialog, v));
        dialog.show();
    }

    /**
     * Blank or whitespace-only input shows an error and keeps the sheet open; otherwise the error
     * is cleared, the sheet closes and the trimmed text is stored, so "  Studio  " is saved as
     * "Studio".
     */
    private void saveAuthorName(TextInputEditText editText, TextInputLayout layout, BottomSheetDialog dialog, View v) {
        Editable text = editText.getText();
        if (text == null || text.toString().trim().isEmpty()) {
            layout.setError(getString(R.string.please_enter_a_name_of_creator));
            return;
        }

        layout.setError(null);
        dialog.dismiss();

        Persistence.storeSecondMetaInfo(this, text.toString().trim());
    }

    /**
     * A bottom sheet with the options: take photo, open gallery, open text
     * editor, pick a visual or draw
     */
    private void showCreateStickerSheet() {
        // Each call inflates a new view and dialog, so every option handler captures and dismisses
        // this sheet's own dialog.
        View v = getLayoutInflater().inflate(R.layout.create_sticker_bottom_sheet, null);
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(v);

        v.findViewById(R.id.container_take_photo).setOnClickListener(vi ->
                onTakePhotoClicked(dialog, vi));

        v.findViewById(R.id.container_open_gallery).setOnClickListener(vi ->
                openGalleryPicker(dialog, vi));

        v.findViewById(R.id.container_text).setOnClickListener(vi ->
                openTextEditor(dialog, vi));

        v.findViewById(R.id.container_visual).setOnClickListener(vi ->
                onVisualsClicked(dialog, vi));

        v.findViewById(R.id.container_draw).setOnClickListener(vi ->
                openDrawEditor(dialog, vi));

        dialog.show();
    }

    private void openDrawEditor(BottomSheetDialog dialog, View v) {
        // Starts the editor in DRAW mode, then closes the sheet.
        Intent intent = new Intent(this, EditionActivity.class);
        intent.putExtra(EditionActivity.CREATE_STICKER_ACTION_KEY, EditionActivity.ActionType.DRAW);
        startActivity(intent);
        dialog.dismiss();
    }

    private void onVisualsClicked(BottomSheetDialog dialog, View v) {
        // The visuals sheet is a separate dialog, shown before this one closes.
        showVisualsSheet(this);
        dialog.dismiss();
    }

    /**
     * Granted path of the camera permission: goes straight to openCamera.
     */
    public static void onCameraPermissionGranted(
            final MainActivity receiver,
            final PermissionRequest permissionHelper
    ) {
        receiver.openCamera(permissionHelper);
    }

    /**
     * Bound to actionButton in onCreate; the instance handler logs the event before showing the
     * sheet.
     */
    public static void onCreateStickerButtonClick(
            final MainActivity receiver,
            final View view
    ) {
        receiver.onCreateStickerClicked(view);
    }

    /**
     * Reached through the permanently-denied callback with the result map and the never-ask-again
     * flag; the settings dialog has go-to-settings and later buttons.
     */
    public static void onCameraPermissionPermanentlyDenied(
            final PermissionRequest permissionHelper,
            final Map permissions,
            final Boolean neverAskAgain
    ) {
        // The settings dialog is shown only when neverAskAgain is true. When it is false, nothing
        // happens.
        if (neverAskAgain)
            permissionHelper.showSettingsDialog(
                    R.string.permission_needed,
                    R.string.permission_settings_message,
                    R.string.go_to_settings,
                    R.string.later
            );
    }

    /**
     * The answer itself leads to no action here.
     */
    public static void onCameraPermissionResult(
            final PermissionRequest permissionHelper,
            final Map permissions
    ) {
    }

    /**
     * Ordinary denial: shows the rationale dialog.
     */
    public static void onCameraPermissionDenied(
            final MainActivity receiver,
            final PermissionRequest permissionHelper,
            final List<String> deniedPermissions
    ) {
        receiver.showCameraPermissionRationale(permissionHelper, deniedPermissions);
    }

    /**
     * Returns handleNavigationItem's result, which is always true.
     */
    public static boolean onDrawerItemSelected(
            final MainActivity receiver,
            final MenuItem item
    ) {
        return receiver.handleNavigationItem(item);
    }

    public static void onMenuButtonClick(
            final MainActivity receiver,
            final View view
    ) {
        // Opens the navigation drawer
        receiver.openDrawer(view);
    }

    public static void onAddStickerButtonClick(
            final MainActivity receiver,
            final View view
    ) {
        // Opens the bottom sheet for creating a sticker
        receiver.onAddStickerClicked(view);
    }

    /**
     * Package-level route to the private grid builder, taking the activity explicitly.
     */
    static RecyclerView buildEmojiGridFor(MainActivity activity, List<EmojiItem> group, BottomSheetDialog dialog) {
        return activity.buildEmojiGrid(group, dialog);
    }

    /**
     * Called by the search field's TextWatcher with the full current text.
     */
    static void filterStickerPacksFor(MainActivity activity, String searchText) {
        activity.filterStickerPacks(searchText);
    }
}
