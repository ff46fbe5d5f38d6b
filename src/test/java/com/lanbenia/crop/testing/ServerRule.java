package com.lanbenia.crop.testing;

import org.junit.rules.ExternalResource;

import app.privacy.PrivacyConfig;
import standin.StandInServer;

/**
 * Starts the stand-in server for a test and points the app's PrivacyConfig URLs at it.
 */
public class ServerRule extends ExternalResource {
    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        // Every test gets its own server, and the URLs are set again each time. A test that
        // changes one cannot affect the next.
        server = new StandInServer();
        PrivacyConfig.getInstance().remoteConfigUrl = server.url() + "/config";
        PrivacyConfig.getInstance().feedbackUrl = server.url() + "/";
        PrivacyConfig.getInstance().accountUrl = server.url() + "/account/";
    }

    @Override
    protected void after() {
        server.stop();
    }
}
