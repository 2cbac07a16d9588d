/*
 * Checks the foundation pop-ups and views inside a Robolectric activity: PrivacyAgreementPop's
 * agreement text, link styling and button callbacks, commonPop's sizing and outside-tap dismissal,
 * AgreementView's text building and checkbox listener, and TitleBar's visibility and layout. The
 * pop's callbacks and the listeners all append to the shared calls list, whose contents and order
 * the tests assert.
 */
package com.ralrario.foundation.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.ralrario.foundation.R;
import com.ralrario.foundation.activity.WebViewActivity;
import com.ralrario.foundation.ext.BindingExt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupViewsTest {
    private final List<String> calls = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private PrivacyAgreementPop pop() {
        // Two agreements: the built-in user agreement from the companion and one titled B pointing
        // at /b, which the link check opens.
        ArrayList<AgreementView.Agreement> list = new ArrayList<>(List.of(
                AgreementView.Agreement.Companion.AGREEMENT_USER(), new AgreementView.Agreement("B", "/b")));
        return new PrivacyAgreementPop(activity, list, "Yes", "No").setICheckPop(new PrivacyAgreementPop.IPop() {
            // commit dismisses the pop after recording and cancel only records, so only a commit
            // removes the pop from its parent.
            public void commit(PrivacyAgreementPop p) { calls.add("commit"); p.dismiss(); }
            public void cancel(PrivacyAgreementPop p) { calls.add("cancel"); }
        });
    }

    @Test
    public void privacyPopShowsTheAgreementTextAndItsButtonsCallBack() {
        PrivacyAgreementPop pop = pop();
        // After showXPopup with these flags the checkbox is expected to be hidden.
        PrivacyAgreementPopKt.showXPopup(pop, true, false, false);
        TextView message = pop.findViewById(R.id.tv_message);
        // The message is two string resources around the agreement titles, each wrapped in 《》 and
        // joined by 、.
        assertEquals(activity.getString(R.string.c0032) + "《InsAI用户协议》、《B》" + activity.getString(R.string.c0033),
                message.getText().toString());
        assertEquals(View.GONE, pop.findViewById(R.id.checkbox).getVisibility());
        Spanned text = (Spanned) message.getText();
        // The first character of 《B》 must carry both the link colour span, opaque 0x337FFF, and a
        // clickable span. Clicking it must start WebViewActivity with the agreement's URL, /b, in
        // the url extra.
        int b = text.toString().indexOf("《B》");
        assertEquals(0xFF337FFF, text.getSpans(b, b + 1, ForegroundColorSpan.class)[0].getForegroundColor());
        text.getSpans(b, b + 1, ClickableSpan.class)[0].onClick(message);
        var intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName() + " /b", intent.getComponent().getClassName() + " " + intent.getStringExtra("url"));

        ((View) pop.getParent()).performClick();
        // The tap on the parent just above must leave the pop attached.
        assertNotNull(pop.getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pop.findViewById(R.id.tv_cancel).performClick();
        TextView commit = pop.findViewById(R.id.tv_commit);
        assertEquals("Yes", commit.getText());
        commit.performClick();
        // Cancel leaves the pop up, so the commit button can still be pressed afterwards; the
        // recorded order shows each button reached its own callback.
        assertEquals(List.of("cancel", "commit"), calls);
        assertNull(pop.getParent());
    }

    @Test
    public void commonPopIs300dpWideAndClosesOnAnOutsideTap() {
        PrivacyAgreementPop pop = pop();
        // commonPop places the pop inside a shade view: the pop gets a 300 dp width rounded to
        // pixels, 300 px at density 1.0, and the shade a translucent dark ColorDrawable.
        BindingExt.INSTANCE.commonPop(pop);
        View shade = (View) pop.getParent();
        assertEquals(Math.round(300 * activity.getResources().getDisplayMetrics().density), pop.getLayoutParams().width);
        assertEquals(0xB3282A35, ((ColorDrawable) shade.getBackground()).getColor());
        // A tap on the shade is expected to remove the pop from its parent.
        shade.performClick();
        assertNull(pop.getParent());
    }

    @Test
    public void agreementViewTextAndCheckbox() {
        AgreementView view = new AgreementView(activity);
        // Without putTitle the text starts with the c0030 string. Titles are wrapped in 《》 and
        // joined by 、, and putEnd's text comes last; an entry with an empty URL still shows its
        // title.
        view.putData("A", "/a").putData(new AgreementView.Agreement("C", "")).putEnd("!").generate();
        assertEquals(activity.getString(R.string.c0030) + "《A》、《C》!", view.getText());
        // putTitle replaces the default prefix, and putData adds to the earlier entries instead of
        // replacing them, so the second generate shows A, C and D.
        view.putTitle("T").putData("D", "").generate();
        assertEquals("T《A》、《C》、《D》!", view.getText());
        // The listener is given as a supplier of the check callback. The tap on the touch area
        // checks the box, setChecked(true) adds no entry, and toggle unchecks it, giving exactly
        // two entries.
        view.putListener(() -> checked -> calls.add("checked " + checked));
        view.findViewById(R.id.v_touch_checkbox).performClick();
        view.setChecked(true);
        view.toggle();
        assertEquals(List.of("checked true", "checked false"), calls);
        assertFalse(view.isChecked());
    }

    @Test
    public void titleBarShowsOnlyNonEmptyTextsAndPassesBackTaps() {
        TitleBar bar = new TitleBar(activity);
        // An empty title is expected to be hidden and a non-empty right text shown.
        bar.setTitleText("");
        bar.setRightText("More");
        assertEquals(View.GONE, bar.getTitleText().getVisibility());
        assertEquals(View.VISIBLE, bar.getRightText().getVisibility());
        // The listener records whether the view it receives is the back button itself.
        bar.setBtnBackClickListener(v -> calls.add(v == bar.getBtnBack() ? "back" : "other"));
        bar.getBtnBack().performClick();
        assertEquals(View.VISIBLE, bar.getBtnBack().getVisibility());
        assertEquals(List.of("back"), calls);
        // An exact 1080 by 150 measure and layout must place the right text entirely to the right
        // of the back button.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1080, 150);
        assertTrue(bar.getRightText().getLeft() > bar.getBtnBack().getRight());
    }
}
