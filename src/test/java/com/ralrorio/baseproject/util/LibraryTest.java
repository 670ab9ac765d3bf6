/*
 * Robolectric tests for the util helpers: ImageUtil saving, scaling and temporary files,
 * Permissions checks from a Context, an Activity or a Fragment, ObjectUtil conversions, and the
 * touch listeners of BaseFragment and BaseDialogFragment. The image tests write to the app's cache
 * folder and compare raw bytes, so they show both when a file is left untouched and when it is
 * rewritten. The permission test reads each request and each started settings Intent back from the
 * activity's shadow, in the order the calls were made.
 */
package com.ralrorio.baseproject.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.gui.activities.ActionbarActivity;
import com.ralrorio.baseproject.gui.dialogs.BaseDialogFragment;
import com.ralrorio.baseproject.gui.fragments.BaseFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    Application app = RuntimeEnvironment.getApplication();

    /** save writes (a missing folder is swallowed); scale swallows max_width 0 and a missing "what", and re-encodes without max_width. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes and re-encodes real pixels
    public void saveAndScale() throws Exception {
        // 64 pixels wide so the width can be checked after saving and after rescaling.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(new java.util.Random(1).ints(64 * 64).toArray(), 0, 64, 0, 0, 64, 64); // noise: a PNG longer than its JPEG
        File lost = new File(app.getCacheDir(), "no/p.png");
        // The no folder does not exist; save does not create it and no file appears.
        ImageUtil.save(bitmap, Bitmap.CompressFormat.PNG, 100, lost);
        assertFalse(lost.exists());
        File png = new File(app.getCacheDir(), "p.png");
        ImageUtil.save(bitmap, Bitmap.CompressFormat.PNG, 100, png);
        assertEquals(64, BitmapFactory.decodeFile(png.getPath()).getWidth());

        PropertyManager.set("@property.photo", Uri.fromFile(png).toString());
        // Snapshot proving that the next two calls leave the file byte for byte as it was.
        byte[] before = Files.readAllBytes(png.toPath());
        // max_width 0, and then a missing what, must both leave the file alone.
        scale("{\"what\":\"@property.photo\",\"max_width\":0}");
        scale("{\"max_width\":4}");
        assertArrayEquals(before, Files.readAllBytes(png.toPath()));
        // Without max_width the image is re-encoded in place, still under its .png name.
        scale("{\"what\":\"@property.photo\"}");
        byte[] after = Files.readAllBytes(png.toPath());
        assertEquals("ffd8", String.format("%02x%02x", after[0], after[1])); // re-encoded as JPEG
        assertEquals("ffd9", String.format("%02x%02x", after[after.length - 2], after[after.length - 1])); // and ends there
        // The width is still 64, so nothing was scaled down.
        assertEquals(64, BitmapFactory.decodeFile(png.getPath()).getWidth());
    }

    /** The camera file is only named; a copy needs the temp folder and takes every byte. */
    @Test
    public void temporaryFiles() throws Exception {
        String dir = app.getCacheDir().getPath();
        // Only a File is returned; it points into a temp subfolder and is not created.
        File name = ImageUtil.createTemporaryCameraFile(dir);
        assertEquals(dir + "/temp", name.getParent());
        assertTrue(name.getName().matches("JPEG_\\d{8}_\\d{6}\\.jpg"));
        assertFalse(name.exists());

        File src = new File(dir, "src");
        // The last byte is set so that a copy cut short or filled with zeros fails the comparison.
        byte[] data = new byte[5000];
        data[4999] = 7;
        Files.write(src.toPath(), data);
        try (FileInputStream in = new FileInputStream(src)) {
            // The temp subfolder does not exist yet, so the copy gives null.
            assertNull(ImageUtil.copyFromExternalToTemp(dir, in.getFD()));
        }
        new File(dir, "temp").mkdir();
        try (FileInputStream in = new FileInputStream(src)) {
            // With the folder made, the copy holds all 5000 bytes.
            File copy = ImageUtil.copyFromExternalToTemp(dir, in.getFD());
            assertArrayEquals(data, Files.readAllBytes(copy.toPath()));
        }
    }

    /** Denied: a plain Context only answers false, an Activity or Fragment asks, or opens settings when a rationale is due. */
    @Test
    public void permissions() {
        String cam = Manifest.permission.CAMERA;
        ActionbarActivity a = Robolectric.buildActivity(ActionbarActivity.class).setup().get();
        Fragment f = new BaseFragment();
        // commitNow attaches the fragment at once, so its permission requests go through this
        // activity.
        a.getSupportFragmentManager().beginTransaction().add(f, "f").commitNow();
        ShadowActivity sa = shadowOf(a);

        // A plain Application context only returns false and nothing is requested.
        assertFalse(Permissions.checkPermission((Context) app, cam, 1));
        assertNull(sa.getLastRequestedPermission());
        assertFalse(Permissions.checkPermission((Context) a, cam, 2));
        assertEquals(2, sa.getLastRequestedPermission().requestCode);
        assertFalse(Permissions.checkPermission(f, cam, 3));
        // The activity keeps a fragment's request code in the low 16 bits, hence the mask.
        assertEquals(3, sa.getLastRequestedPermission().requestCode & 0xffff);
        assertEquals(cam, sa.getLastRequestedPermission().requestedPermissions[0]);

        // With a rationale due, the check opens the app's settings page for a result instead of
        // asking.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(cam, true);
        assertFalse(Permissions.checkPermission((Context) a, cam, 4));
        assertSettings(sa.getNextStartedActivityForResult(), 4);
        assertFalse(Permissions.checkPermission(f, cam, 5));
        assertSettings(sa.getNextStartedActivityForResult(), 5);

        // Once granted, both checks return true without a new request: the last request is still
        // the one with code 3.
        shadowOf(app).grantPermissions(cam);
        assertTrue(Permissions.checkPermission((Context) a, cam, 6));
        assertTrue(Permissions.checkPermission(f, cam, 7));
        assertEquals(3, sa.getLastRequestedPermission().requestCode & 0xffff);
    }

    @Test
    public void objectConversions() {
        // Text true and false become booleans, surrounding quotes are stripped to leave a string,
        // and a backslash before @ is dropped.
        assertEquals(true, ObjectUtil.fixObjectType("true"));
        assertEquals(false, ObjectUtil.fixObjectType("false"));
        assertEquals("12", ObjectUtil.fixObjectType("\"12\""));
        assertEquals("@a", ObjectUtil.fixObjectType("\\@a"));
        // objectToInteger takes only whole numbers; 7.5 or null give the default.
        assertEquals(7, ObjectUtil.objectToInteger("7", -1));
        assertEquals(-1, ObjectUtil.objectToInteger("7.5", -1));
        assertEquals(-1, ObjectUtil.objectToInteger(null, -1));
        // objectToDouble returns text: 1.25 rounded to one decimal is 1.3, 2.5 with -1 gives 3,
        // and the unparsable x gives the default 9 as text.
        assertEquals("1.3", ObjectUtil.objectToDouble("1.25", 1, 0));
        assertEquals("3", ObjectUtil.objectToDouble(2.5, -1, 0));
        assertEquals("9", ObjectUtil.objectToDouble("x", 1, 9));
    }

    /** Press dims to 0.25, release restores; BaseFragment's leaves a pre-dimmed view as it was. */
    @Test
    public void touchFeedback() {
        View v = new View(app);
        v.setAlpha(0.5f);
        // BaseFragment's listener leaves the pre-dimmed 0.5 alone on both press and release.
        touch(BaseFragment.touchListener, v, MotionEvent.ACTION_DOWN, 0.5f);
        touch(BaseFragment.touchListener, v, MotionEvent.ACTION_UP, 0.5f);
        // The dialog listener dims to 0.25 and its cancel restores full alpha rather than the
        // earlier 0.5, so the next BaseFragment press dims.
        touch(BaseDialogFragment.touchListener, v, MotionEvent.ACTION_DOWN, 0.25f);
        touch(BaseDialogFragment.touchListener, v, MotionEvent.ACTION_CANCEL, 1f);
        touch(BaseFragment.touchListener, v, MotionEvent.ACTION_DOWN, 0.25f);
        touch(BaseFragment.touchListener, v, MotionEvent.ACTION_UP, 1f);
    }

    private void touch(View.OnTouchListener l, View v, int action, float alpha) {
        // Neither listener consumes the event, so onTouch must return false.
        assertFalse(l.onTouch(v, MotionEvent.obtain(0, 0, action, 0, 0, 0)));
        assertEquals(alpha, v.getAlpha(), 0);
    }

    private void scale(String action) throws Exception {
        // ImageUtil reads and writes through the app's content resolver, using the parsed JSON
        // action.
        ImageUtil.scale(app.getContentResolver(), app, new JSONObject(action));
    }

    private void assertSettings(ShadowActivity.IntentForResult r, int code) {
        // The settings Intent targets the details page of this app's own package.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, r.intent.getAction());
        assertEquals("package:" + app.getPackageName(), r.intent.getDataString());
        assertEquals(0, r.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK); // the result comes back to the caller
        // Low 16 bits only, since the fragment's request also goes through the activity.
        assertEquals(code, r.requestCode & 0xffff);
    }
}
