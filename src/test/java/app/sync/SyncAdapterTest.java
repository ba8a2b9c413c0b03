/*
 * Creates SyncService and binds it with the sync adapter action. It then calls the static
 * adapter's onPerformSync directly, with the authenticator's account and a client of the sync
 * provider, and expects the next started service to be WorkerService.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import com.mobile.indiapp.service.WorkerService;
import com.mobile.indiapp.sync.AuthenticatorService;
import com.mobile.indiapp.sync.SyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sync keep-alive: the sync service's adapter starts the worker service on every sync. */
@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {

    @Test
    public void syncStartsTheWorkerService() {
        Application app = RuntimeEnvironment.getApplication();
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        // A non-null binder for the sync adapter action shows the service answers the bind the
        // framework makes.
        assertNotNull(service.onBind(new Intent("android.content.SyncAdapter")));
        // Drains every service the app had already queued, so the one read at the end is the one
        // the sync started.
        while (shadowOf(app).getNextStartedService() != null) {
            // services the app's own start launched
        }

        // the framework runs a sync only with a client of the authority's provider
        ContentProviderClient provider = app.getContentResolver()
                .acquireContentProviderClient("com.gamefun.apk2v.sync.provider");
        assertNotNull(provider);
        // Calls the adapter directly, as the framework would, with an empty extras bundle and a
        // fresh SyncResult.
        SyncService.syncAdapter.onPerformSync(AuthenticatorService.getAccount(), new Bundle(),
                "com.gamefun.apk2v.sync.provider", provider, new SyncResult());

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WorkerService.class.getName(), started.getComponent().getClassName());
    }
}
