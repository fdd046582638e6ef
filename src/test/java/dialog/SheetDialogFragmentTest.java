/*
 * Shows a SheetDialogFragment under two DialogFragment styles. For each it checks that the dialog
 * is a showing BottomSheetDialog with no title. It also checks that only STYLE_NO_INPUT sets the
 * not-focusable and not-touchable window flags.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import testsupport.AppTest;

/** The fragment builds a sheet dialog and sets it up by its style. */
public class SheetDialogFragmentTest extends AppTest {
    private static final int NO_INPUT_FLAGS = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

    @Test
    public void buildsSheetDialogByStyle() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // DialogFragment's STYLE_NO_INPUT also requests no title, so FEATURE_NO_TITLE is expected
        // under both styles.
        int[] styles = {DialogFragment.STYLE_NO_TITLE, DialogFragment.STYLE_NO_INPUT};
        for (int style : styles) {
            SheetDialogFragment fragment = new SheetDialogFragment();
            fragment.setStyle(style, 0);
            fragment.showNow(host.getSupportFragmentManager(), "sheet" + style);
            Dialog dialog = fragment.getDialog();
            assertTrue(dialog instanceof BottomSheetDialog && dialog.isShowing());
            assertTrue(((BottomSheetDialog) dialog).getDelegate().hasWindowFeature(Window.FEATURE_NO_TITLE));
            // Masking keeps only the two input flags, so any other window flags cannot change the
            // comparison.
            int flags = dialog.getWindow().getAttributes().flags & NO_INPUT_FLAGS;
            assertEquals(style == DialogFragment.STYLE_NO_INPUT ? NO_INPUT_FLAGS : 0, flags);
        }
    }
}
