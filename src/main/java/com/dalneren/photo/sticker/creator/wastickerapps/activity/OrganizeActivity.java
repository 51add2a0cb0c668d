/*
 * Builds a screen of sticker folders: each stored folder becomes a card where the user can rename
 * it, add stickers through a picker dialog, remove selected stickers, or send it as a sticker pack
 * through an intent. Folder membership is kept by Persistence as a set of sticker names per folder
 * id, and each card rebuilds its grid by filtering the sticker list loaded in refreshFolders by
 * that set. Card listeners capture that list together with the card's folder and views, so cards
 * work independently of each other. After each change to names or membership,
 * StickerContentProvider.forceUpdate is called. Folder deletion uses the selectedIndex field,
 * shared between the choice dialog's two callbacks.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.activity;

import com.dalneren.photo.sticker.creator.wastickerapps.StickerLoader;

import base.BaseActivity;

import app.core.Persistence;
import app.core.Persistence.Folder;
import util.EdgeToEdgeUtils;
import util.AppHelper;

import com.dalneren.photo.sticker.creator.wastickerapps.view.AllStickersPreviewAdapter;
import com.dalneren.photo.sticker.creator.wastickerapps.view.CustomFolderPreviewAdapter;

import model.Sticker;
import model.StickerPack;
import model.StickerValidator;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.StickerContentProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Activity responsável por organizar stickers em pastas.
 * Permite criar, excluir, editar nome e gerenciar stickers.
 */
public class OrganizeActivity extends BaseActivity {

