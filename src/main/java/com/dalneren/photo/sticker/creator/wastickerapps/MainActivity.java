/*
 * Runs the app's start screen. Buttons open the editor, a picker of saved stickers, the organize,
 * gallery and metadata screens, and a grid previews the stored stickers as one pack. Read
 * permission gates both the editor and the grid. When the grant arrives later,
 * onRequestPermissionsResult resumes the matching action, chosen by request code. The picker's
 * answer comes back through onActivityResult, which forwards the chosen sticker path to the editor
 * and also shows add-pack validation errors. Billing, ads and the offer wall are set up in
 * onCreate, and the purchase flag is checked again on each resume to hide ad views.
 */
package com.dalneren.photo.sticker.creator.wastickerapps;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import botX.mod.p.u6e6u6d6u6e7;

import com.appbrain.AppBrain;
import com.bumptech.glide.Glide;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.MobileAds;
import com.dalneren.photo.sticker.creator.wastickerapps.gallery.StickerTemplateActivityFolder;
import com.dalneren.photo.sticker.creator.wastickerapps.inapp.InAppUtil;
import com.dalneren.photo.sticker.creator.wastickerapps.util.AdsUtil;
import com.dalneren.photo.sticker.creator.wastickerapps.util.PermissionRequest;
import com.dalneren.photo.sticker.creator.wastickerapps.util.Persistence;
import com.dalneren.photo.sticker.creator.wastickerapps.view.StickerPreviewAdapter;
import com.dalneren.photo.sticker.creator.wastickerapps.whatsapp.StickerPack;
import com.dalneren.photo.sticker.creator.wastickerapps.whatsapp.StickerPackValidator;

import java.io.File;

public class MainActivity extends AppCompatActivity {
    public static final String EXTRA_STICKER_PACK_ID = "sticker_pack_id";
    public static final String EXTRA_STICKER_PACK_AUTHORITY = "sticker_pack_authority";
    public static final String EXTRA_STICKER_PACK_NAME = "sticker_pack_name";
    /**
     * Request code for the add-pack result; a cancelled result that carries a validation_error
     * extra is shown as a dialog.
     */
    public static final int ADD_PACK = 200;
    /**
     * Request code for the read permission asked by the edit button; a grant with this code opens
     * the editor. The three request codes 95, 97 and 98 differ, so one callback can tell them
     * apart.
     */
    public static int REQUEST_GALLERY_INSIDE_PATH=95;
    /**
     * Request code for the saved-sticker picker; its RESULT_OK answer with a sticker extra is sent
     * on to the editor.
     */
    public static int REQUEST_STICKER_TEMPLATE=98;

    /**
     * Billing helper created in onCreate; the ad-removal button calls its buyItem, and onDestroy
     * releases it.
     */
    private InAppUtil inapp;
    /**
     * Request code for the read permission asked in onCreate; a grant with this code fills the
     * preview grid.
     */
    public static int REQUEST_GALLERY_INSIDE_PATH_LOADSTICKER=97;

