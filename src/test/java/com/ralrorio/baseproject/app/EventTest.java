/*
 * Runs function lists through Event in the Robolectric application and checks the properties,
 * started intents and activity states they leave. run executes one list with a listener, idles the
 * main looper and reports whether the list has succeeded by then; lists that wait report false
 * there and finish later. p reads a property through PropertyManager, where values carry from one
 * list to the next within a test.
 */
package com.ralrorio.baseproject.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import com.codoozer.bake.bread.calculator.CustomApplication;
import com.codoozer.bake.bread.calculator.R;
import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.gui.activities.ActionbarActivity;
import com.ralrorio.baseproject.gui.activities.Main_wrapperActivity;
import com.ralrorio.baseproject.util.SerializableJSONObject;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The functions that Event.doFunction handles, and per function "if" and "wait". */
@RunWith(RobolectricTestRunner.class)
public class EventTest {
    CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();
    /**
     * Set only by run's listener; loopsAndWaits reads it again after later idling.
     */
    boolean ok;

    /** Runs a function list (JSON written with ' for ") and tells whether it has succeeded once the looper is idle. */
    private boolean run(String json) {
        ok = false;
        new Event(json.replace('\'', '"'), null, app).execute(new Event.EventListener() {
            public void onSuccess() { ok = true; }
            public void onFailed() { }
        });
        // Posted or delayed steps run only when the looper is idled, so ok is read afterwards.
        shadowOf(getMainLooper()).idle();
        return ok;
    }

    private static Object p(String key) {
        return PropertyManager.get(key);
    }

    @Test
    public void functionsRunInOrderThenTheEventSucceeds() {
        // increase by its own value doubles x from 7.5 to 15; divide and reduce then give 3.5.
        assertTrue(run("[{'function':'set','what':'@property.x','value':3},{'function':'multiply','what':'@property.x','by':2.5},"
                + "{'function':'increase','what':'@property.x','by':'@property.x'},{'function':'divide','what':'@property.x','by':4},"
                + "{'function':'reduce','what':'@property.x','by':0.25},{'function':'round','what':'@property.x','decimals':0}]"));
        assertEquals("4", p("@property.x").toString()); // ((3*2.5)*2/4-0.25) = 3.5, half up
    }

    @Test
    public void arithmeticAddDeleteAndUnknownFunctions() {
        // The unknown function nosuch is passed over, and the list still succeeds.
        assertTrue(run("[{'function':'set','what':'@property.a','value':2.5},{'function':'multiply','what':'@property.a','by':4},"
                + "{'function':'set','what':'@property.b','value':2.675},{'function':'round','what':'@property.b','decimals':2},"
                + "{'function':'set','what':'@property.c','value':9},{'function':'divide','what':'@property.c','by':'@property.a'},"
                + "{'function':'multiply','what':'@property.a','by':'@property.none'},{'function':'nosuch'},"
                + "{'function':'set','what':'@property.s','value':'b'},{'function':'add','what':{'n':1},'to':'@property.s'},"
                + "{'function':'add','what':{'n':1},'to':'@property.none'},{'function':'add','to':'@property.s'}]"));
        assertEquals(10L, p("@property.a")); // a whole product is a Long; a missing operand writes nothing
        // The test expects 2.675 rounded at two decimals to be 2.68.
        assertEquals(2.68, p("@property.b"));
        // add joins the object's JSON onto the text b; the add with no what leaves s as it was.
        assertEquals("b{\"n\":1}", p("@property.s"));
        assertEquals("{\"n\":1}", p("@property.none").toString()); // added to a key with no value yet
        // 9 divided by a, which is 10 by then.
        assertEquals(0.9, p("@property.c"));
        assertTrue(run("{'function':'delete','what':'@property.c'}"));
        // delete leaves no value under the key.
        assertNull(p("@property.c"));
    }

    @Test
    public void pageAndBrowserFunctions() {
        // The activity loads nextPage because of the loadPage extra, so nextPage is set first.
        app.nextPage = Page.getPage("calculator", app);
        ActionbarActivity a = Robolectric.buildActivity(ActionbarActivity.class, new Intent().putExtra("loadPage", true)).setup().get();
        PropertyManager.set("@property.water", 12.4);
        shadowOf(getMainLooper()).idle();
        TextView water = a.findViewById(R.id.waterAmount);
        water.setText("x");
        assertTrue(run("{'function':'refresh'}"));
        // 12.4 shows as 12 in the field; refresh puts it back over the hand-typed x.
        assertEquals("12", water.getText().toString());

        // goto main starts Main_wrapperActivity because the visible activity is ActionbarActivity;
        // open and browser each start an ACTION_VIEW intent; abort ends the list with success
        // before finish.
        assertTrue(run("[{'function':'goto','view':'main'},{'function':'open','what':'https://a.example/'},"
                + "{'function':'browser','url':'https://b.example/'},{'function':'address'},{'function':'abort'},{'function':'finish'}]"));
        for (String url : new String[]{"https://b.example/", "https://a.example/"}) { // latest first
            Intent view = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }
        // The goto intent was started first, so it is popped last.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Main_wrapperActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("loadPage", false));
        assertEquals("main", app.nextPage.getName());
        assertFalse(a.isFinishing()); // abort skipped finish
        assertTrue(run("{'function':'finish'}"));
        assertTrue(a.isFinishing());

        app.nextPage = Page.getPage("main", app);
        Main_wrapperActivity m = Robolectric.buildActivity(Main_wrapperActivity.class, new Intent().putExtra("loadPage", true)).setup().get();
        assertTrue(run("{'function':'back'}"));
        assertTrue(m.isFinishing()); // no earlier page
    }

