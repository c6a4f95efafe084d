// Stand-in for Unity's UnityPlayer (not served here): the SDK's Unity wrappers send their callbacks to the game's scripts through it; it keeps and prints each message.
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {

    /** Every message sent, as "gameObject.method: message". */
    public static final List<String> sent = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + ": " + message;
        sent.add(line);
        System.out.println("[unity] " + line);
    }
}
