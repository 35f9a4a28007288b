/*
 * Drives the dialpad's number field through its long-press tooltip under Robolectric. Copy puts
 * the field's text on the system clipboard, select all covers the whole text, and paste replaces
 * the text with the clipboard's first item. Copy and paste are both expected to close the tooltip
 * again.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.elvalio.itelmobiledialer.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Long press on the dialpad's number field: copy, select all and paste through the clipboard. */
@RunWith(RobolectricTestRunner.class)
public class TooltipTest {

    @Test
    public void copySelectAllAndPaste() {
        RootActivity root = Host.launch(RootActivity.class);
        // The dialpad runs as an embedded activity with the id "dialpad" in the root's
        // LocalActivityManager, so it is fetched from there.
        ITelMobileDialerGUI gui = (ITelMobileDialerGUI) root.getLocalActivityManager().getActivity("dialpad");
        ClipboardManager clipboard = (ClipboardManager) gui.getSystemService(Context.CLIPBOARD_SERVICE);
        gui.numberField.setText("5550101");

        assertTrue(gui.numberField.performLongClick());
        assertTrue(gui.tooltipWindow.isShowing());
        gui.copyButton.performClick();
        assertFalse(gui.tooltipWindow.isShowing());
        assertEquals("5550101", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        gui.numberField.performLongClick();
        gui.selectAllButton.performClick();
        // Select all must span 0 to 7, the full length of the seven-digit text set above.
        assertEquals(0, gui.numberField.getSelectionStart());
        assertEquals(7, gui.numberField.getSelectionEnd());

        // The clipboard is set directly so that the paste check does not depend on what the
        // earlier copy left there.
        clipboard.setPrimaryClip(ClipData.newPlainText("number", "+4930123"));
        gui.numberField.performLongClick();
        gui.pasteButton.performClick();
        assertEquals("+4930123", gui.numberField.getText().toString());
        assertFalse(gui.tooltipWindow.isShowing());
    }
}
