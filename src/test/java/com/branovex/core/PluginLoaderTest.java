/*
 * Robolectric tests of which plugin file gets installed, when it is upgraded, and which plugin
 * package the channel check binds. load acts as a fresh process: it resets TestHost, registers a
 * service under the standard package, runs a PluginLoader thread to its end and drains the main
 * looper before it reads serviceBound. installed reads the standard package's version code from
 * PluginManager. start instead sets the channel meta-data and runs the whole start-up, then
 * reports which package's service got a message.
 */
package com.branovex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import cn.egame.terminal.droidplugin.host.HostMsgClient;
import cn.egame.terminal.droidplugin.manager.PluginManager;

import com.branovex.portal.ChannelCheckServer;
import com.branovex.usersdk.plugin.PluginMsgService;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The plugin file PluginLoader installs, the package the channel check picks. */
@RunWith(RobolectricTestRunner.class)
public class PluginLoaderTest {
    private static final String STD = "com.branovex.usersdk";
    private static final String THIRD = "com.branovex.usersdkthirdparty";
    private final Application app = TestHost.app();
    /**
     * Directory where the chosen plugin file is kept, under a name made of a prefix and its
     * version code, such as USDK_301.
     */
    private final File user = new File(app.getFilesDir(), "user");

    @Before
    public void setUp() {
        TestHost.reset();
    }

    /** A new process runs PluginLoader as ChannelCheckCallback starts it; true once bound. */
    private boolean load() throws Exception {
        TestHost.reset();
        TestHost.plugin(STD);
        UserManager manager = UserManager.getInstance();
        manager.context = app;
        PluginManager.getInstance().init(app);
        PluginLoader loader = new PluginLoader(manager, false, app);
        loader.start();
        // join comes before idle, so every message the loader thread posted is queued when the
        // main looper drains.
        loader.join();
        shadowOf(Looper.getMainLooper()).idle();
        return manager.serviceBound;
    }

    private int installed() {
        for (PackageInfo info : PluginManager.getInstance().getInstalledPackages(0)) {
            if (STD.equals(info.packageName)) {
                return info.versionCode;
            }
        }
        // 0 means the standard package is not installed, which the failure test asserts.
        return 0;
    }

    private void put302OnSdCard() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "egame/usdk3x");
        dir.mkdirs();
        Files.copy(new File("target/test-plugins/USDK_302").toPath(), new File(dir, "USDK_302").toPath());
    }

    @Test
    public void assetPluginInstalledThenStartedWithoutUpdate() throws Exception {
        assertTrue(load());
        // First start: there is no data or SD card file, so the asset plugin, version 301, is
        // copied in and installed.
        assertTrue(new File(user, "USDK_301").exists());
        assertEquals(301, installed());
        // next start: the data plugin is up to date and installed
        assertTrue(load());
        assertEquals(301, installed());
        // No toast: neither start hit an error.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void newerSdCardPluginWinsOverAsset() throws Exception {
        // 302 on the SD card beats the asset's 301.
        put302OnSdCard();
        assertTrue(load());
        assertTrue(new File(user, "USDK_302").exists());
        assertEquals(302, installed());
    }

    @Test
    public void installedPluginUpgradedByNewerFile() throws Exception {
        assertTrue(load());
        put302OnSdCard();
        // data plugin 301 is older than the SD card's: replaces the installed one
        assertTrue(load());
        assertEquals(302, installed());
    }

    @Test
    public void badPluginOrFailedInstallLeavesItUnbound() throws Exception {
        user.mkdirs();
        File garbage = new File(user, "USDK_305");
        // Version 305 is the highest present, so this unreadable file is the one tried.
        Files.write(garbage.toPath(), "not an apk".getBytes());
        assertFalse(load());
        assertEquals(0, installed());
        // the bad file is dropped, and the init-failure notice
        assertFalse(garbage.exists());
        assertEquals("初始化失败，请退出后重试。", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // PluginManager can't keep its copy: the init-failure notice
        new File(app.getFilesDir(), "plugins").createNewFile();
        assertFalse(load());
        assertEquals("初始化失败，请退出后重试。", ShadowToast.getTextOfLatestToast());
    }

    /** A new process whose manifest names the channel, started as the game does; who got bound. */
    private String start(int channel) {
        TestHost.reset();
        PluginMsgService std = TestHost.plugin(STD);
        PluginMsgService third = TestHost.plugin(THIRD);
        Bundle meta = new Bundle();
        meta.putInt("EGAME_CHANNEL", channel);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = meta;
        TestHost.start();
        // Concatenated so that if both services got a message, the result names both and the next
        // check fails.
        String bound = (third.received.isEmpty() ? "" : THIRD) + (std.received.isEmpty() ? "" : STD);
        // SdkTags.packageName must agree with the package that was actually bound.
        assertEquals(SdkTags.packageName, bound);
        return bound;
    }

    @Test
    public void portalAnswerPicksPluginPackage() throws Exception {
        ChannelCheckServer portal = new ChannelCheckServer();
        // Channel 7 answers true and channel 8 false; start(7) binds the third-party package and
        // start(8) the standard one.
        portal.addChannel("7", true);
        portal.addChannel("8", false);
        portal.start();
        try {
            assertEquals(THIRD, start(7));
            assertEquals(STD, start(8));
            // unknown channel
            assertEquals(STD, start(9));
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            portal.stop();
        }
    }

    @Test
    public void badAnswerOrNoPortalFallsBackToStandard() throws Exception {
        // Port 0 lets the system pick a free loopback port.
        HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bad.createContext("/", exchange -> {
            // A query ending in =7 gets an HTML page instead of the expected answer; any other
            // query gets an empty body.
            byte[] body = exchange.getRequestURI().getQuery().endsWith("=7") ? "<html>busy</html>".getBytes() : new byte[0];
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        bad.start();
        // HTTP requests that honour the JVM proxy properties now reach this server, whatever host
        // they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(bad.getAddress().getPort()));
        try {
            assertEquals(STD, start(7));
            // an empty answer
            assertEquals(STD, start(8));
            // the port is closed now
            bad.stop(0);
            assertEquals(STD, start(7));
        } finally {
            // Cleared so later tests are not sent through the proxy.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void newestPluginFileByVersionAndUserDirDeleted() throws Exception {
        user.mkdirs();
        // As strings, USDK_99 would sort after USDK_301, so getting USDK_301 back shows that
        // versions are compared as numbers.
        for (String name : new String[] {"USDK_99", "USDK_301", "THIRD_PARTY_USDK_302"}) {
            new File(user, name).createNewFile();
        }
        assertEquals("USDK_301", HostMsgClient.findLatestUsdk(app, false).getName());
        File third = HostMsgClient.findLatestUsdk(app, true);
        assertEquals(302, (int) HostMsgClient.parseUsdkVersion(third, true));
        // USDK_400 was never created and parses to 0.
        assertEquals(0, (int) HostMsgClient.parseUsdkVersion(new File(user, "USDK_400"), false));
        HostMsgClient.deleteUserDir(app);
        assertFalse(user.exists());
        put302OnSdCard();
        // Removes the SD card plugin directory along with its files.
        HostMsgClient.deleteExternalUsdkDir();
        assertFalse(new File(Environment.getExternalStorageDirectory(), "egame/usdk3x").exists());
    }
}
