/*
 * Lets the user manage custom sticker folders. It loads every sticker, keeps the ones backed by
 * external files, and builds one card per stored folder with a grid of that folder's stickers.
 * Each card can be renamed, filled from a picker dialog of all stickers, trimmed by selecting
 * stickers, or sent to WhatsApp through an enable-pack intent whose result returns in
 * onActivityResult. Folder names and their sets of sticker files live in Persistence. After each
 * stored change the sticker content provider is told to refresh, so the exported packs follow the
 * stored state.
 */
package com.dalneren.photo.sticker.creator.wastickerapps;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.dalneren.photo.sticker.creator.wastickerapps.util.Persistence;
import com.dalneren.photo.sticker.creator.wastickerapps.view.AllStickersPreviewAdapter;
import com.dalneren.photo.sticker.creator.wastickerapps.view.CustomFolderPreviewAdapter;
import com.dalneren.photo.sticker.creator.wastickerapps.whatsapp.Sticker;
import com.dalneren.photo.sticker.creator.wastickerapps.whatsapp.StickerPack;
import com.dalneren.photo.sticker.creator.wastickerapps.whatsapp.StickerPackValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Screen that lists folder cards inside the contentFolders container and hosts the create, delete,
 * rename, add, remove and sync actions for them.
 */
public class OrganizeActivity extends AppCompatActivity {

