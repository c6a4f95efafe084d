package com.caltanix.sdk.marketing;

import com.caltanix.example.ExampleGame;
import com.caltanix.standin.StandInServer;

import java.util.List;

/**
 * The example game, whose config has the module "marketing" and its four helpers.
 */
final class MarketingGames {

    /** Starts the stand-in server and launches the game until installed. */
    static StandInServer install() throws Exception {
        StandInServer server = ExampleGame.startServer();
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
