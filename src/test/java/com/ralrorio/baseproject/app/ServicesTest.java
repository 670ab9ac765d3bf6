/*
 * Robolectric tests that feed JSON function lists to Event with no caller and check what they
 * leave behind: audio play and stop through ShadowMediaPlayer, the drawer header icon after a
 * refresh, signup, login and logout through the @cookie.user value, and a track call's log line.
 * Each run executes the event and then idles the main looper, so posted work is finished before
 * the assertions. PropertyManager keeps its values between the steps of a test, so later checks
 * read what earlier functions wrote.
 */
package com.ralrorio.baseproject.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.codoozer.bake.bread.calculator.CustomApplication;
import com.codoozer.bake.bread.calculator.R;
import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.gui.activities.Main_wrapperActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Read from the static instance when the test object is built; the tests use it as the event's
     * context and to choose the next page.
     */
    CustomApplication app = CustomApplication.instance;

    /**
     * No listener is given, so each run is judged only by what it leaves in PropertyManager, the
     * views or the shadows.
     */
    private void run(String json) {
        new Event(json, null, app).execute(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playAndStopAudio() {
        String uri = "file:///sdcard/bell.mp3";
        // Tells the shadow player that this URI lasts 200 ms with no preparation delay, so waiting
        // 300 ms later is enough to reach its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(uri)), new ShadowMediaPlayer.MediaInfo(200, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is collected in order: index 0 is the looping one and index 1
        // the one played from the literal URI.
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));

        PropertyManager.set("@property.sound", uri);
        // The set after play proves the list goes on past play instead of waiting for the sound to
        // end.
        run("[{'function':'play','what':'@property.sound','loop':true},{'function':'set','what':'@property.n','value':1}]");
        assertEquals(1, PropertyManager.get("@property.n"));
        assertEquals(State.STARTED, shadowOf(players.get(0)).getState());
        assertTrue(players.get(0).isLooping());
        // Stopping by the same property key that started the sound must release that player.
        run("{'function':'stop','what':'@property.sound'}");
        assertEquals(State.END, shadowOf(players.get(0)).getState());

        run("{'function':'play','what':'" + uri + "'}");
        // 300 ms is past the 200 ms duration, so the non-looping player completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(State.END, shadowOf(players.get(1)).getState()); // released when finished
    }

    @Test
    public void drawerHeaderIconSetByMainPage() {
        // The main page is chosen before the activity with the loadPage extra is built.
        app.nextPage = Page.getPage("main", app);
        Main_wrapperActivity a = Robolectric.buildActivity(Main_wrapperActivity.class,
                new Intent().putExtra("loadPage", true)).setup().get();
        ImageView icon = a.findViewById(R.id.navHeaderIcon);
        // Clearing the drawable first means the next assertion can only pass if refresh sets the
        // icon again.
        icon.setImageDrawable(null);
        run("{'function':'refresh'}");
        assertEquals(R.drawable.nav_header_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The last set is the real check: it only runs if the two earlier ones do not stop the
        // list.
        run("[{'function':'set','what':'@wrapper.drawer','value':'x'},{'function':'set','what':'@section.toolbar','value':'y'},"
                + "{'function':'set','what':'@property.after','value':1}]");
        assertEquals(1, PropertyManager.get("@property.after")); // two-part ids are passed over
    }

    @Test
    public void signupLoginLogout() {
        // signup takes the user name through the @property.name reference, so the cookie holds its
        // value and not the key.
        run("[{'function':'set','what':'@property.name','value':'ann'},"
                + "{'function':'signup','user':'@property.name','password':'pw'}]");
        assertEquals("ann", PropertyManager.get("@cookie.user"));
        run("{'function':'logout'}");
        assertNull(PropertyManager.get("@cookie.user"));
        // An empty password leaves the user logged out.
        run("{'function':'login','user':'@property.name','password':''}");
        assertNull(PropertyManager.get("@cookie.user"));
        run("{'function':'login','user':'@property.name','password':'pw'}");
        assertEquals("ann", PropertyManager.get("@cookie.user"));
    }

    @Test
    public void trackWritesLogLine() {
        run("{'function':'track','event':'bread_chosen'}");
        // The first log entry under the AnalyticsManager tag must carry the event name.
        assertTrue(ShadowLog.getLogsForTag("AnalyticsManager").get(0).msg.contains("bread_chosen"));
    }
}
