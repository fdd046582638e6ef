package dialog;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class SheetDialog extends BottomSheetDialog {
    public SheetDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Requests a window feature (1 = Window.FEATURE_NO_TITLE); it must come before the content is set.
     */
    public void setMode(int featureId) {
        supportRequestWindowFeature(featureId);
    }
}
