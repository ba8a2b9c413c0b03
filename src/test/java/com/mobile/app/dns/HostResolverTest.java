/*
 * Tests HostResolver's DNS lookup against backup hosts read from app prefs under "key_config_url".
 * That key holds JSON with "api" and "log" lists, and setUp writes it again before every test.
 */
package com.mobile.app.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import app.util2.PrefsStore;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Host failover: the app's DNS lookup falls back on the backup hosts the server listed. */
@RunWith(RobolectricTestRunner.class)
public class HostResolverTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Only the first api entry resolves, to the local address; the others use the reserved
        // .invalid domain, which never resolves.
        PrefsStore.putStringInAppPrefs(app, "key_config_url",
                "{\"api\":[\"http://127.0.0.1:8080\",\"http://api.b.invalid\"],\"log\":[\"http://l.a.invalid\"]}");
    }

    @Test
    public void unresolvableApiHostIsReachedThroughTheFirstBackup() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Dns dns = HostResolver.createDnsLookup(app);

        // The host fails to resolve, so the answer comes from the first api backup, 127.0.0.1.
        List<InetAddress> addresses = dns.lookup("api.down.invalid");

        assertEquals("127.0.0.1", addresses.get(0).getHostAddress());
    }

    @Test(expected = UnknownHostException.class)
    public void anUnresolvableHostWithoutSavedBackupsIsUnknown() throws Exception {
        // With the key gone there are no backups, and the lookup throws UnknownHostException.
        PrefsStore.removeKey(app, "key_config_url");
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);

        HostResolver.createDnsLookup(app).lookup("api.down.invalid");
    }

    @Test
    public void withoutNetworkPermissionsNothingIsLookedUp() throws Exception {
        // No permissions are granted in this test; the lookup returns null instead of throwing.
        assertNull(HostResolver.createDnsLookup(app).lookup("127.0.0.1"));
    }

    @Test
    public void apiAndLogHostsUseTheirOwnListAndOthersNone() {
        // Going by these cases, an "api." host maps to the first api entry, an "l." host to the
        // log entry, and any other host to null.
        assertEquals("http://127.0.0.1:8080", HostResolver.pickBackupUrl("api.other.invalid"));
        assertEquals("http://l.a.invalid", HostResolver.pickBackupUrl("l.x.invalid"));
        assertNull(HostResolver.pickBackupUrl("cdn.x.invalid"));
    }
}
