/*
 * Shows the fragment's dialog as a bottom sheet and applies the DialogFragment styles to it, so
 * the sheet loses its title and, with the no-input style, also stops taking focus and touches.
 */
package dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class SheetDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // Passing getTheme() keeps any theme set through setStyle on the sheet.
        return new BottomSheetDialog(requireContext(), getTheme());
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        if (dialog instanceof BottomSheetDialog) {
            BottomSheetDialog sheetDialog = (BottomSheetDialog) dialog;
            // STYLE_NO_TITLE, STYLE_NO_FRAME and STYLE_NO_INPUT drop the title, and STYLE_NO_INPUT
            // also adds the window flags. Any other style returns without setup.
            if (!(style == STYLE_NO_TITLE || style == STYLE_NO_FRAME)) {
                if (style != STYLE_NO_INPUT) {
                    return;
                }
                // These flags keep the window from taking focus or touches, so touches reach what
                // lies behind it.
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
            sheetDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            return;
        }
        // Dialogs that are not bottom sheets get the default DialogFragment setup.
        super.setupDialog(dialog, style);
    }
}