    /**
     * Handles two unrelated results in turn: a sticker picked from the saved folder, and the
     * outcome of an add-pack request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent it) {
        super.onActivityResult(requestCode, resultCode, it);
        System.out.println("MainActivity.onActivityResult requestCode : "+requestCode+" resultCode : "+resultCode+" ; it : "+it);
        // All four checks are needed. A picker closed without a choice gives no sticker extra, and
        // getStringExtra would then hand null to the editor.
        if( requestCode == REQUEST_STICKER_TEMPLATE
                && resultCode == RESULT_OK
                && it != null
                && it.hasExtra("sticker")){
            System.out.println("MainActivity.onActivityResult CARREGAR STICKER file : "+it.getStringExtra("sticker"));

            // The path string is forwarded unchanged under the same sticker key.
            Intent iEdition=new Intent(this, EditionActivity.class);
            iEdition.putExtra("sticker",it.getStringExtra("sticker"));
            startActivity(iEdition);
        }
        if (requestCode == ADD_PACK) {
            // Only a cancelled result that carries data is reported; a plain cancel with no intent
            // shows nothing. The validator's returned string is parsed as HTML, so its markup
            // shows as formatting.
            if (resultCode == RESULT_CANCELED && it != null) {
                final String validationError = it.getStringExtra("validation_error");
                showMessageDialog("", Html.fromHtml(StickerPackValidator.handleErrorMessage(validationError)));
                System.out.println("MainActivity.onActivityResult  validationError : "+validationError);
            }
        }
    }
    /**
     * setContentView must run before the button wiring, since every findViewById below depends on
     * the inflated layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        u6e6u6d6u6e7.LunaDevX(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        boolean testMode= true;
        try {
            String strTest = getString(R.string.test_mode);
            // The comparison ignores case, so "TRUE" also shows the notice. If reading the
            // resource throws, testMode stays true but no dialog appears.
            testMode=strTest.equalsIgnoreCase("true");
            if(testMode){
                AlertDialog.Builder b=new AlertDialog.Builder(this);
                b.setMessage("RUNNING IN TESTE MODE");
                b.setCancelable(true);
                b.create().show();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

        AppBrain.addTestDevice("TEST_DEVICE_ID_1");
        findViewById(R.id.btnEditar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("MainActivity.onClick btnEditar");
                // When this check returns false, the editor opens instead from
                // onRequestPermissionsResult once a grant arrives with this request code.
                if(PermissionRequest.verifyPermissaoLeitura(MainActivity.this,REQUEST_GALLERY_INSIDE_PATH)){
                    startEdition();
                }

            }
        });
        ImageView imgAnimated=(ImageView)findViewById(R.id.imgStickerAnimado);
        Glide.with(this).load(R.drawable.sticker_start).into(imgAnimated);

        findViewById(R.id.btnLoad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("MainActivity.onClick btnLoad");
                // listFiles returns null for a missing or unreadable folder, so both null and an
                // empty array lead to the empty-folder dialog rather than an empty picker.
                File []files=StickerTemplateActivityFolder.STICKER_FOLDER.listFiles();
                if(files != null && files.length>0){
                    Intent iLoadSticker=new Intent(MainActivity.this,StickerTemplateActivityFolder.class);
                    startActivityForResult(iLoadSticker,REQUEST_STICKER_TEMPLATE);
                }else{
                    // The hint ends with the create label in bold, built as an HTML string.
                    Spanned message= Html.fromHtml(getString(R.string.error_no_sticker)+ " <b>"+getString(R.string.create)+"</b>");
                    showMessageDialog(getString(R.string.error_empty_folder), message);
                }
            }
        });
        AppBrain.addTestDevice("TEST_DEVICE_ID_2");
        findViewById(R.id.btnSync).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("MainActivity.onClick btnSync");
                // The content provider is refreshed through loadStickers just before the pack is
                // offered to WhatsApp.
                loadStickers();
                EditionActivity.addStickerPackToWhatsApp(MainActivity.this);
            }
        });
        findViewById(R.id.btnMyStickers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this,OrganizeActivity.class));
            }
        });
        findViewById(R.id.btnOrganize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this,OrganizeActivity.class));
            }
        });
        findViewById(R.id.btnMyStickers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this,StickerGalleryActivity.class));
            }
        });
        findViewById(R.id.btnCreatorData).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this,EditMetadataActivity.class));
            }
        });
        // Fills the grid at once when permission is already held. Otherwise the grid stays empty
        // until a grant with REQUEST_GALLERY_INSIDE_PATH_LOADSTICKER reaches
        // onRequestPermissionsResult.
        if(PermissionRequest.verifyPermissaoLeitura(this,REQUEST_GALLERY_INSIDE_PATH_LOADSTICKER)){
            System.out.println("MainActivity.onCreate TEM PERMISSAO");
           loadStickers();
        }
        inapp=new InAppUtil();
        inapp.start(this, new InAppUtil.SearchListener() {
            @Override
            public void boughtItem(boolean buy) {
                System.out.println("MainActivity.boughtItem "+buy);
                // A true purchase result hides the ad views; a false one leaves them as they are.
                if(buy){
                    System.out.println("MainActivity.boughtItem removendo publicidade pela consulta");
                    hideAds();
                }
            }
        });
        // Ads are initialised and the native ad loaded only while no ad-removal purchase is
        // stored. The billing query above can still hide them later in this session.
        if(!Persistence.isAdPurchase(this)) {
            AdsUtil.startTestDevices();
            MobileAds.initialize(this);
            AdsUtil.loadNativeAd(this, getString(R.string.native_ad_main), (TemplateView) findViewById(R.id.my_template));
        }
        // On a Firebase test device the ad-removal button gets no listener, so tapping it does
        // nothing.
        if(!AdsUtil.isFirebaseTestDevice(this)) {
            findViewById(R.id.adRemoval).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Purchase-flow exceptions are printed and not rethrown, so a billing failure
                    // leaves the screen running.
                    try {
                        inapp.buyItem(MainActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
        // Catching Throwable means any failure in AppBrain setup, errors included, still lets
        // onCreate finish. The offer-wall listener only logs the tap.
        try {
            AppBrain.init(this);
            final View viewBrain=findViewById(R.id.pnlFreeApps);
            AppBrain.getAds().setOfferWallClickListener(this, viewBrain, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("MainActivity.onClick OFFERWALL");
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the native ad, the ad-removal card and the free-apps panel together. Posting through
     * runOnUiThread lets the billing listener and onResume both call it.
     */
    private void hideAds(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.my_template).setVisibility(View.GONE);
                findViewById(R.id.cardBuyAds).setVisibility(View.GONE);
                findViewById(R.id.pnlFreeApps).setVisibility(View.GONE);
            }
        });
    }
    /**
     * Refreshes the content provider before reading the pack with getAllInOne, then shows its
     * stickers five per row.
     */
    private void loadStickers(){
        StickerContentProvider.forceUpdate(getContentResolver());
        StickerPack stickerPack = StickerLoader.getAllInOne(this);
        if (stickerPack != null) {
            System.out.println("MainActivity.loadStickers total stickers : " + stickerPack.getStickers().size());
            GridLayoutManager linearLayoutManager = new GridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false);
            RecyclerView recyclerView = findViewById(R.id.sticker_list);
            // Turns nested scrolling off, so the grid does not take part in nested scrolling with
            // an enclosing scroll view.
            recyclerView.setNestedScrollingEnabled(false);
            StickerPreviewAdapter stickerPreviewAdapter = new StickerPreviewAdapter(getLayoutInflater(), stickerPack);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(stickerPreviewAdapter);
        } else {
            // A null pack only logs and leaves any earlier adapter in place.
            System.out.println("MainActivity.loadStickers VEIO NULL. NUNCA DEVERIA ACONTECER");
        }
    }
    private void startEdition(){
        Intent iFolder=new Intent(MainActivity.this,EditionActivity.class);
        startActivity(iFolder);
    }
    /**
     * The dialog cannot be cancelled, so it closes only through its OK button. That button's
     * listener is empty, so pressing it just dismisses the dialog.
     */
    private void showMessageDialog(String title, Spanned message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppPopup);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.show();
    }

    /**
     * inapp is null-checked because onCreate sets it only part way through. The template view is
     * null-checked before its native ad is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("MainActivity.onDestroy");
        if(inapp!=null){
            inapp.destroy(this);
        }
        TemplateView my_template=findViewById(R.id.my_template);
        if( my_template!= null){
            my_template.destroyNativeAd();
            System.out.println("MainActivity.onDestroy v1");
        }
    }
    /**
     * Sends a grant to the action that asked for it: the editor for REQUEST_GALLERY_INSIDE_PATH,
     * the preview grid for the load-sticker code. Only the first result is checked, so a denial,
     * or an empty array from an interrupted request, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if(requestCode == REQUEST_GALLERY_INSIDE_PATH && grantResults != null && grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            startEdition();
        }
        if(requestCode == REQUEST_GALLERY_INSIDE_PATH_LOADSTICKER && grantResults != null && grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            loadStickers();
        }
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    /**
     * Rereads both creator metadata fields on every resume, so values saved in another screen show
     * on return. It also hides ads if a purchase flag has been stored since.
     */
    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("MainActivity.onResume -----");
        EditText firstInfo=findViewById(R.id.editFirstInfo);
        firstInfo.setText(Persistence.getFirstMetaInfo(this));
        EditText secondInfo=findViewById(R.id.editSecontInfo);
        secondInfo.setText(Persistence.getSecondMetaInfo(this));

        if(Persistence.isAdPurchase(this)){
            hideAds();
        }
    }
}
