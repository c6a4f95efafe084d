/*
 * The example game's launch activity. onCreate registers a permission listener, asks for the
 * camera as an extra permission and installs the SDK with the config URL from the launch intent,
 * and each SDK callback records its outcome through tell. The static told list is what
 * ExampleGame.awaitTold polls, so a test learns of install and the other results only through
 * lines added here.
 */
package com.caltanix.example;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.CGSettings;
import com.caltanix.sdk.dynamicproxy.AnnotationActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example game's launch activity: it starts the SDK as a game does and writes down what the
 * SDK tells it. Marked for the SDK's aspect, which hands its onCreate and onActivityResult to CGSdk.
 */
@AnnotationActivity
public class GameActivity extends Activity {

    /** The config server to use, given by whoever starts the game. */
    public static final String EXTRA_CONFIG_ENDPOINT = "config_endpoint";
    /**
     * Probed in this order after a successful install, and the told line keeps that order: with
     * only bi and rum enabled it ends "enabled modules [bi, rum]".
     */
    public static final String[] MODULES = {"bi", "rum", "social", "account", "payment", "support", "marketing", "caffeine"};

    /** What the SDK told the game, in order. */
    public static final List<String> told = new CopyOnWriteArrayList<>();

    /**
     * told is a copy-on-write list, so awaitTold can iterate over it while a callback adds a line
     * without a ConcurrentModificationException.
     */
    static void tell(String line) {
        told.add(line);
        System.out.println("[game] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CGSdk.registerRequestPermissionListener(new CGSdk.OnRequestPermissionListener() {
            @Override
            public void onRequestPermissionResult(HashMap<String, Integer> result) {
                tell("permissions: " + result);
            }
        });
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        CGSdk.setExtraPermission(this, permissions);

        // getStringExtra returns null when the launch intent lacks the extra, so the endpoint is
        // then left unset.
        CGSettings settings = new CGSettings().setConfigEndpoint(getIntent().getStringExtra(EXTRA_CONFIG_ENDPOINT));
        CGSdk.install(settings, new CGSdk.OnInstallSdkListener() {
            @Override
            public void onSuccess() {
                List<String> enabled = new ArrayList<>();
                for (String module : MODULES) {
                    if (CGSdk.isModuleEnabled(module)) {
                        enabled.add(module);
                    }
                }
                tell("install: onSuccess, enabled modules " + enabled);
            }

            @Override
            public void onError(CGError error) {
                tell("install: onError " + error.toJsonString());
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes each permission result on to CGSdk, the counterpart of the extra permission asked
        // for in onCreate.
        CGSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
