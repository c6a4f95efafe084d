package com.caltanix.sdk.marketing;

import com.caltanix.example.ExampleGame;
import com.caltanix.standin.StandInServer;

import java.io.File;
import java.util.List;

/**
 * The example game with the module "marketing" and its four helpers in its config.
 */
final class MarketingGames {

    static final File DATA_FILE = new File("src/test/resources/marketing-standin-data.json");

    /** Starts the stand-in server on the marketing data and launches the game until installed. */
    static StandInServer install() throws Exception {
        StandInServer server = StandInServer.start(0, DATA_FILE);
        System.setProperty("ddvolley.redirect", server.getBaseUrl());
        ExampleGame.launch(server.getBaseUrl() + "/api/config");
        ExampleGame.awaitTold("install:");
        return server;
    }

    /** The first line that starts with prefix, or null. */
    static String find(List<String> lines, String prefix) {
        for (String line : lines) {
            if (line.startsWith(prefix)) {
                return line;
            }
        }
        return null;
    }
}
