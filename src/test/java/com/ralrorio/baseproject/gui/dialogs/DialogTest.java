/*
 * Robolectric tests for the popup and calendar functions and for BaseDialogFragment, each run on a
 * freshly built menu activity. popup with an unknown dialog shows nothing, with main_dialog it
 * shows its title, message and button text, and pressing the button runs the event set for OK.
 * calendar holds the rest of the list until a date is confirmed and then stores it as text. The
 * last test shows a dialog fragment on its own and checks that it inflates the named page.
 */
package com.ralrorio.baseproject.gui.dialogs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.codoozer.bake.bread.calculator.CustomApplication;
import com.codoozer.bake.bread.calculator.R;
import com.ralrorio.baseproject.app.Event;
import com.ralrorio.baseproject.app.Page;
import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.gui.activities.Main_wrapperActivity;
import com.ralrorio.baseproject.gui.activities.BaseActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    BaseActivity a;

    @Before
    public void menu() {
        // Runs before every test, so each one starts from a newly built menu activity.
        CustomApplication.instance.nextPage = Page.getPage("main", CustomApplication.instance);
        a = Robolectric.buildActivity(Main_wrapperActivity.class,
                new Intent().putExtra("loadPage", true)).setup().get();
    }

    private void run(String json) {
        // Unlike the other test classes, this passes the page fragment as the caller and the
        // activity as the context.
        new Event(json, a.currentFragment, a).execute(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void popupShowsMainDialogOrNothingAndGoesOn() {
        // An unknown dialog name shows no dialog and does not stop the list.
        run("[{'function':'popup','dialog':'nope'},{'function':'set','what':'@property.n','value':1}]");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, PropertyManager.get("@property.n"));

        run("[{'function':'popup','dialog':'main_dialog'},{'function':'set','what':'@property.n','value':2}]");
        // The set after popup has already run, so popup does not wait for the dialog to be
        // answered.
        assertEquals(2, PropertyManager.get("@property.n"));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(a.getString(R.string.main_dialog__title),
                ((TextView) d.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(a.getString(R.string.main_dialog__message),
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        assertEquals(a.getString(R.string.main_dialog__pos__label), d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // the event handed to the listener set by showModal runs when the button is pressed
        ((BaseDialogFragment) a.getSupportFragmentManager().getFragments().get(a.getSupportFragmentManager().getFragments().size() - 1))
                .setEvent(BaseDialogFragment.OK, "{'function':'set','what':'@property.n','value':3}");
        // Pressing the positive button closes the dialog and, after idling, runs the event given
        // to setEvent.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertEquals(3, PropertyManager.get("@property.n"));
    }

    @Test
    public void calendarStoresPickedDateThenGoesOn() {
        run("[{'function':'calendar','what':'@property.date'},{'function':'set','what':'@property.next','value':'@property.date'}]");
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Nothing after calendar has run yet: the list waits for the picker.
        assertNull(PropertyManager.get("@property.next"));
        // DatePickerDialog months start at 0, so month 1 is stored as 02, with two-digit parts
        // joined by dashes.
        d.updateDate(2024, 1, 9);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024-02-09", PropertyManager.get("@property.date"));
        // The set that was waiting now reads the stored date through the reference.
        assertEquals("2024-02-09", PropertyManager.get("@property.next"));
    }

    @Test
    public void dialogFragmentInflatesItsPage() throws Exception {
        BaseDialogFragment f = new BaseDialogFragment();
        // org.json accepts the single-quoted keys in this object.
        f.setFunction(new JSONObject("{'page':'main','object_key':'main_dialog'}"), a);
        f.show(a.getSupportFragmentManager(), "d");
        shadowOf(Looper.getMainLooper()).idle();
        // groupLoaf belongs to the main page, so finding it in the dialog shows that page was
        // inflated there.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.groupLoaf));
    }
}