    /**
     * Registered as a field initializer so registration happens before the activity starts, which
     * registerForActivityResult requires; every result of the pack-enable intent is routed to
     * handleActivityResult.
     */
    private final ActivityResultLauncher<Intent> intentLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::handleActivityResult
    );
    /**
     * Index of the folder picked in the delete dialog; null means nothing picked.
     * showDeleteFolderDialog resets it, setSelectedIndex sets it, and onDeleteFolderConfirm reads
     * it.
     */
    private Integer selectedIndex = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the insets call and refreshFolders, because both look up
        // views by id.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_organize);
        EdgeToEdgeUtils.applyInsets(findViewById(R.id.organize_container));
        setTitle(R.string.title_activity_organize);

        // Configura toolbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Carrega as pastas
        refreshFolders();

        AppHelper.loadInterstitial(this, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through closeScreen, so AppHelper.onNavigateBack runs as well,
        // not just the default back handling.
        if (item.getItemId() == android.R.id.home) {
            System.out.println("OrganizeActivity.onOptionsItemSelected home");
            closeScreen();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void closeScreen() {
        // Navigation hook first, then the base class closes the screen.
        AppHelper.onNavigateBack(this);
        super.closeScreen();
    }

    /**
     * Reconstrói a lista de pastas na tela
     */
    private void refreshFolders() {
        // Loads all stickers once; this list is shared by every card and by the create-folder
        // button, and is used to turn each folder's stored name set into Sticker objects.
        List<Sticker> listStickers = loadFolderList();
        for (int i = 0; i < listStickers.size(); i++) {
            Sticker file = listStickers.get(i);
            if (!file.isValid()) {
                listStickers.remove(file);
            }
        }
        List<Folder> listFolders = Persistence.getFolders(this);

        // Each card is inserted at index 0 of the container, so folders show in reverse of
        // getFolders order: folders A, B, C appear as C, B, A.
        for (Folder folder : listFolders) {
            StickerPack pack = Persistence.buildPackFolder(this, folder, listStickers);

            addFolderView(
                    folder,
                    pack,
                    listStickers
            );
        }
        // These listeners are replaced on every refresh, so the create button always captures the
        // sticker list from the latest refresh.
        findViewById(R.id.btnCreateFolder).setOnClickListener(view -> onCreatePackageClick(listStickers, view));
        findViewById(R.id.btnRemoveFolder).setOnClickListener(this::onDeleteFolderClick);
    }

    /**
     * Adiciona um card visual de pasta na interface
     */
    private void addFolderView(Folder folder, StickerPack pack, List<Sticker> allStickers) {
        // The card is inflated without a parent, so its layout params are set by hand: full width,
        // wrapped height, 3dp side margins and 5dp top and bottom margins.
        ViewGroup container = findViewById(R.id.foldersContainer);
        View folderView = getLayoutInflater().inflate(R.layout.item_folder_organize, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(
                dpToPx(3),
                dpToPx(5),
                dpToPx(3),
                dpToPx(5)
        );
        folderView.setLayoutParams(layoutParams);

        View btnAdd = folderView.findViewById(R.id.btnAdd);
        View btnRemoveItens = folderView.findViewById(R.id.btnRemoveItens);
        View btnConfirmDelete = folderView.findViewById(R.id.btnOk);
        View btnCancelDelete = folderView.findViewById(R.id.btnCancel);

        TextView tvTitlePack = folderView.findViewById(R.id.tvTitlePack);

        TextInputEditText etNameFolder = folderView.findViewById(R.id.etNameFolder);

        ImageView btnEditName = folderView.findViewById(R.id.btnEditName);
        ImageView btnConfirmName = folderView.findViewById(R.id.btnConfirmName);

        // Every listener below captures this card's own folder, adapter and views, so a click only
        // affects the card it belongs to.
        folderView.findViewById(R.id.btnSync).setOnClickListener(view -> onSyncClick(folder, allStickers, view));

        btnEditName.setOnClickListener(v -> showNameEditor(tvTitlePack, etNameFolder, btnEditName, btnConfirmName, v));

        btnConfirmName.setOnClickListener(v -> saveFolderName(v, etNameFolder, folder, tvTitlePack, btnEditName, btnConfirmName));

        // Cards start in view mode (4): the title and edit icon show, and the name field and
        // confirm icon are hidden.
        setEditModeVisibility(4, tvTitlePack, etNameFolder, btnEditName, btnConfirmName);

        CustomFolderPreviewAdapter adapter = new CustomFolderPreviewAdapter(
                getLayoutInflater(),
                pack
        );

        btnAdd.setOnClickListener(view -> onAddStickersClick(folder, adapter, allStickers, btnRemoveItens, view));

        tvTitlePack.setText(folder.name);
        etNameFolder.setText(folder.name);

        // Six-column grid; nested scrolling is off so the outer container scrolls rather than each
        // card's grid.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 6, RecyclerView.VERTICAL, false);

        RecyclerView recyclerStickers = folderView.findViewById(R.id.recyclerStickers);
        recyclerStickers.setNestedScrollingEnabled(false);
        recyclerStickers.setLayoutManager(layoutManager);
        recyclerStickers.setAdapter(adapter);

        // Hidden for an empty folder. addSelectedStickers shows it again once the set is
        // non-empty, and deleteSelectedStickers hides it when the set becomes empty.
        if (pack.getStickers().size() == 0) {
            btnRemoveItens.setVisibility(View.GONE);
        }

        btnRemoveItens.setOnClickListener(v -> startRemoveMode(btnConfirmDelete, btnCancelDelete, btnRemoveItens, btnAdd, adapter, v));

        btnConfirmDelete.setOnClickListener(v -> deleteSelectedStickers(adapter, folder, allStickers, btnConfirmDelete, btnCancelDelete, btnRemoveItens, btnAdd));

        btnCancelDelete.setOnClickListener(v -> cancelRemoveMode(adapter, btnConfirmDelete, btnCancelDelete, btnRemoveItens, btnAdd, v));

        // Index 0 puts the newest card on top; createFolder relies on this so a new folder appears
        // first.
        container.addView(folderView, 0);
    }

    /**
     * Ao clicar no botão de "sync", gerar um pacote de stickers para ser adicionado ao WhatsApp
     */
    private void onSyncClick(Folder folder, List<Sticker> listStickers, View v) {
        System.out.println("MainActivity.onClick btnSync");
        // All checks and intent building happen in syncWithWhatsApp.
        syncWithWhatsApp(folder, listStickers);
    }

    /**
     * Salva o novo nome editado da pasta
     */
    private void saveFolderName(View v, TextInputEditText etNameFolder, Folder folder, TextView tvTitlePack, ImageView btnEditName, ImageView btnConfirmName) {
        // Three outcomes. A blank or whitespace-only entry restores the stored name. An unchanged
        // name just leaves edit mode. A new name is written to folder.name, persisted, and shown
        // in the title. The name is compared and stored untrimmed, so "Cats " differs from "Cats".
        String newName = etNameFolder.getText().toString();
        if (newName.trim().equals("")) {
            System.out.println("OrganizeActivity.onClick NOME VAZIO, CANCELANDO EDICAO");
            etNameFolder.setText(folder.name);
            setEditModeVisibility(4, tvTitlePack, etNameFolder, btnEditName, btnConfirmName);
        } else {
            if (!folder.name.equals(newName)) {
                folder.name = newName;
                // The Folder object shared with this card's other listeners is updated in place,
                // so later syncs and persistence calls see the new name.
                Persistence.updateFolderName(this, folder);
                tvTitlePack.setText(newName);
                setEditModeVisibility(4, tvTitlePack, etNameFolder, btnEditName, btnConfirmName);
                hideKeyboard(getApplicationContext(), v);
                // The provider is notified only when the stored name really changed; this branch
                // returns early after hiding the keyboard itself.
                StickerContentProvider.forceUpdate(this.getContentResolver());
                return;
            } else {
                System.out.println("OrganizeActivity.onClick mesmo nome. nao faz nada");
                setEditModeVisibility(4, tvTitlePack, etNameFolder, btnEditName, btnConfirmName);
            }
        }
        // Reached by the blank and unchanged-name branches, so the keyboard is hidden on every
        // path.
        hideKeyboard(getApplicationContext(), v);
    }

    /**
     * Ativa o modo de remoção de stickers
     */
    private void startRemoveMode(View btnConfirmDelete, View btnCancelDelete, View btnRemoveItens, View btnAdd, CustomFolderPreviewAdapter adapter, View v) {
        System.out.println("OrganizeActivity.onClick listFolderStickers() btnRemoveItens ");
        // Mode 1 swaps add/remove for confirm/cancel. The adapter then gets selection enabled and
        // a full redraw so each item can show its selectable state.
        setRemoveModeVisibility(1, btnConfirmDelete, btnCancelDelete, btnRemoveItens, btnAdd);
        adapter.setSelectionEnabled(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Exibe o dialog para adicionar stickers a pasta
     */
    private void onAddStickersClick(Folder folder, CustomFolderPreviewAdapter folderAdapter, List<Sticker> listStickers, View btnRemoveItens, View v) {
        // The card's adapter and remove button are passed on so the dialog can update this card
        // once stickers are added.
        showAddStickersDialog(folder, folderAdapter, listStickers, btnRemoveItens);
    }

    /**
     * Monta o pack da pasta e o envia para o WhatsApp
     */
    private void syncWithWhatsApp(Folder folder, List<Sticker> listStickers) {
        // Verifica quantidade mínima/máxima de stickers
        Set<String> folderStickers = Persistence.getFolderSet(this, folder.id);
        // Sync is allowed only for 3 to 30 stored names inclusive: 2 shows the minimum message, 31
        // shows the limit message, and 3 or 30 proceed.
        if (folderStickers.size() < 3) {
            showMessageDialog(getString(R.string.msg_ten_stickers_required));
            return;
        } else if (folderStickers.size() > 30) {
            showMessageDialog(getString(R.string.msg_max_stickers_limit));
            return;
        }
        // The pack is built from the sticker list captured at the last refresh, filtered by this
        // folder's stored names.
        StickerPack pack = Persistence.buildPackFolder(this, folder, listStickers);

        // Atualiza o WhatsApp
        Intent intent = new Intent();
        // The intent names the pack by its identifier, the provider authority and its display
        // name; the result comes back through intentLauncher.
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", pack.getIdentifier());
        intent.putExtra("sticker_pack_authority", StickerContentProvider.AUTHORITY);
        intent.putExtra("sticker_pack_name", pack.getName());

        // launch throws ActivityNotFoundException when no installed activity handles the action;
        // the event is logged only after a successful launch.
        try {
            intentLauncher.launch(intent);
            AppHelper.logEvent("cf_wa_request");
        } catch (ActivityNotFoundException e) {
            System.out.println("OrganizeActivity.syncPackage whatsapp nao instalado. message: " + e.getMessage());
            showMessageDialog(getString(R.string.warning_whatsapp_not_installed));
        }
    }

    /**
     * Configura o dialog para adicionar um/mais stickers utilizando Recyclerview.
     */
    private void showAddStickersDialog(Folder folder, CustomFolderPreviewAdapter folderAdapter, List<Sticker> listStickers, View btnRemoveItens) {
        // Inflated without a root because AlertDialog.setView supplies the container.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_add_stickers, null);

        AlertDialog dialog = new AlertDialog.Builder(this).create();

        dialog.setView(dialogView);
        // The returned adapter keeps the user's picks; the OK handler reads them through
        // getSelectedFiles.
        AllStickersPreviewAdapter addedAdapter = setupAddStickersList(dialogView);

        // Cancel only dismisses; nothing is persisted unless OK is pressed.
        dialogView.findViewById(R.id.btnOk).setOnClickListener(v -> addSelectedStickers(folder, addedAdapter, listStickers, folderAdapter, dialog, btnRemoveItens, v));
        dialogView.findViewById(R.id.btnCancel).setOnClickListener(v -> dismissDialog(dialog, v));
        dialog.show();
    }

    /**
     * Configura e popula a lista de stickers disponíveis
     */
    private AllStickersPreviewAdapter setupAddStickersList(View dialogView) {
        ContentResolver contentResolver = this.getContentResolver();
        // The provider is refreshed and all stickers are reloaded, so the picker lists every valid
        // sticker, not just those in this folder.
        StickerContentProvider.forceUpdate(contentResolver);

        List<Sticker> listStickers = loadFolderList();
        // Five-column grid for the picker, one fewer than the folder cards.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5, RecyclerView.VERTICAL, false);
        RecyclerView recyclerView = dialogView.findViewById(R.id.recyclerAddStickers);
        recyclerView.setNestedScrollingEnabled(false);
        AllStickersPreviewAdapter adapter = new AllStickersPreviewAdapter(this.getLayoutInflater(), listStickers);
        // Selection is on from the start, since the picker is only for choosing stickers to add.
        adapter.setSelectionEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        return adapter;
    }

    /**
     * Adiciona os stickers selecionados à pasta
     */
    private void addSelectedStickers(Folder folder, AllStickersPreviewAdapter addedAdapter, List<Sticker> listStickers, CustomFolderPreviewAdapter folderAdapter, AlertDialog dialog, View btnRemoveItens, View v) {
        // Picked names are merged into the stored set, so duplicates collapse: set {a, b} plus
        // picks [b, c] gives {a, b, c}. The card's grid is then rebuilt by filtering the captured
        // list with the merged set. No count limit is checked here; the 3–30 range is only checked
        // when syncing.
        Set<String> folderStickers = Persistence.getFolderSet(this, folder.id);
        List<String> selectedFiles = addedAdapter.getSelectedFiles();
        System.out.println("OrganizeActivity.onClick btnOk selected files : " + selectedFiles);
        folderStickers.addAll(selectedFiles);
        List<Sticker> newStickers =
                Persistence.filterStickersByName(folderStickers, listStickers);
        // Persisted before the UI updates and before the provider is notified, so the provider
        // sees the new membership.
        Persistence.setFolderSet(this, folder.id, folderStickers);
        folderAdapter.setStickers(newStickers);
        folderAdapter.notifyDataSetChanged();
        dialog.dismiss();
        StickerContentProvider.forceUpdate(this.getContentResolver());
        // Shows the remove button for a folder that was empty before this addition.
        if (folderStickers.size() > 0) {
            btnRemoveItens.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Exclui os stickers selecionados para remoção da pasta
     */
    private void deleteSelectedStickers(CustomFolderPreviewAdapter adapter, Folder folder, List<Sticker> listStickers, View btnConfirmDelete, View btnCancelDelete, View btnRemoveItens, View btnAdd) {
        // Deletion is refused when fewer than 3 names would remain: 5 stored with 3 picked gives 2
        // and is refused, while 4 stored with 1 picked gives 3 and proceeds. On refusal the card
        // stays in remove mode with the picks kept.
        List<String> selectedForRemoveFiles = adapter.getSelectedFiles();
        Set<String> folderStickers = Persistence.getFolderSet(this, folder.id);
        if (folderStickers.size() - selectedForRemoveFiles.size() < 3) {
            showMessageDialog(getString(R.string.msg_ten_stickers_required));
            return;
        }
        for (String item : selectedForRemoveFiles) {
            // The result of Set.remove is only logged; a name already missing from the set is
            // skipped.
            boolean removed = folderStickers.remove(item);
            System.out.println("OrganizeActivity.onClick btnConfirmDelete removeu ? " + removed);
        }
        // Persist, rebuild the grid from the reduced set, leave selection mode, restore the
        // add/remove buttons, then notify the provider, in that order.
        Persistence.setFolderSet(this, folder.id, folderStickers);
        adapter.setStickers(Persistence.filterStickersByName(folderStickers, listStickers));
        adapter.setSelectionEnabled(false);
        adapter.notifyDataSetChanged();
        setRemoveModeVisibility(2, btnConfirmDelete, btnCancelDelete, btnRemoveItens, btnAdd);
        StickerContentProvider.forceUpdate(this.getContentResolver());
        // The remove button is hidden if the folder is left with no stickers.
        if (folderStickers.size() == 0) {
            btnRemoveItens.setVisibility(View.GONE);
        }

    }

    /**
     * Cancela o modo de remoção de stickers
     */
    private void cancelRemoveMode(CustomFolderPreviewAdapter adapter, View btnConfirmDelete, View btnCancelDelete, View btnRemoveItens, View btnAdd, View v) {
        // Leaves remove mode without touching the stored set; only selection display and button
        // visibility change.
        adapter.setSelectionEnabled(false);
        adapter.notifyDataSetChanged();
        setRemoveModeVisibility(2, btnConfirmDelete, btnCancelDelete, btnRemoveItens, btnAdd);
    }

    /**
     * Ao clicar no botão de criar pasta, ele abre uma caixa de dialogo perguntando pelo nome da pasta que será criada.
     */
    private void onCreatePackageClick(List<Sticker> listStickers, View view) {
        System.out.println("OrganizeActivity.onClick btnCreatePackage");
        // The current sticker list is passed through so a new folder's card can share it.
        showCreatePackageDialog(listStickers);
    }

    /**
     * Ao clicar no botão de delete package, ele abre uma caixa de dialogo perguntando selecionando o pack a ser exclúido.
     */
    private void onDeleteFolderClick(View view) {
        System.out.println("OrganizeActivity.onClick btnDeleteFolder");
        // The dialog reads folders fresh from Persistence instead of using the cards on screen.
        showDeleteFolderDialog();
    }

    /**
     * Carrega lista de stickers filtrando apenas os válidos
     */
    private List<Sticker> loadFolderList() {
        // A null result from StickerLoader gives an empty list. Invalid stickers are removed in
        // place, and i is stepped back after each removal so the element that shifts into slot i
        // is still checked. For [ok, bad, bad, ok], both bad entries are removed and [ok, ok] is
        // returned.
        StickerPack stickerList = StickerLoader.getAllInOne(this);
        List<Sticker> listStickers = stickerList != null ? stickerList.getStickers() : new ArrayList<>();
        for (int i = 0; i < listStickers.size(); i++) {
            Sticker file = listStickers.get(i);
            if (!file.isValid()) {
                listStickers.remove(file);
                i--;
            }
        }
        return listStickers;
    }

    private void showNameEditor(TextView tvTitle, TextInputEditText etName, ImageView edit, ImageView confirm, View v) {
        // Mode 3 hides the title and edit icon and shows the name field and confirm icon.
        setEditModeVisibility(3, tvTitle, etName, edit, confirm);
    }

    /**
     * Conforme o modo de edição, visibilidades dos TextView etc...
     */
    private void setEditModeVisibility(int viewMode, TextView tvTitle, TextInputEditText etName, ImageView edit, ImageView confirm) {
        // Only 3 (edit) and 4 (view) are handled; any other value leaves all four views as they
        // are.
        if (viewMode == 3) {
            //ativar modo de edição
            tvTitle.setVisibility(View.GONE);
            etName.setVisibility(View.VISIBLE);
            edit.setVisibility(View.GONE);
            confirm.setVisibility(View.VISIBLE);
        } else if(viewMode == 4){
            //modo normal de visualização
            tvTitle.setVisibility(View.VISIBLE);
            etName.setVisibility(View.GONE);
            edit.setVisibility(View.VISIBLE);
            confirm.setVisibility(View.GONE);
        }
    }


    /**
     * Modo 1: remoção de stickers ativa; modo 2: visualização normal
     */
    private void setRemoveModeVisibility(int viewMode, View confirmBtn, View cancelBtn, View removeBtn, View addBtn) {
        // Only 1 (removing) and 2 (normal) are handled; any other value changes nothing.
        if (viewMode == 1) {
            confirmBtn.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.VISIBLE);
            removeBtn.setVisibility(View.GONE);
            addBtn.setVisibility(View.GONE);
        } else if(viewMode == 2){
            confirmBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);
            removeBtn.setVisibility(View.VISIBLE);
            addBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Remove a pasta escolhida e seus stickers associados.
     */
    private void showDeleteFolderDialog() {
        // The choice labels are built in the same order as the folders list passed to the confirm
        // callback, so a chosen position maps straight to its Folder.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(getString(R.string.title_dialog_remove_folder));

        List<Folder> folders = Persistence.getFolders(this);

        if (folders.size() > 0) {
            String[] choices = new String[folders.size()];
            for (int i = 0; i < folders.size(); i++) {
                choices[i] = folders.get(i).name;
            }
            // Reset so a pick from an earlier dialog cannot carry over; the -1 below opens with no
            // item checked.
            selectedIndex = null;
            builder.setSingleChoiceItems(choices, -1,
                    (dialog, which) -> setSelectedIndex(dialog, which));

            // The positive button's which is a button constant, not a list position, so the pick
            // is taken from selectedIndex instead.
            builder.setPositiveButton(R.string.dialog_ok,
                    (dialog, which) -> onDeleteFolderConfirm(folders, dialog, which));

            // A null listener makes Cancel just dismiss the dialog.
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.create().show();
        } else {
            // With no stored folders there is nothing to choose, so only a message is shown.
            showMessageDialog(getString(R.string.message_there_are_no_packs));
        }
    }

    private void setSelectedIndex(DialogInterface dialog, int which) {
        selectedIndex = which;
    }

    /**
     * If nothing was picked, pressing OK does nothing. Otherwise every card is cleared before the
     * folder is removed and refreshFolders runs; refreshFolders only appends cards, so clearing
     * first prevents duplicates.
     */
    private void onDeleteFolderConfirm(List<Folder> folders, DialogInterface dialog, int which) {
        if (selectedIndex != null) {
            ((ViewGroup) findViewById(R.id.foldersContainer)).removeAllViews();

            Folder folder = folders.get(selectedIndex);

            Persistence.removeFolder(this, folder);

            refreshFolders();
        } else {
            System.out.println("OrganizeActivity.onClick nada para deletar");
        }
    }

    /**
     * Abre um dialog pedindo o nome da nova pasta.
     */
    private void showCreatePackageDialog(List<Sticker> listStickers) {
        // Skips building a dialog once the activity is destroyed. This dialog uses the framework
        // android.app.AlertDialog, while the other dialogs here use the androidx one.
        if (!isDestroyed()) {
            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(OrganizeActivity.this, R.style.AlertDialogTheme);
            alert.setMessage(R.string.msg_name_folder);

            final EditText input = new EditText(OrganizeActivity.this);

            input.setSelectAllOnFocus(true);
            // The field starts empty; with select-all-on-focus, any text that gets there is
            // selected when the field gains focus.
            input.setText("");

            alert.setView(input);
            alert.setPositiveButton(getString(R.string.dialog_ok),
                    (DialogInterface dialog, int whichButton) ->
                            createFolder(input, listStickers, dialog, whichButton)
            );

            // Cancel hides the keyboard that SOFT_INPUT_STATE_VISIBLE opened; the dialog itself
            // dismisses as usual for a button.
            alert.setNegativeButton(getString(R.string.folder_name_dialog_cancel),
                    (DialogInterface dialog, int whichButton) -> hideKeyboardFromDialog(OrganizeActivity.this, input, dialog, whichButton));

            Dialog dialog = alert.create();
            Window window = dialog.getWindow();
            // The keyboard opens with the dialog so the name can be typed right away.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog.show();
        }
    }

    /**
     * A blank name is silently ignored. The duplicate check is exact and case-sensitive, so "Cats"
     * blocks "Cats" but not "cats" or "Cats ". The |= loop scans every folder rather than stopping
     * at the first match.
     */
    private void createFolder(EditText input, List<Sticker> listStickers, DialogInterface dialog, int whichButton) {
        String folder = input.getText().toString();

        if (!folder.trim().equals("")) {
            List<Folder> folders = Persistence.getFolders(this);
            boolean exists = false;
            for (Folder f : folders) exists |= folder.equals(f.name);
            if (exists) {
                System.out.println("OrganizeActivity.onClick PASTA JA EXISTE");
                showMessageDialog(getString(R.string.message_the_folder_already_exists));
            } else {
                // The new folder is persisted first, then gets an empty pack and a card at the top
                // that shares the list captured by the create button.
                Folder newFolder = Persistence.addFolder(this, folder);

                StickerPack pack = Persistence.createStickerPack(newFolder);

                addFolderView(
                        newFolder,
                        pack,
                        listStickers
                );
            }
        }
    }

    /**
     * A cancelled result with data shows the validation message for its "validation_error" extra.
     * A cancelled result without data shows nothing, RESULT_OK shows the success message, and any
     * other code shows nothing.
     */
    private void handleActivityResult(ActivityResult activityResult) {
        String message = "";

        if (activityResult.getResultCode() == Activity.RESULT_CANCELED) {

            if (activityResult.getData() != null) {
                String validationError = activityResult.getData()
                        .getStringExtra("validation_error");

                message = StickerValidator.getValidationMessage(validationError);
            } else {
                return;
            }

        } else if (activityResult.getResultCode() == Activity.RESULT_OK) {

            message = getString(R.string.message_the_memo_was_sent_successfully);

        } else {
            return;
        }

        showMessageDialog(message);
    }

    /**
     * Uses the dialog field's window token, since the activity's focused view is not in the dialog
     * window.
     */
    private static void hideKeyboardFromDialog(Activity activity, EditText input, DialogInterface dialog, int whichButton) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    /**
     * Exibe um dialog simples com a mensagem informada
     */
    private void showMessageDialog(String message) {
        // A cancelable single-button dialog; OK dismisses it, and so do back and outside taps.
        final AlertDialog alert = new AlertDialog.Builder(this, R.style.AlertDialogTheme).create();
        alert.setMessage(message);
        alert.setCancelable(true);
        alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_ok), (dialog, which) -> dismissMessageDialog(alert, dialog, which));
        alert.show();
    }

    private static void dismissMessageDialog(AlertDialog alert, DialogInterface dialogInterface, int which) {
        // Only dismisses the dialog it is given; the log text does not describe this screen.
        System.out.println("ActivityEdition.deleteCurrentLayer() REMOVER LAYER");
        alert.dismiss();
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        // Used by the picker's Cancel button; no selections are kept.
        dialog.dismiss();
    }

    /**
     * The cast truncates the converted value: 3dp at density 2.625 is 7.875px, which becomes 7.
     */
    public int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics()
        );
    }

    /**
     * Takes the window token from the given view, so the view must be attached; saveFolderName
     * passes the confirm icon and the application context.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
