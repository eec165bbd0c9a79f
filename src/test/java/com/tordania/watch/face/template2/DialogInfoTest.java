/*
 * Opens the info dialog from MainActivity's button and checks its title and text against the
 * string resources, that the support button starts a chooser wrapping a SENDTO intent with the
 * support address and a subject naming the package, and that OK dismisses the dialog.
 */
package com.tordania.watch.face.template2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogInfoTest {

    @Test
    public void infoShowsTextMailsSupportAndCloses() {
        Activity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.info_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.info_title), ((TextView) dialog.findViewById(R.id.dialog_info_title)).getText().toString());
        assertEquals(main.getString(R.string.info_text), ((TextView) dialog.findViewById(R.id.dialog_info_text)).getText().toString());

        dialog.findViewById(R.id.support_btn).performClick();
        // The chooser is started on MainActivity, the context the dialog was built with, so its
        // shadow records the intent.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent travels as EXTRA_INTENT inside the chooser; getSchemeSpecificPart drops
        // the URI scheme and leaves only the address.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals("Support request for com.tordania.watch.face.template2", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // isShowing turns false only once the dialog is dismissed, so this proves OK closes it.
        dialog.findViewById(R.id.ok_btn).performClick();
        assertFalse(dialog.isShowing());
    }
}
