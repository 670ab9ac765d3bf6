/*
 * Robolectric tests for PropertyManager keys, written and read through Event functions and through
 * direct calls. One test loads the calculator page in an ActionbarActivity and sets view
 * attributes, visibility and action bar titles through @element, @wrapper and @section keys;
 * another calls PropertyManager.init to stand for a restart and checks which values survive it,
 * and what a damaged or missing cookie file gives. Further tests trace modifiers, nested
 * references, @assets, @clipboard and Config lookups, and listeners registered on modified or
 * referenced keys.
 */
package com.ralrorio.baseproject.app.data;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.core.content.res.ResourcesCompat;
import com.codoozer.bake.bread.calculator.CustomApplication;
import com.codoozer.bake.bread.calculator.R;
import com.ralrorio.baseproject.app.Config;
import com.ralrorio.baseproject.app.Event;
import com.ralrorio.baseproject.app.Page;
import com.ralrorio.baseproject.gui.activities.ActionbarActivity;
import com.ralrorio.baseproject.util.Util;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** @property, @cookie, @element, @wrapper/@section, @clipboard, @assets, @app, modifiers, references, listeners. */
@RunWith(RobolectricTestRunner.class)
public class PropertyManagerTest {
    /**
     * Cast so that the localPath and nextPage fields can be used.
     */
    CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();

