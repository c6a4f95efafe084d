// Stand-in for Unity's UnityPlayer (the engine is not rebuilt): keeps and prints the messages sent to the game's objects.
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {

    /** What was sent, in order, as "gameObject method message". */
    public static final List<String> sent = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + " " + method + " " + message;
        sent.add(line);
        System.out.println("[unity] " + line);
    }
}
