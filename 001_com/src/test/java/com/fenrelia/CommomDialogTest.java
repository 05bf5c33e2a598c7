/*
 * Checks with Robolectric that CommomDialog shows the texts given to its chained setters, and that
 * its buttons report to the listener. Each test builds a dialog on a freshly set-up activity and
 * records each listener answer in a list. It then clicks a button through its view and checks the
 * answers and whether the dialog is still showing. With no negative button set, the cancel button
 * and the divider line stay hidden; with one set, both show.
 */
package com.fenrelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenrelia.kuyousdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommomDialogTest {
    /**
     * Holds each confirm flag the listener receives, in click order, so one click leaves exactly
     * one entry.
     */
    private final List<Boolean> answers = new ArrayList<>();
    /**
     * JUnit creates these fields anew for each test method, so each test gets its own activity,
     * dialog and empty answer list.
     */
    private final CommomDialog dialog = new CommomDialog(Robolectric.buildActivity(Activity.class).setup().get())
            .setTitle("T").setTitleS1("S1").setTitleS2("S2").setContent("C").setPositiveButton("OK")
            .setListener((d, confirm) -> answers.add(confirm));

    private TextView text(int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void showsWhatIsSetAndSubmitLeavesItOpen() {
        // The views are looked up only after show, because the dialog's content is laid out when
        // it is first shown.
        dialog.show();
        assertEquals("T", text(R.id.title).getText().toString());
        assertEquals("S1", text(R.id.titles1).getText().toString());
        assertEquals("S2", text(R.id.titles2).getText().toString());
        assertEquals("C", text(R.id.content).getText().toString());
        assertEquals("OK", text(R.id.submits).getText().toString());
        assertEquals(View.VISIBLE, text(R.id.submits).getVisibility());
        assertEquals(View.GONE, text(R.id.cancels).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.lineView).getVisibility());

        // Submit reports true but leaves the dialog showing, unlike cancel in the next test.
        text(R.id.submits).performClick();
        assertEquals(List.of(true), answers);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void cancelShowsWithDividerAnswersFalseAndDismisses() {
        dialog.setNegativeButton("No").show();
        assertEquals("No", text(R.id.cancels).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lineView).getVisibility());

        // Cancel reports false and also dismisses the dialog.
        text(R.id.cancels).performClick();
        assertEquals(List.of(false), answers);
        assertFalse(dialog.isShowing());
    }
}