    /** Runs a function list (JSON written with ' for ") with the given caller and idles the looper. */
    private void run(String json, Event.EventCaller caller) {
        // Swapping every ' for " lets the test strings avoid escaped quotes; a value that needs a
        // real apostrophe cannot be written this way.
        new Event(json.replace('\'', '"'), caller, app).execute(null);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Short form for reading a key, modifiers and references included.
     */
    private static Object p(String key) {
        return PropertyManager.get(key);
    }

    @Test
    public void elementsAndTitleOfTheCalculatorPage() {
        app.nextPage = Page.getPage("calculator", app);
        // Built with the loadPage extra so it opens the page just placed in app.nextPage.
        ActionbarActivity a = Robolectric.buildActivity(ActionbarActivity.class, new Intent().putExtra("loadPage", true)).setup().get();
        // The calculator page's root view; its first child is taken as a ViewGroup to host the
        // extra SeekBar.
        View page = a.currentFragment.getView();
        SeekBar seek = new SeekBar(a); // the app's layouts have no Switch or SeekBar for "value"
        // The groupLoaf id lets @element.groupLoaf.value reach this SeekBar, checked later through
        // its progress of 40.
        seek.setId(R.id.groupLoaf);
        ((ViewGroup) ((ViewGroup) page).getChildAt(0)).addView(seek);
        // The fragment is the caller here. The @property.shown value is a reference, so it stores
        // true read from the view, and (@property.shown) in the title is replaced by that value,
        // giving Shown true.
        run("[{'function':'set','what':'@element.waterAmount.alpha','value':0.5},"
                + "{'function':'set','what':'@element.waterAmount.font','value':'@font/dejavu_sans'},"
                + "{'function':'set','what':'@element.waterAmount.font_size','value':30},"
                + "{'function':'set','what':'@element.waterAmount.color','value':'@color/colorPrimaryDark'},"
                + "{'function':'set','what':'@element.saltAmount.backgroundColor','value':'@color/colorPrimaryDark'},"
                + "{'function':'set','what':'@element.flourInputText_edittext.hintColor','value':'@color/colorPrimaryDark'},"
                + "{'function':'set','what':'@element.groupLoaf.value','value':40},"
                + "{'function':'set','what':'@element.txtOilGroup.visible','value':true},"
                + "{'function':'set','what':'@property.shown','value':'@element.txtOilGroup.visible'},"
                + "{'function':'set','what':'@wrapper.toolbar.title','value':'Shown (@property.shown)'}]", a.currentFragment);
        TextView water = page.findViewById(R.id.waterAmount);
        // Resolved through the activity so the expected value is the same int the views report.
        int dark = a.getColor(R.color.colorPrimaryDark);
        assertEquals(0.5f, water.getAlpha(), 0);
        assertSame(ResourcesCompat.getFont(a, R.font.dejavu_sans), water.getTypeface());
        assertEquals(30f, water.getTextSize(), 0);
        assertEquals(dark, water.getCurrentTextColor());
        assertEquals(dark, ((ColorDrawable) page.findViewById(R.id.saltAmount).getBackground()).getColor());
        assertEquals(dark, ((TextView) page.findViewById(R.id.flourInputText_edittext)).getCurrentHintTextColor());
        assertEquals(40, seek.getProgress());
        assertEquals(true, p("@property.shown"));
        assertEquals("Shown true", a.getSupportActionBar().getTitle());

        // This time the activity is the caller, and @section.actionbar.title reaches the same
        // action bar that @wrapper.toolbar.title did.
        run("[{'function':'set','what':'@element.txtOilGroup.visible','value':'no'},"
                + "{'function':'set','what':'@section.actionbar.title','value':'Section'}]", a);
        assertEquals(View.GONE, page.findViewById(R.id.txtOilGroup).getVisibility()); // anything but true hides
        // Reading the key back reports the view's state as a boolean.
        assertEquals(false, p("@element.txtOilGroup.visible"));
        assertEquals("Section", a.getSupportActionBar().getTitle());
    }

    @Test
    public void cookiesAreKeptAcrossARestartButPropertiesAreNot() {
        // The cookie that is set and then deleted in the same list must not come back, and the
        // property is not kept at all.
        run("[{'function':'set','what':'@cookie.name','value':'Ann'},{'function':'set','what':'@cookie.gone','value':1},"
                + "{'function':'delete','what':'@cookie.gone'},{'function':'set','what':'@property.p','value':1}]", null);
        // Re-initialising stands for a restart: cookies come back from their file and properties
        // are gone.
        PropertyManager.init();
        assertEquals("Ann", p("@cookie.name"));
        assertNull(p("@cookie.gone"));
        assertNull(p("@property.p"));
        // Cookies are kept as JSON under the app's local cache folder.
        String file = app.localPath + "/cache/cookies.json";
        assertTrue(Util.loadFromDisk(file).contains("Ann"));

        // Setting the bare @cookie key to all clears every cookie.
        run("[{'function':'set','what':'@cookie','value':'all'},{'function':'set','what':'@property.p','value':2}]", null);
        assertEquals(2, p("@property.p")); // the list goes on after clearing every cookie
        PropertyManager.init();
        assertNull(p("@cookie.name"));
        // A file that is not JSON, and after it a missing file, must both give no cookies instead
        // of an error.
        Util.saveToDisk(file, "not json");
        PropertyManager.init();
        assertNull(p("@cookie.name"));
        new File(file).delete();
        PropertyManager.init();
        assertNull(p("@cookie.name"));
    }

    @Test
    public void modifiersAndReferences() {
        // Sets up a string padded with spaces, an id and item7 for nested lookups, a text with
        // references, a number in parentheses, an asset and the clipboard.
        run("[{'function':'set','what':'@property.s','value':' Hello '},{'function':'set','what':'@property.id','value':7},"
                + "{'function':'set','what':'@property.item7','value':'seven'},"
                + "{'function':'set','what':'@property.text','value':'got (@property.item(@property.id).upper) (@app.version) (@property.none)'},"
                + "{'function':'set','what':'@property.n','value':'(@property.id)'},"
                + "{'function':'set','what':'@property.file','value':'@assets/functions.json'},"
                + "{'function':'set','what':'@clipboard.text','value':'(@property.item7)'}]", null);
        // length counts the spaces: " Hello " has 7 characters.
        assertEquals(7, p("@property.s.length"));
        assertEquals("Hello", p("@property.s.trim"));
        assertEquals("hello", p("@property.s.trim.lower"));
        assertEquals(" HELLO ", p("@property.s.upper"));
        // Ranges on Hello include the start and exclude the end: 1-3 gives el, 3-99 is cut at the
        // end to lo, and 3-2 gives null.
        assertEquals("el", p("@property.s.trim.1-3"));
        assertEquals("lo", p("@property.s.trim.3-99"));
        assertNull(p("@property.s.trim.3-2"));
        // A single index picks one character: index 1 of " Hello " is H, index 0 being the space;
        // 99 is past the end.
        assertEquals("H", p("@property.s.1"));
        assertNull(p("@property.s.99"));
        assertEquals(" Hello ", p("@property.s.x")); // a modifier that does not parse is dropped
        assertEquals("8b1a9953c4611296a827abf8c47804d7", p("@property.s.trim.md5"));
        // The inner reference resolves first, so item(@property.id) becomes item7.
        assertEquals("seven", p("@property.item(@property.id)"));
        assertEquals("got SEVEN @app.version @property.none", p("@property.text")); // unresolved keep their text
        // A value that is only one parenthesised reference keeps that value's type, so 7 stays an
        // integer.
        assertEquals(7, p("@property.n"));
        // Parentheses are replaced only where their reference resolves: the unknown key and the
        // plain word keep theirs.
        assertEquals("(@property.none) 7 (grams)", p("(@property.none) (@property.id) (grams)"));
        // An @assets path loads the asset file's text, checked here by a key it holds.
        assertTrue(p("@property.file").toString().contains("\"txtOilGroup.if\""));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(ClipboardManager.class);
        // The clipboard received the resolved item7 text, not the reference.
        assertEquals("seven", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Config serves the same asset entry as a JSON string; a missing key gives null.
        assertEquals("{\"what\":\"@property.oil_ratio\",\"more_than\":\"0\"}", Config.getString("txtOilGroup.if"));
        assertNull(Config.getString("nothing"));
    }

    @Test
    public void listenersGetChangesThroughTheirModifiersUntilRemoved() {
        final StringBuilder got = new StringBuilder();
        // Records each call as tag=value so order and values can be compared in one string.
        PropertyManager.PropertyListener listener = (tag, value) -> got.append(tag).append('=').append(value).append(' ');
        PropertyManager.set("@property.which", "z");
        // Listens through two modifiers: for ab, upper gives AB and index 0 gives A.
        PropertyManager.addPropertyListener("@property.s.upper.0", listener, "first");
        // With @property.which already z, this listener answers to @property.z.
        PropertyManager.addPropertyListener("@property.(@property.which)", listener, "z");
        PropertyManager.addPropertyListener("@cookie.c", listener, "c");
        PropertyManager.set("@property.s", "ab");
        PropertyManager.set("@property.z", 1);
        PropertyManager.set("@cookie.c", true);
        // Removal takes both the key and the tag given at registration; the later set of cd adds
        // nothing.
        PropertyManager.removeListener("@property.s.upper.0", "first");
        PropertyManager.set("@property.s", "cd");
        // Each listener fired once, in the order of the sets.
        assertEquals("first=A z=1 c=true ", got.toString());
    }
}
