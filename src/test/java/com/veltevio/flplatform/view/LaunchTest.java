/*
 * Robolectric tests for start-up and helper screens: the launcher's permission loop into
 * MainActivity, the wipe of old game data when the stored runtime version is older, the restart
 * screen, the image preview, and manifest-derived app info together with the debug log switch. All
 * tests share the Robolectric application, so started intents are taken from its queue, and
 * waitFor sleeps before draining the main looper so that delayed finishes and background results
 * can land.
 */
package com.veltevio.flplatform.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.veltevio.flplatform.util.frameworks.LogUtil;
import com.veltevio.game.AppDriver;
import com.veltevio.game.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * The same application the activities under test run in, so its started-activity queue, files
     * and preferences are the ones they touch.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sleeps for ms, then runs every task the main looper has ready.
     */
    private void waitFor(long ms) throws InterruptedException {
        Thread.sleep(ms);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void launcherAsksForInternetUntilGrantedThenStartsGameAndFinishes() throws Exception {
        // By the end of setup() the launcher must already have issued its permission request.
        LoadActivity loader = Robolectric.buildActivity(LoadActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(loader).getLastRequestedPermission();
        assertEquals(99900001, asked.requestCode);
        assertEquals(Manifest.permission.INTERNET, asked.requestedPermissions[0]);

        // Not granted: it asks again.
        AppDriver.answerPermissions(loader, false);
        // A different request object shows that a fresh request was made, rather than the first
        // one being read again.
        assertNotSame(asked, shadowOf(loader).getLastRequestedPermission());
        assertNull(startedMain());

        // On grant MainActivity starts at once, but the launcher finishes only later: not right
        // away, yet within 2.5 s.
        AppDriver.answerPermissions(loader, true);
        assertNotNull(startedMain());
        assertFalse(loader.isFinishing());
        waitFor(2500);
        assertTrue(loader.isFinishing());
    }

    /**
     * Drains the application's started-activity queue, skipping other intents, and returns the
     * first one aimed at MainActivity, or null; intents it reads are gone for later calls.
     */
    private Intent startedMain() {
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(MainActivity.class.getName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void updatedRuntimeClearsOldGameDataAndFirstRunClearsNothing() {
        File[] dirs = {new File(app.getFilesDir(), "RGDir/sub"), new File(app.getFilesDir(), "RGDir_temp"),
                new File(app.getFilesDir(), "gamecaches"), new File(app.getFilesDir(), "other")};
        for (File dir : dirs) {
            assertTrue(dir.mkdirs());
        }
        // With no stored runtime version, the start counts as a first run and deletes nothing.
        AppDriver.start();
        for (File dir : dirs) {
            assertTrue(dir.exists());
        }

        // A stored 999 is below the version 1000 that the next start writes, so that start must
        // wipe the game directories.
        app.getSharedPreferences("NativeRuntimeVer", Context.MODE_PRIVATE).edit().putInt("NativeRuntimeVer", 999).commit();
        AppDriver.start();
        // RGDir goes as a whole, not only its sub directory, while "other" is not a game directory
        // and survives.
        assertFalse(new File(app.getFilesDir(), "RGDir").exists());
        assertFalse(dirs[1].exists());
        assertFalse(dirs[2].exists());
        assertTrue(dirs[3].exists());
        assertEquals(1000, app.getSharedPreferences("NativeRuntimeVer", Context.MODE_PRIVATE).getInt("NativeRuntimeVer", 0));
    }

    @Test
    public void restartShowsRestartScreenThenOpensGameAndFinishes() throws Exception {
        // The native restart message must launch RestartActivity with FLAG_ACTIVITY_NEW_TASK set.
        AppDriver driver = AppDriver.start();
        driver.send("native", "{\"method\":\"restart\"}");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RestartActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        RestartActivity restart = Robolectric.buildActivity(RestartActivity.class, intent).setup().get();
        // The label is the first child of the first child of the content frame, so this lookup
        // depends on that layout.
        TextView shown = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup)
                restart.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals("游戏重启中…", shown.getText().toString());
        assertFalse(restart.isFinishing());
        // RestartActivity must still be open at once but, within 1.5 s, open MainActivity and
        // finish itself.
        waitFor(1500);
        assertTrue(restart.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void previewImageShowsThePictureAtTheUrl() throws Exception {
        // A 3x2 PNG served over loopback gives the preview a real URL and a size that can be
        // checked afterwards.
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Port 0 lets the system choose a free port, read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/pic.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            AppDriver driver = AppDriver.start();
            driver.activity.previewImage("http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png");
            Intent intent = shadowOf(app).getNextStartedActivity();
            PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class, intent).setup().get();
            ImageView view = (ImageView) ((android.view.ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
            // The download runs on a background thread, so the loop polls up to 50 times 100 ms, 5
            // s in all, for the drawable to appear.
            for (int i = 0; i < 50 && view.getDrawable() == null; i++) {
                waitFor(100);
            }
            BitmapDrawable shown = (BitmapDrawable) view.getDrawable();
            assertEquals(3, shown.getBitmap().getWidth());
            assertEquals(2, shown.getBitmap().getHeight());
        } finally {
            // Stops the server even when an assertion fails, with no grace period for open
            // exchanges.
            server.stop(0);
        }
    }

    @Test
    public void appInfoComesFromTheManifestAndTheDebugSwitchGatesLogs() {
        AppActivity activity = AppDriver.start().activity;
        assertEquals("http://localhost:7456/web-mobile/index.html", activity.getStrFromAndroidManifestMetaData("FLA_GAME_URL"));
        // A missing meta-data key gives 0 rather than an error.
        assertEquals(0, activity.getIntFromAndroidManifestMetaData("NO_SUCH_KEY"));
        assertEquals("游戏", activity.getApplicationName());
        assertEquals(10008, activity.getVersionCode());
        assertEquals(app.getPackageName(), AppActivity.getAppProcessName(activity));

        // Debug logging starts off, so only "shown", logged between the two switches, may reach
        // the tag FlPlatform_t; LogUtil's tag is the given tag with an FlPlatform_ prefix.
        LogUtil.log("t", "hidden");
        LogUtil.setDebugOpen(true);
        LogUtil.log("t", "shown");
        util.NativeDebugSwitch.debug("native shown");
        LogUtil.setDebugOpen(false);
        LogUtil.log("t", "hidden again");
        assertEquals(1, ShadowLog.getLogsForTag("FlPlatform_t").size());
        assertEquals("shown", ShadowLog.getLogsForTag("FlPlatform_t").get(0).msg);
        // The native switch must follow LogUtil's switch and log at DEBUG level.
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("NativeDebug").get(0).type);

        // With the cache-domain entry removed from the package's meta-data, a freshly started
        // activity must report an empty array, not null.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("FLA_GAME_CACHE_DOMAINS");
        assertEquals(0, AppDriver.start().activity.getCacheDomains().length);
    }
}
