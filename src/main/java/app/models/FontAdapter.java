/*
 * Lists font names inside a dialog, rendering each name in its own typeface, and applies the
 * tapped font to a text layer. A tap loads the typeface through StyledTextUtil, stores it with its
 * name on the TextLayerState, closes the root dialog and has the EditionActivity reset its canvas.
 * Fonts that StyledTextUtil reports as custom also get a delete button. That button asks for
 * confirmation and removes the row once Persistence deletes the font. Rows are removed from the
 * very list passed in, so the caller's list changes too.
 */
package app.models;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.activity.EditionActivity;
import com.dalneren.photo.sticker.creator.wastickerapps.view.FontViewHolder;

import app.core.Persistence;
import app.core.StyledTextUtil;
import app.drawing.TextLayerState;

import java.util.List;

public class FontAdapter extends RecyclerView.Adapter<FontViewHolder> {

    private List<String> lista;
    private EditionActivity ac;
    private AlertDialog rootDialog;
    /**
     * Layer that receives the chosen typeface together with its font name.
     */
    private TextLayerState textCartoon;

    public FontAdapter(EditionActivity ac, List<String> lista, final AlertDialog rootDialog, TextLayerState textCartoon) {
        this.ac = ac;
        this.lista = lista;
        this.rootDialog = rootDialog;
        this.textCartoon = textCartoon;

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        if(lista==null){
            return 0;
        }else {
            return lista.size();
        }
    }


    @Override
    public void onBindViewHolder(FontViewHolder holder, final int position) {
        final String currentFont = lista.get(position);

        // Custom fonts keep their full name as the label. Other fonts have every ".ttf" occurrence
        // stripped, so "Roboto.ttf" shows as "Roboto".
        boolean isCustomFont = StyledTextUtil.isCustomFont(currentFont, ac);
        if(isCustomFont) {
            holder.textView.setText(currentFont);
        }else{
            holder.textView.setText(currentFont.replace(".ttf", ""));
        }
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The typeface is loaded again on tap rather than reusing the preview one. It is
                // stored on the layer before the dialog closes and the canvas is reset so that the
                // new font gets drawn.
                Typeface typeFace = StyledTextUtil.loadTypeface(ac,currentFont);

                textCartoon.setTypeface(typeFace,currentFont);

                rootDialog.dismiss();
                ac.resetCanvas();

            }
        });

        // Each bind renders the label in the font it names, so the list doubles as a preview. This
        // means a typeface is loaded on every bind.
        final Typeface typeFace = StyledTextUtil.loadTypeface(ac,currentFont);
        holder.textView.setTypeface(typeFace);

        // Both branches set the delete button's visibility and listener because holders are
        // recycled. A holder that last showed a custom font must not keep its button when it is
        // bound to a built-in one.
        if(isCustomFont) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("FragmentMenuTextOptions.onClick EXCLUIR FONTE");

                    AlertDialog dialog = new AlertDialog.Builder(ac).create();
                    dialog.setMessage(ac.getResources().getString(R.string.dialog_confirm_delete_text));
                    dialog.setCancelable(true);
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, ac.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int buttonId) {
                            System.out.println("ActivityEdition.deleteCurrentLayer() REMOVER TEXTO ");

                            // The row is removed only when Persistence reports success.
                            // notifyItemRangeChanged then rebinds the following rows so that their
                            // captured positions follow the shift.
                            if(Persistence.deleteFont(currentFont, ac)){
                                lista.remove(position);
                                notifyItemRemoved(position);
                                notifyItemRangeChanged(position,lista.size());
                            }

                        }
                    });

                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                            ac.getResources().getString(android.R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int buttonId) {
                                    System.out.println("ActivityEdition.deleteCurrentLayer() CANCEL");
                                    dialog.dismiss();
                                }
                            });

                    dialog.show();
                }
            });
        }else{
            // Clearing the listener too keeps the hidden button of a recycled holder from acting
            // on a custom font bound earlier.
            holder.deleteButton.setVisibility(View.GONE);
            holder.deleteButton.setOnClickListener(null);

        }

    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so layout params from the root of the item XML are not applied.
        // The two child views are looked up once here and kept in the holder.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_font_item, null);
        ImageView deleteButton =  v.findViewById(R.id.imgErase);
        TextView textView =  v.findViewById(R.id.txtFontName);
        return new FontViewHolder(v,textView,deleteButton);
    }


    /**
     * Only swaps the reference and sends no change notification, so rows refresh only when the
     * caller notifies the adapter.
     */
    public void updateFonts(List<String> lista) {
        this.lista = lista;
    }
}
