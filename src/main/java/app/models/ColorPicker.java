/*
 * Builds a modal color-choice dialog around a ColorView sized to the current window. create simply
 * forwards to createPickerDialog. createPickerDialog measures the visible display frame, starts
 * the view at the given color and wires the two buttons. Nothing is reported to the caller until
 * the user presses OK; cancel just closes the dialog.
 */
package app.models;

import android.content.DialogInterface;
import android.graphics.Rect;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.view.ColorView;
import com.dalneren.photo.sticker.creator.wastickerapps.view.SingleColorListener;

public class ColorPicker {
    public static AlertDialog create(AppCompatActivity ac,
                                     SingleColorListener externalListener,
                                     int currentColor){
        // Same arguments, same dialog. The dialog comes back created but not shown, so the caller
        // still has to call show().
        return createPickerDialog(ac, externalListener,currentColor);
    }

    public static AlertDialog createPickerDialog(final AppCompatActivity ac,
                                                final SingleColorListener externalListener,
                                                int currentColor){
        // R.style.AppPopup themes the dialog, and the activity serves as the context for both the
        // builder and the ColorView.
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(ac, R.style.AppPopup);

        // Computed before the view exists so that setAltura can receive the pixel value right
        // after construction.
        int altura = getAlturaColorView(ac);

        final ColorView dialogColor = new ColorView(ac);
        dialogColor.setStartColor(currentColor);
        dialogColor.setAltura(altura);

        builderSingle.setView(dialogColor);
        // A null listener on the negative button lets the dialog just dismiss without any
        // callback.
        builderSingle.setNegativeButton(ac.getString(android.R.string.cancel), null);

        builderSingle.setPositiveButton(ac.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Both null checks guard the callback: with no color on the view or no listener,
                // OK only closes the dialog.
                if (dialogColor.getColor() != null) {
                    if (externalListener != null) {
                        externalListener.colorChanged(dialogColor.getColor());
                    }
                }
            }
        });

        return builderSingle.create();
    }


    /**
     * Returns 65% of the height of the window's visible frame, which leaves out system areas such
     * as the status bar. For example, a 1600 px visible frame gives (int)(1600 * 0.65) = 1040 px,
     * truncated toward zero.
     */
    private static int getAlturaColorView(final AppCompatActivity ac) {
        final Rect r = new Rect();
        ac.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        return (int)((float) r.height() * 0.65f);

    }

    /**
     * Groups a ColorPalette with the RecyclerView that shows it; both fields have package access.
     */
    static class PaletteReference {
        ColorPalette currentPalette;
        RecyclerView recyclerView;
    }

}
