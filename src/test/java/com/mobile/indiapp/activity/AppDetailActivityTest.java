package com.mobile.indiapp.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import app.message.helper.ProcessState;

import com.gamefun.apk2v.R;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StoreServer;

/** The app detail page: opened from a deep link, it shows the store's app with its cards. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailActivityTest {

    private StoreServer server;
    private ActivityController<AppDetailActivity> controller;

    @Before
    public void setUp() throws Exception {
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        server = NetTestSupport.startServer();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        server.stop();
    }

    @Test
    public void deepLinkShowsTheAppOfTheStore() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("nineapps://AppDetail?id=com.example.quicknotes"));
        try {
            controller = Robolectric.buildActivity(AppDetailActivity.class, link).setup();
        } catch (Throwable t) {
            t.printStackTrace(System.out);
            throw t;
        }
        AppDetailActivity activity = controller.get();
        NetTestSupport.await(() -> {
            TextView title = activity.findViewById(R.id.tv_name);
            return title != null && "Quick Notes".contentEquals(title.getText());
        });
    }
}
