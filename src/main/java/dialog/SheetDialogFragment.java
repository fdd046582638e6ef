package dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class SheetDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        return new SheetDialog(requireContext(), getTheme());
    }

    @Override
    public void setupDialog(Dialog dialog, int i) {
        if (dialog instanceof SheetDialog) {
            SheetDialog sheetDialog = (SheetDialog) dialog;
            // Styles 1 to 3 put the sheet into mode 1, and style 3 also adds the window flags. Any
            // other style returns without setup.
            if (!(i == 1 || i == 2)) {
                if (i != 3) {
                    return;
                }
                // 24 = FLAG_NOT_FOCUSABLE | FLAG_NOT_TOUCHABLE
                dialog.getWindow().addFlags(24);
            }
            sheetDialog.setMode(1);
            return;
        }
        // Only dialogs that are not sheets get the default setup.
        super.setupDialog(dialog, i);
    }
}