    /**
     * Index into the folder list shown by the delete dialog, set when a radio item is tapped; null
     * means nothing was chosen yet.
     */
    private Integer folderToDelete = null;
    /**
     * Mode flags for updateFolderEdit: START_EDIT shows the name input and the done icon, END_EDIT
     * shows the plain name and the edit icon.
     */
    private static int START_EDIT = 3;
    private static int END_EDIT = 4;
    /**
     * Mode flags for switchButtons: SHOW_OK_CANCEL shows the confirm/cancel pair used while
     * selecting stickers to remove, SHOW_ADD_REMOVE restores the add/remove pair.
     */
    private static int SHOW_OK_CANCEL = 1;
    private static int SHOW_ADD_REMOVE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organize);

        setTitle(R.string.advanced_sync);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        // Must run after setContentView, because it looks up contentFolders and the top buttons in
        // the inflated layout.
        listFolders();
    }

    /**
     * Builds every folder card from storage and wires the create and delete buttons. It is called
     * again after a folder is deleted; setOnClickListener replaces the earlier listeners, so the
     * buttons are not bound twice.
     */
    private void listFolders() {


        final List<Sticker> ALL_STICKERS = getAllCustomStickers();

        System.out.println("OrganizeActivity.listFolders antes: "+ALL_STICKERS.size());

        // Removes stickers that are not external files. Removing shifts later items left, so i is
        // stepped back to check the item that moved into slot i. For example, with [A internal, B
        // external], A is removed at i=0, i drops to -1, and the loop's increment checks B at
        // index 0.
        for(int i=0;i<ALL_STICKERS.size();i++) {
            Sticker st = ALL_STICKERS.get(i);
            if(!st.isExternalFile()) {
                boolean removeu = ALL_STICKERS.remove(st);
                i--;
                System.out.println("OrganizeActivity.listFolders REMOVEEU ? "+removeu);
            }
        }

        System.out.println("OrganizeActivity.listFolders depois: "+ALL_STICKERS.size());

        List<Persistence.Folder> foldersSet = Persistence.getFoldersSet(this);
        System.out.println("OrganizeActivity.onCreate foldersSet : "+foldersSet);

        // Each stored folder is turned into a pack by resolving its stored file names against the
        // filtered list, and then it gets its own card.
        for(Persistence.Folder folder : foldersSet) {
            StickerPack stickerPackage = Persistence.convertToPack(this, folder, ALL_STICKERS);
            listFolderStickers(folder, stickerPackage, ALL_STICKERS);
        }

        // The listener captures the filtered list so that a newly created folder resolves its
        // stickers from the same list as the existing cards.
        findViewById(R.id.btnCreateFolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("OrganizeActivity.onClick btnCreatePackage");
                showInputCreateFolder(ALL_STICKERS);
            }
        });

        findViewById(R.id.btnDeleteFolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("OrganizeActivity.onClick btnDeleteFolder");
                showDeleteDialog();
            }
        });
    }

    /**
     * Hides the soft keyboard attached to the window that holds the given view.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Asks for a new folder name in a framework AlertDialog. On OK it either reports a duplicate
     * or stores the folder and adds its card.
     */
    private void showInputCreateFolder(final List<Sticker> ALL_STICKERS) {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this, R.style.AppPopup);

        alert.setMessage(R.string.cartoon_type_text);

        final EditText input = new EditText(this);
        input.setSelectAllOnFocus(true);
        input.setText("");
        alert.setView(input);

        alert.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                String novoNome = input.getText().toString();
                System.out.println("EditionActivity.evtLoadText(...). valor digitado " + novoNome);

                // An empty or whitespace-only name closes the dialog and does nothing else.
                if (!novoNome.trim().equals("")) {
                    //valida pasta duplicada
                    boolean existe = false;
                    // Exact, case-sensitive match on the untrimmed text, so "Cats" and "Cats "
                    // count as different folders. OR-ing means any single match sets existe.
                    for (Persistence.Folder f : Persistence.getFoldersSet(OrganizeActivity.this)) existe |= novoNome.equals(f.name);
                    if (existe) {
                        System.out.println("OrganizeActivity.onClick PASTA JA EXISTE");
                        showMessageDialog(getString(R.string.folders_exists));
                    } else {
                        // Persists the folder first, then builds a pack for it and inserts its
                        // card at the top of the list.
                        Persistence.Folder folder = Persistence.addFolder(OrganizeActivity.this, novoNome);
                        StickerPack pack = Persistence.createPack(folder);
                        listFolderStickers(folder, pack, ALL_STICKERS);
                    }
                }
            }
        });

        final Activity ac = this;
        // The dialog forces the keyboard open, so Cancel closes it explicitly.
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                InputMethodManager imm = (InputMethodManager) ac.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });

        Dialog dialog = alert.create();
        // The soft input mode is set before show() so the keyboard appears together with the
        // dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();

    }

    /**
     * Fills the picker dialog's grid with all custom stickers and returns its adapter, which
     * callers read selections from.
     */
    private AllStickersPreviewAdapter loadStickers(View dialog) {

        // Refreshes the provider before loading, so the picker reflects the latest stored
        // stickers.
        StickerContentProvider.forceUpdate(getContentResolver());
        // This is a fresh list, separate from the one listFolders captured, so the picker and the
        // folder cards may draw from different lists.
        List<Sticker> allStickers = getAllCustomStickers();

        // Five columns in the picker grid; folder cards use six.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5, RecyclerView.VERTICAL, false);


        RecyclerView allStickersRecyclerView = dialog.findViewById(R.id.allStickers);
        allStickersRecyclerView.setNestedScrollingEnabled(false);

        AllStickersPreviewAdapter stickerPreviewAdapter = new AllStickersPreviewAdapter(getLayoutInflater(), allStickers);
        // Selection is on from the start, because the picker exists only to choose stickers to
        // add.
        stickerPreviewAdapter.setSelectionEnabled(true);

        allStickersRecyclerView.setLayoutManager(gridLayoutManager);
        allStickersRecyclerView.setAdapter(stickerPreviewAdapter);
        return stickerPreviewAdapter;
    }

    /**
     * Shows a single-choice list of folder names and deletes the chosen folder on OK, or shows a
     * message when there are no folders.
     */
    private void showDeleteDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AppPopup);

        alert.setTitle(getString(R.string.select_folder_delete));

        // Snapshot of the folders; the tapped index is mapped back into this same list on OK.
        final List<Persistence.Folder> foldersSet = Persistence.getFoldersSet(this);

        if(foldersSet.size() > 0) {
            String[] items = new String[foldersSet.size()];
            for(int i=0;i<foldersSet.size();i++) {
                items[i] = foldersSet.get(i).name;
            }

            // Cleared for every new dialog, so a choice from an earlier dialog is not reused.
            folderToDelete = null;
            // -1 leaves every item unchecked at first.
            alert.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    folderToDelete = which;
                }
            });

            alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    System.out.println("OrganizeActivity.onClick showDeleteDialog : DELETE "+folderToDelete);

                    // Pressing OK without picking an item only logs and deletes nothing.
                    if(folderToDelete != null) {
                        ViewGroup contentFolders = findViewById(R.id.contentFolders);
                        System.out.println("OrganizeActivity.onClick REMOVENDO PASTAS "+contentFolders);
                        // All cards are removed before listFolders adds a card for each remaining
                        // folder; without this, surviving folders would appear twice.
                        contentFolders.removeAllViews();

                        Persistence.removeFolder(OrganizeActivity.this, foldersSet.get(folderToDelete));
                        listFolders();
                    } else {
                        System.out.println("OrganizeActivity.onClick nada para deletar");
                    }
                }
            });

            alert.setNegativeButton(android.R.string.cancel, null);

            AlertDialog dialog = alert.create();

            dialog.show();
        } else {
            showMessageDialog(getString(R.string.no_folders));
        }
    }

    /**
     * Inflates one folder card, wires its rename, sync, add and remove controls to this folder and
     * its adapter, and inserts the card into contentFolders.
     */
    private void listFolderStickers(Persistence.Folder folder, StickerPack stickerPackage, List<Sticker> ALL_STICKERS) {

        System.out.println("OrganizeActivity.listFolderStickers allStickers : "+ALL_STICKERS.size());

        ViewGroup contentFolders = findViewById(R.id.contentFolders);

        View viewPack = getLayoutInflater().inflate(R.layout.organize_folder_view, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins of 3dp on the sides and 5dp above and below, converted to pixels for this screen
        // density.
        params.setMargins(getDpInt(3), getDpInt(5), getDpInt(3), getDpInt(5));

        viewPack.setLayoutParams(params);

        View btnAddItens = viewPack.findViewById(R.id.btnAddItems);
        View btnRemoveItens = viewPack.findViewById(R.id.btnRemoveItems);
        View btnConfirmDelete = viewPack.findViewById(R.id.btnOk);
        View btnCancelDelete = viewPack.findViewById(R.id.btnCancel);

        final TextView textView = viewPack.findViewById(R.id.txtFolderName);
        final TextInputEditText input = viewPack.findViewById(R.id.inputFolderName);
        final ImageView imgStartEdit = viewPack.findViewById(R.id.btnStartEdit);
        final ImageView imgEndEdit = viewPack.findViewById(R.id.btnEditDone);
        View btnSync = viewPack.findViewById(R.id.btnSync);

        btnSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("MainActivity.onClick btnSync");
                syncPackage(folder, ALL_STICKERS);
            }
        });

        imgStartEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateFolderEdit(START_EDIT, textView, input, imgStartEdit, imgEndEdit);
            }
        });

        imgEndEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionEndEdit(v, input, folder, textView, imgStartEdit, imgEndEdit);
            }
        });
        // Every card starts in display mode, with the name input hidden.
        updateFolderEdit(END_EDIT, textView, input, imgStartEdit, imgEndEdit);

        // One adapter per card, shared by the add, remove, confirm and cancel handlers so each of
        // them updates the same grid.
        final CustomFolderPreviewAdapter stickerPreviewAdapter = new CustomFolderPreviewAdapter(getLayoutInflater(), stickerPackage);


        btnAddItens.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAddItensDialog(folder, stickerPreviewAdapter, ALL_STICKERS, btnRemoveItens);
            }
        });

        textView.setText(folder.name);
        input.setText(folder.name);

        System.out.println("OrganizeActivity.loadStickers listFolderStickers : "+stickerPackage.getIdentifier()+ " total stickers : "+stickerPackage.getStickers().size());

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 6, RecyclerView.VERTICAL, false);

        RecyclerView packStickers = viewPack.findViewById(R.id.folderStickers);

        packStickers.setNestedScrollingEnabled(false);

        packStickers.setLayoutManager(gridLayoutManager);
        packStickers.setAdapter(stickerPreviewAdapter);

        // An empty folder has nothing to remove, so the remove button starts hidden; the add
        // dialog shows it again once stickers exist.
        if(stickerPackage.getStickers().size() == 0) {
            btnRemoveItens.setVisibility(View.GONE);
        }

        // Enters selection mode: the grid allows picking and the confirm/cancel pair replaces
        // add/remove.
        btnRemoveItens.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("OrganizeActivity.onClick listFolderStickers() btnRemoveItens ");
                switchButtons(SHOW_OK_CANCEL, btnConfirmDelete, btnCancelDelete, btnRemoveItens, btnAddItens);
                stickerPreviewAdapter.setSelectionEnabled(true);
                stickerPreviewAdapter.notifyDataSetChanged();
            }
        });

        btnConfirmDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionConfirmDelete(stickerPreviewAdapter, folder, ALL_STICKERS, btnConfirmDelete, btnCancelDelete, btnRemoveItens, btnAddItens);
            }
        });

        // Leaves selection mode without saving anything.
        btnCancelDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerPreviewAdapter.setSelectionEnabled(false);
                stickerPreviewAdapter.notifyDataSetChanged();
                switchButtons(SHOW_ADD_REMOVE, btnConfirmDelete, btnCancelDelete, btnRemoveItens, btnAddItens);
            }
        });

        // Inserting at index 0 puts each new card on top, so in listFolders the last folder ends
        // up first and a newly created folder appears above the others.
        contentFolders.addView(viewPack, 0);
    }

    /**
     * Finishes a rename in one of three ways: blank text restores the stored name, unchanged text
     * just leaves edit mode, and new text is stored. Each way returns the card to display mode and
     * hides the keyboard.
     */
    private void actionEndEdit(View v, TextInputEditText input, Persistence.Folder folder, TextView textView, ImageView imgStartEdit, ImageView imgEndEdit) {
        String novoNome = input.getText().toString();

        System.out.println("OrganizeActivity.onClick novoNome "+novoNome+" nomeAntigo : "+folder.name);

        // A blank name is rejected by putting the stored name back into the input.
        if(novoNome.trim().equals("")) {
            System.out.println("OrganizeActivity.onClick NOME VAZIO, CANCELANDO EDICAO");
            input.setText(folder.name);
            updateFolderEdit(END_EDIT, textView, input, imgStartEdit, imgEndEdit);
            hideKeyboardFrom(getApplicationContext(), v);
        } else if(folder.name.equals(novoNome)) {
            System.out.println("OrganizeActivity.onClick mesmo nome. nao faz nada");
            updateFolderEdit(END_EDIT, textView, input, imgStartEdit, imgEndEdit);
            hideKeyboardFrom(getApplicationContext(), v);
        } else {
            // The shared folder object is changed in memory before it is persisted, so the other
            // handlers on this card see the new name.
            folder.name = novoNome;

            Persistence.updateFolderName(this, folder);
            textView.setText(novoNome);
            updateFolderEdit(END_EDIT, textView, input, imgStartEdit, imgEndEdit);
            hideKeyboardFrom(getApplicationContext(), v);

            // Only a real rename triggers a provider refresh, so the exported pack name follows
            // the change.
            StickerContentProvider.forceUpdate(getContentResolver());
        }
    }

    /**
     * Toggles between the add/remove pair and the confirm/cancel pair; any other mode value leaves
     * all four buttons unchanged.
     */
    private void switchButtons(int addRemove, View btnConfirmDelete, View btnCancelDelete, View btnRemoveItens, View btnAddItens) {
        if(addRemove == SHOW_OK_CANCEL) {
            btnConfirmDelete.setVisibility(View.VISIBLE);
            btnCancelDelete.setVisibility(View.VISIBLE);
            btnRemoveItens.setVisibility(View.GONE);
            btnAddItens.setVisibility(View.GONE);
        } else if(addRemove == SHOW_ADD_REMOVE) {
            btnConfirmDelete.setVisibility(View.GONE);
            btnCancelDelete.setVisibility(View.GONE);
            btnRemoveItens.setVisibility(View.VISIBLE);
            btnAddItens.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the selected stickers from the folder's stored set, unless that would leave fewer
     * than three stickers.
     */
    private void actionConfirmDelete(CustomFolderPreviewAdapter stickerPreviewAdapter, Persistence.Folder folder, List<Sticker> ALL_STICKERS, View btnConfirmDelete, View btnCancelDelete, View btnRemoveItens, View btnAddItens) {
        List<String> selectedFiles = stickerPreviewAdapter.getSelectedFiles();
        Set<String> stickerList = Persistence.getStickerList(OrganizeActivity.this, folder.id);

        // Remaining count if the removal goes through. For example, 5 stored and 3 selected gives
        // 2, which is below 3, so only the min_items message is shown and nothing changes.
        int total = stickerList.size() - selectedFiles.size();

        if(total < 3) {
            showMessageDialog(getString(R.string.min_items));
        } else {
            //remover do stickerList
            for(String inFile : selectedFiles) {
                boolean removeu = stickerList.remove(inFile);
                System.out.println("OrganizeActivity.onClick btnConfirmDelete removeu ? "+removeu);
            }
            System.out.println("OrganizeActivity.onClick btnConfirmDelete selectedFiles : "+selectedFiles);
            // The trimmed set is stored before the grid is rebuilt from it, so the view matches
            // what was saved.
            Persistence.setStickerList(OrganizeActivity.this, folder, stickerList);

            // Resolves the remaining file names against the list captured when the card was built.
            stickerPreviewAdapter.setStickers(Persistence.convertList(stickerList, ALL_STICKERS));
            stickerPreviewAdapter.setSelectionEnabled(false);
            stickerPreviewAdapter.notifyDataSetChanged();


            switchButtons(SHOW_ADD_REMOVE, btnConfirmDelete, btnCancelDelete, btnRemoveItens, btnAddItens);

            System.out.println("OrganizeActivity.actionConfirmDelete stickerList.size : "+stickerList.size()+" ; stickerList : "+stickerList);

            StickerContentProvider.forceUpdate(getContentResolver());

            // Hides the remove button once the folder is empty.
            if(stickerList.size() == 0) {
                btnRemoveItens.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Opens a picker of all stickers; on OK it merges the chosen files into the folder's stored
     * set, saves it, updates the card's grid and refreshes the provider.
     */
    private void createAddItensDialog(Persistence.Folder folder, CustomFolderPreviewAdapter stickerPreviewAdapter, List<Sticker> allStickers, View btnRemove) {
        View dialog = LayoutInflater.from(this).inflate(R.layout.dialog_stickers_lists, null);

        AlertDialog dialogBuilder = new AlertDialog.Builder(this).create();
        dialogBuilder.setView(dialog);

        AllStickersPreviewAdapter allStickersPreviewAdapter = loadStickers(dialog);

        System.out.println("OrganizeActivity.createAddItensDialog allStickers.size : "+allStickers.size());

        dialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored set is read again on each click, so changes saved since the card was
                // built are kept.
                Set<String> stickerList = Persistence.getStickerList(OrganizeActivity.this, folder.id);
                List<String> selectedFiles = allStickersPreviewAdapter.getSelectedFiles();
                System.out.println("OrganizeActivity.onClick btnOk selected files : "+selectedFiles);


                // Files already in the folder are skipped, so picking the same sticker again
                // leaves one entry.
                for(String inFile : selectedFiles) {
                    if(!stickerList.contains(inFile)) {
                        stickerList.add(inFile);
                    }
                }

                // Names are resolved against the list from listFolders, not the picker's freshly
                // loaded list.
                List<Sticker> updateStickers = Persistence.convertList(stickerList, allStickers);


                Persistence.setStickerList(OrganizeActivity.this, folder, stickerList);
                stickerPreviewAdapter.setStickers(updateStickers);
                stickerPreviewAdapter.notifyDataSetChanged();
                dialogBuilder.dismiss();

                StickerContentProvider.forceUpdate(getContentResolver());

                // Reveals the remove button once the folder holds any sticker.
                if(stickerList.size() > 0) {
                    btnRemove.setVisibility(View.VISIBLE);
                }

                System.out.println("OrganizeActivity.onClick FECHAR DIALOG");
            }
        });
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
            }
        });

        dialogBuilder.show();

    }

    /**
     * Checks the folder's size and, if it is within range, asks WhatsApp to add it as a sticker
     * pack.
     */
    private void syncPackage(Persistence.Folder folder, List<Sticker> allStickers) {

        System.out.println("OrganizeActivity.syncPackage folderName v2 "+folder+" ");

        Set<String> stickerList = Persistence.getStickerList(this, folder.id);

        // Accepts between 3 and 30 stickers inclusive: 2 shows min_items, 31 shows max_items, and
        // 3 or 30 go through.
        if(stickerList.size() < 3) {
            System.out.println("OrganizeActivity.syncPackage MENOS DE 3 STICKERS");
            showMessageDialog(getString(R.string.min_items));

        } else if(stickerList.size() > 30) {
            System.out.println("OrganizeActivity.syncPackage MAIS DE 30 STICKERS");
            showMessageDialog(getString(R.string.max_items));
        } else {
            StickerPack stickerPackage = Persistence.convertToPack(this, folder, allStickers);

            System.out.println("OrganizeActivity.syncPackage VAI SINCRONIZAR");

            System.out.println("OrganizeActivity.syncPackage identificador : "+stickerPackage.getIdentifier()+" ; name "+ stickerPackage.getName()+" qtd stickers: "+ stickerPackage.getStickers().size()+" ; "+ stickerPackage.getStickers());

            final Intent intent = new Intent();
            // The extras name the pack's identifier, this app's sticker provider authority and the
            // pack name, so the receiver can query the pack from the provider.
            intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
            intent.putExtra("sticker_pack_id", stickerPackage.getIdentifier());
            intent.putExtra("sticker_pack_authority", "com.dalneren.photo.sticker.creator.wastickerapps.stickercontentprovider");
            intent.putExtra("sticker_pack_name", stickerPackage.getName());
            try {
                // The ADD_PACK request code is what onActivityResult matches to report the
                // outcome.
                startActivityForResult(intent, MainActivity.ADD_PACK);
            } catch (ActivityNotFoundException e) {
                System.out.println("OrganizeActivity.syncPackage whatsapp nao instalado. message: "+e.getMessage());
                showMessageDialog(getString(R.string.whatsapp_not_installed));
            }
        }

    }

    /**
     * Shows a cancelable popup with a single OK button that closes it; used for every error and
     * status message on this screen.
     */
    private void showMessageDialog(String message) {
        final AlertDialog alreadyExistsDialog = new AlertDialog.Builder(OrganizeActivity.this, R.style.AppPopup).create();
        alreadyExistsDialog.setMessage(message);
        alreadyExistsDialog.setCancelable(true);
        alreadyExistsDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.out.println("ActivityEdition.deleteCurrentLayer() REMOVER LAYER");
                alreadyExistsDialog.dismiss();
            }
        });
        alreadyExistsDialog.show();
    }

    /**
     * Swaps a card between display mode and edit mode for its name; stage values other than the
     * two flags change nothing.
     */
    private void updateFolderEdit(int stage, TextView textView, TextInputEditText input, ImageView imgStartEdit, ImageView imgEndEdit) {
        if(stage == START_EDIT) {
            textView.setVisibility(View.GONE);
            input.setVisibility(View.VISIBLE);
            imgStartEdit.setVisibility(View.GONE);
            imgEndEdit.setVisibility(View.VISIBLE);

        } else if(stage == END_EDIT) {
            textView.setVisibility(View.VISIBLE);
            input.setVisibility(View.GONE);
            imgStartEdit.setVisibility(View.VISIBLE);
            imgEndEdit.setVisibility(View.GONE);
        }
    }

    /**
     * Converts density-independent pixels to whole pixels, truncating. For example, 5dp at density
     * 2.0 gives 10, and 3dp at density 1.5 gives 4.5, which becomes 4.
     */
    public int getDpInt(float valor) {
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,valor,r.getDisplayMetrics());
        return (int) px;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent it) {
        super.onActivityResult(requestCode, resultCode, it);
        System.out.println("OrganizeActivity.onActivityResult requestCode : "+requestCode +" resultCode : "+resultCode+" ; it : "+it);

        // Only results from the sync intent are handled here.
        if(requestCode == MainActivity.ADD_PACK) {
            // A cancel that carries data holds a validation_error extra, which is turned into
            // readable text. A cancel with no data shows nothing.
            if (resultCode == Activity.RESULT_CANCELED && it != null) {
                final String validationError = it.getStringExtra("validation_error");
                System.out.println("MainActivity.onActivityResult  validationError : " + validationError);
                showMessageDialog(StickerPackValidator.handleErrorMessage(validationError));
            }else if (resultCode == Activity.RESULT_OK) {
                showMessageDialog(getString(R.string.sync_success));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The action bar's up arrow closes this screen.
            case android.R.id.home:
                System.out.println("OrganizeActivity.onOptionsItemSelected home");
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the all-in-one pack and drops its non-external stickers, but only when the full list
     * has more than three items; the check uses the size before any removal.
     */
    private List<Sticker> getAllCustomStickers() {
        StickerPack fullStickerPack = StickerLoader.getAllInOne(this);
        List<Sticker> ALL_STICKERS = fullStickerPack.getStickers();
        System.out.println("OrganizeActivity.getAllCustomStickers antes: "+ALL_STICKERS.size());

        // Items are collected first and removed afterwards, so the index loop never sees the list
        // shift.
        List<Sticker> toremove = new ArrayList<Sticker>();

        for(int i=0;i<ALL_STICKERS.size();i++) {
            Sticker st = ALL_STICKERS.get(i);
            if(!st.isExternalFile()) {
                toremove.add(st);
            }
        }

        // For example, 5 stickers with 2 internal leaves 3, while 3 stickers with 1 internal are
        // all returned.
        if(ALL_STICKERS.size() > 3) {
            for(Sticker st : toremove) {
                ALL_STICKERS.remove(st);
            }
        }

        return ALL_STICKERS;
    }

}
