// Stand-in for the outside colour-picker library (com.chiralcode.colorpicker): a small working
// picker written from the calls in EditPhotoView.
package com.chiralcode.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A dialog with a strip showing the chosen colour over two rows of colour swatches (each tagged
 * with its colour). A tap on a swatch chooses it; OK hands the chosen colour to the listener.
 */
public class ColorPickerDialog extends AlertDialog {

    // told the picked colour when OK is pressed
    public interface OnColorSelectedListener {
        void colorSelected(int color);
    }

    private static final int[][] SWATCHES = {
            {0xFFFF0000, 0xFFFF8000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF},
            {0xFFFF00FF, 0xFFFF80C0, 0xFF804000, 0xFFFFFFFF, 0xFF808080, 0xFF000000}};

    private int color;

    public ColorPickerDialog(Context context, int initialColor, final OnColorSelectedListener listener) {
        super(context);
        color = initialColor;
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        final View preview = new View(context);
        preview.setBackgroundColor(color);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size / 2));
        for (int[] row : SWATCHES) {
            LinearLayout line = new LinearLayout(context);
            for (final int swatchColor : row) {
                View swatch = new View(context);
                swatch.setBackgroundColor(swatchColor);
                swatch.setTag(swatchColor);
                swatch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        color = swatchColor;
                        preview.setBackgroundColor(color);
                    }
                });
                line.addView(swatch, new LinearLayout.LayoutParams(0, size, 1));
            }
            root.addView(line);
        }
        setView(root);
        setButton(BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.colorSelected(color);
            }
        });
    }
}
