/*
 * Shows HintDialog through its Builder on a Robolectric activity. The tests check its texts, which
 * views are hidden, the confirm button's state and color, and the background color, and that each
 * button dismisses before its callback runs. HintDialog is a view, and called() uses its parent to
 * tell whether it was already removed.
 */
package com.ralrario.foundation.dialog;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrario.foundation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class HintDialogTest {
    private final List<String> calls = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private HintDialog dialog;

    private HintDialog.Builder builder() {
        return new HintDialog.Builder(activity);
    }

    private void show(HintDialog.Builder builder) {
        builder.showHint(() -> called("cancel"), () -> called("confirm"));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Each showHint adds a new child at the end of the decor view, so the last child holds the
        // dialog just shown even while earlier ones stay attached.
        dialog = (HintDialog) ((ViewGroup) decor.getChildAt(decor.getChildCount() - 1)).getChildAt(0);
    }

    private Unit called(String button) {
        // A null parent at callback time means the dialog left the window before the callback ran.
        calls.add(button + (dialog.getParent() == null ? " after dismiss" : ""));
        return Unit.INSTANCE;
    }

    private TextView view(int id) {
        return dialog.findViewById(id);
    }

    private String confirmStyle() {
        // Joins the enabled flag and the hex ARGB text color; for example, false and ff999999 give
        // falseff999999.
        return view(R.id.tv_confirm).isEnabled() + Integer.toHexString(view(R.id.tv_confirm).getCurrentTextColor());
    }

    private int background() {
        return ((GradientDrawable) dialog.findViewById(R.id.cl_bg).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void showsItsTextsAndEachButtonDismissesThenCallsBack() {
        show(builder().setTitle("T").setContent("C").setCancel("No").setConfirm("Yes"));
        assertEquals("T C No Yes", view(R.id.tv_title).getText() + " " + view(R.id.tv_content).getText() + " "
                + view(R.id.tv_cancel).getText() + " " + view(R.id.tv_confirm).getText());
        view(R.id.tv_confirm).performClick();
        show(builder().setCancel("No"));
        view(R.id.tv_cancel).performClick();
        assertEquals(List.of("confirm after dismiss", "cancel after dismiss"), calls);
    }

    @Test
    public void hidesEmptyTitleAndCancelAndStylesConfirmAndBackground() {
        // A null title and no cancel text hide the title, the cancel button and the v_shu divider.
        // ENABLED_1 disables confirm with ff999999 text, and BACKGROUND_TYPE_2 gives opaque white.
        show(builder().setTitle(null).setConfirm("OK").setConfirmEnable(HintDialog.ENABLED_1).setBgType(HintDialog.BACKGROUND_TYPE_2));
        assertEquals(View.GONE, view(R.id.tv_title).getVisibility());
        assertEquals(View.GONE, view(R.id.tv_cancel).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.v_shu).getVisibility());
        assertEquals("falseff999999", confirmStyle());
        assertEquals(0xFFFFFFFF, background());

        show(builder().setTitle("T").setCancel("No"));
        assertEquals(View.VISIBLE, view(R.id.tv_title).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.v_shu).getVisibility());
        // Without setConfirmEnable, confirm is enabled in fff65348, the same as with ENABLED_3
        // below, and the background is white at alpha 0xE6. A value of 0 gives enabled ff333333.
        assertEquals("truefff65348", confirmStyle());
        assertEquals(0xE6FFFFFF, background());
        show(builder().setConfirmEnable(HintDialog.ENABLED_3));
        assertEquals("truefff65348", confirmStyle());
        show(builder().setConfirmEnable(0));
        assertEquals("trueff333333", confirmStyle());
    }
}