    @Test
    public void ifRunsTheFunctionOrItsElse() {
        assertTrue(run("[{'function':'set','what':'@property.c','value':'10'},"
                + "{'function':'set','what':'@property.r1','value':1,'if':{'what':'@property.c','more_than':9}},"
                + "{'function':'set','what':'@property.r2','value':1,'if':{'what':'@property.c','less_than':'9',"
                + "'else':[{'function':'set','what':'@property.r3','value':'e'}]}},"
                + "{'function':'set','what':'@property.r4','value':1,'if':{'what':'@property.c','is':10}},"
                + "{'function':'set','what':'@property.r5','value':1,'if':{'what':'@property.c','is_not':10}},"
                + "{'function':'set','what':'@property.r6','value':1,'if':{'what':'b','more_than':'A'}}]"));
        assertEquals(1, p("@property.r1")); // 10 > 9 as numbers
        // less_than 9 fails, so r2 stays unset and the else list sets r3.
        assertNull(p("@property.r2"));
        assertEquals("e", p("@property.r3"));
        // is matches the text 10 to the number 10, so is_not fails and r5 stays unset.
        assertEquals(1, p("@property.r4"));
        assertNull(p("@property.r5"));
        assertEquals(1, p("@property.r6")); // text compares ignoring case
    }

    @Test
    public void loopsAndWaits() throws Exception {
        PropertyManager.set("@property.sec", 0.5);
        // The list ends with a 0.5 s wait, so it has not succeeded when run returns.
        assertFalse(run("[{'function':'set','what':'@property.i','value':0},"
                + "{'function':'loop','iterations':3,'what':[{'function':'increase','what':'@property.i','by':1}]},"
                + "{'function':'set','what':'@property.afterLoop','value':'(@property.i)'},"
                + "{'function':'set','what':'@property.j','value':0},{'function':'loop','while':{'what':'@property.j','less_than':5},"
                + "'what':[{'function':'increase','what':'@property.j','by':2}]},"
                + "{'function':'wait','seconds':'@property.sec'},{'function':'set','what':'@property.w','value':1}]"));
        assertEquals(3L, p("@property.i"));
        assertEquals(3, p("@property.afterLoop")); // the loop ends before the list goes on
        // j goes 0, 2, 4, 6, and the loop stops once j is no longer below 5.
        assertEquals(6L, p("@property.j"));
        run("[{'function':'set','what':'@property.k','value':0},"
                + "{'function':'loop','iterations':20000,'what':[{'function':'increase','what':'@property.k','by':1}]}]");
        assertEquals(20000L, p("@property.k")); // a body that ends at once, many times over
        // The looper's clock has not moved since the first list; 400 ms leaves its 0.5 s wait
        // pending, and 100 ms more lets it end and set w.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(p("@property.w"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, p("@property.w"));
        assertTrue(ok);

        // "wait" on a function: the delay runs on a new thread, then the condition and the set
        assertFalse(run("[{'function':'set','wait':0.05,'what':'@property.late','value':1,'if':{'what':'@property.w','is':1}}]"));
        // The delay runs on its own thread, so the test sleeps in 10 ms steps, up to 300 of them,
        // idling the looper until the listener sets ok.
        for (int n = 0; n < 300 && !ok; n++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        // w was 1 by then, so the condition held and late was set.
        assertEquals(1, p("@property.late"));
    }

    @Test
    public void pagePathsEndOnObjectsOrArrayItems() throws Exception {
        Page page = new Page(new SerializableJSONObject("{'id':'p','a':{'list':[{'n':0},{'n':1}]}}"));
        // A path through missing keys gives null.
        assertNull(page.getJSONObject("b.c"));
        // A path can end on an array index, and the object found carries that path under
        // object_key.
        assertEquals("a.list.1", ((JSONObject) page.getObject("a.list.1")).getString("object_key"));
        // As text, the object includes the added object_key.
        assertEquals("{\"n\":0,\"object_key\":\"a.list.0\"}", page.getObjectAsString("a.list.0"));
    }

    @Test
    public void listenRunsOnchangedOnEveryChangeUntilDropped() {
        assertTrue(run("[{'function':'set','what':'@property.n','value':0},"
                + "{'function':'listen','what':'@property.q','onchanged':[{'function':'increase','what':'@property.n','by':1}]},"
                + "{'function':'set','what':'@property.q','value':5},{'function':'set','what':'@property.q','value':6}]"));
        // Both sets of q, to 5 and to 6, ran onchanged once each.
        assertEquals(2L, p("@property.n"));
        // listen with no onchanged drops the listener, so setting q to 7 no longer counts.
        assertTrue(run("[{'function':'listen','what':'@property.q'},{'function':'set','what':'@property.q','value':7}]"));
        assertEquals(2L, p("@property.n"));
        assertEquals(7, p("@property.q"));
    }
}
