package com.galtetro.lite;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/**
 * A test of the app in its host: the API stand-in answers, and the process ends after the test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {

    protected ApiServer server;

    @Before
    public void startStandIn() throws Exception {
        server = ApiServer.start();
    }

    @After
    public void endProcess() {
        server.stop();
        AppHost.resetProcess();
    }
}
