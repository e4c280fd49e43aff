/*
 * Drives the app through its update flows against the stub server's update info. There is one test
 * per release kind the server offers (optional, force, auto) and per place the check starts from,
 * the splash or the settings. Each test builds an AppDriver, has the server offer a release before
 * or after launch, and presses keys. It then checks the dialog texts, the installer intent handed
 * outside the app and the server's recorded calls. The Before hook clears recorded calls and the
 * After hook withdraws offered releases, because the server outlives each test.
 */
package com.eltevel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.eltevel.tv.main.MainActivity;
import com.eltevel.tv.ui.activity.HomeSettingActivity;
import com.eltevel.tv.ui.activity.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Scanner;
import java.util.zip.ZipInputStream;

/**
 * App update against the stub's update info. The app is 1.8.3, the catalogue's newest release;
 * each test offers a newer one of the kind it needs.
 */
@RunWith(AppTestRunner.class)
public class AppUpdateTest {

    @Before
    public void forgetCalls() {
        // The call counts asserted below, such as one APK download, then count only this test's
        // requests.
        stub.StubServer.get().clearCalls();
    }

    @After
    public void withdrawReleases() {
        // The server is shared by the whole JVM; without this, a release offered here would still
        // be offered to later tests.
        stub.StubServer.get().restore();
    }

    /** The one installer intent the app handed out: the downloaded APK in the cache folder, holding the release. */
    private static void assertApkHandedToInstaller(AppDriver app, String version) throws IOException {
        // Exactly one intent left the app, so a second hand-off to the installer would fail here.
        assertEquals(1, app.outside.size());
        Intent install = app.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(app.app.getCacheDir(), apk.getParentFile());
        // The APK is read as a zip: its first entry must be assets/version.txt, with
        // versionName=<version> on its first line, which ties the downloaded file to the offered
        // release.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(apk))) {
            assertEquals("assets/version.txt", zip.getNextEntry().getName());
            assertEquals("versionName=" + version, new Scanner(zip, "UTF-8").nextLine());
        }
        // The path embeds the version, for example /android/tv/tv-1.9.0.apk for "1.9.0", and it
        // must have been fetched exactly once.
        assertEquals(1, app.server.calls("/android/tv/tv-" + version + ".apk").size());
    }

    private static void pressCheckUpdate(AppDriver app) {
        // These keys lead from home to the settings entry; the class assertion after them fails if
        // the layout sends focus elsewhere.
        app.press("DPAD_UP", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER");
        assertEquals(HomeSettingActivity.class, app.current().getClass());
        // Nine DOWN presses from the first settings item should land on the check-update item,
        // which is verified by the ending of the focused view's description.
        for (int i = 0; i < 9; i++) {
            app.press("DPAD_DOWN");
        }
        assertTrue(app.describe(app.focused()), app.describe(app.focused()).endsWith("[检查更新]"));
        app.press("DPAD_CENTER");
    }

    /** The splash finds an optional update; 现在升级 downloads it and hands it to the installer, and the app leaves. */
    @Test
    public void optionalUpdateAtStartIsDownloadedAndHandedToTheInstaller() throws IOException {
        AppDriver app = new AppDriver();
        app.server.offerRelease("1.9.0", "optional");
        app.launch();
        assertTrue(app.topDialog() instanceof UpdateDialog);
        assertTrue(app.texts().toString(), app.texts().containsAll(java.util.Arrays.asList("发现新版本 1.9.0", "新版本 1.9.0", "现在升级", "稍后升级")));
        // The first button has focus, so CENTER picks the upgrade-now choice.
        app.press("DPAD_CENTER");
        assertApkHandedToInstaller(app, "1.9.0");
        // After the hand-off no activity is left; the driver's events log serves as the failure
        // message.
        assertTrue(app.events(), app.current() == null);
    }

    /** 稍后升级 goes on to the home rows; the settings' 检查更新 finds the update again and installs it. */
    @Test
    public void laterAtStartGoesHomeAndSettingsCheckOffersItAgain() throws IOException {
        AppDriver app = new AppDriver();
        app.server.offerRelease("1.9.0", "optional");
        app.launch();
        // RIGHT moves focus to the second button, the later choice, before CENTER.
        app.press("DPAD_RIGHT", "DPAD_CENTER");
        assertEquals(MainActivity.class, app.current().getClass());
        assertTrue(app.outside.isEmpty());

        pressCheckUpdate(app);
        assertTrue(app.texts().toString(), app.texts().contains("发现新版本 1.9.0"));
        app.press("DPAD_CENTER");
        assertApkHandedToInstaller(app, "1.9.0");
        // Started from the settings, the app stays on the settings screen after the hand-off,
        // unlike the start from the splash.
        assertEquals(HomeSettingActivity.class, app.current().getClass());
    }

    /** With no newer release the settings' check says so. */
    @Test
    public void settingsCheckWithoutNewerReleaseSaysNewest() {
        AppDriver app = new AppDriver();
        app.launch();
        pressCheckUpdate(app);
        assertNull(app.topDialog());
        assertEquals("当前已是最新版本", String.valueOf(app.lastToast()));
        assertEquals(1, app.server.calls("/tv/update/info").size());
    }

    /** A forced update: BACK does not close it, and 退出 leaves the app without opening home. */
    @Test
    public void forcedUpdateBlocksBackAndDecliningExits() {
        AppDriver app = new AppDriver();
        app.server.offerRelease("1.9.0", "force");
        app.launch();
        assertTrue(app.texts().toString(), app.texts().containsAll(java.util.Arrays.asList("现在升级", "退出")));
        app.press("BACK");
        // BACK leaves both the dialog and the splash in place.
        assertTrue(app.topDialog() instanceof UpdateDialog);
        assertEquals(WelcomeActivity.class, app.current().getClass());
        app.press("DPAD_RIGHT", "DPAD_CENTER");
        assertNull(app.current());
        assertTrue(app.outside.isEmpty());
        // No call was recorded for /tv/main/, which shows that home was never loaded.
        assertTrue(app.server.calls("/tv/main/").isEmpty());
    }

    /** A forced update found from the settings waits, once downloaded, for 安装 before going to the installer. */
    @Test
    public void forcedUpdateFromSettingsWaitsForInstall() throws IOException {
        AppDriver app = new AppDriver();
        app.launch();
        // The release is offered only after launch, so the splash's check finds nothing and only
        // the settings' check sees it.
        app.server.offerRelease("1.9.0", "force");
        pressCheckUpdate(app);
        assertTrue(app.texts().toString(), app.texts().containsAll(java.util.Arrays.asList("发现新版本 1.9.0", "退出")));
        // This starts the download; the installer gets nothing until the install button is pressed
        // as well.
        app.press("DPAD_CENTER");
        assertTrue(app.texts().toString(), app.texts().contains("安装"));
        assertTrue(app.outside.isEmpty());
        app.press("DPAD_CENTER");
        assertApkHandedToInstaller(app, "1.9.0");
    }

    /** An automatic update downloads and goes to the installer without a key press. */
    @Test
    public void automaticUpdateDownloadsWithoutAsking() throws IOException {
        AppDriver app = new AppDriver();
        app.server.offerRelease("1.9.0", "auto");
        // With the auto kind, the download and the hand-off both happen during launch itself,
        // before any key press.
        app.launch();
        assertApkHandedToInstaller(app, "1.9.0");
        assertNull(app.current());
    }
}
