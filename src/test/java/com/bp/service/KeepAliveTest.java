package com.bp.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appStartRunsThePairWhichBindEachOtherAndRestartThePartnerThatGoes() {
        ComponentName local = new ComponentName(app, LocalService.class);
        ComponentName remote = new ComponentName(app, RemoteService.class);
        // The system's answers to each bind: the partner's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(local, new BindStatusCallback());
        shadowOf(app).setComponentNameAndServiceForBindService(remote, new BindStatusCallback());
        // As on Android, an unbind does not report a disconnection.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);

        Intent start = started(local);
        ServiceController<LocalService> localService = Robolectric.buildService(LocalService.class, start).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        // The remote process dies: the binding reports it and LocalService starts it again, and
        // the new RemoteService binds LocalService in turn.
        ServiceConnection localsBinding = shadowOf(app).getBoundServiceConnections().get(0);
        localsBinding.onServiceDisconnected(remote);
        ServiceController<RemoteService> remoteService = Robolectric.buildService(RemoteService.class, started(remote)).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());

        // Either one destroyed unbinds and starts its partner again.
        remoteService.destroy();
        started(local);
        localService.destroy();
        started(remote);
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
    }

    /** The next start with the pair's bind action (Robolectric also lists binds), of this service. */
    private Intent started(ComponentName service) {
        Intent intent = shadowOf(app).getNextStartedService();
        while (intent != null && !"com.bp.service".equals(intent.getAction())) {
            intent = shadowOf(app).getNextStartedService();
        }
        assertEquals(service, intent.getComponent());
        return intent;
    }
}
