/*
 * Holds the optional install overrides, set by chained setters that each return the same object. A
 * field stays null until its setter is called, and toJsonString writes only the fields that are
 * set.
 */
package com.caltanix.sdk;

import com.caltanix.sdk.proguardkeep.Proguard;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a game may override when it calls CGSdk.install. Unset values keep the SDK's defaults.
 */
public class CGSettings implements Proguard {

    public enum EnviromentType implements Proguard {
        Sandbox,
        Production
    }

    public enum PlatformType implements Proguard {
        android,
        amazon
    }

    private String passportVersion;
    private String configVersion;
    /**
     * Stored as given, with no check that it is a URL or non-null.
     */
    private String configEndpoint;
    private PlatformType platformType;

    public String getPassprotVersion() {
        return passportVersion;
    }

    public CGSettings setPassportVersion(String passportVersion) {
        this.passportVersion = passportVersion;
        return this;
    }

    public String getConfigVersion() {
        return configVersion;
    }

    public CGSettings setConfigVersion(String configVersion) {
        this.configVersion = configVersion;
        return this;
    }

    /**
     * The full URL of the config server, used as it is.
     */
    public String getConfigEndpoint() {
        return configEndpoint;
    }

    public CGSettings setConfigEndpoint(String configEndpoint) {
        this.configEndpoint = configEndpoint;
        return this;
    }

    public PlatformType getPlatformType() {
        return platformType;
    }

    public CGSettings setPlatformType(PlatformType platformType) {
        this.platformType = platformType;
        return this;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("passport_version", passportVersion);
            json.put("config_version", configVersion);
            json.put("config_endpoint", configEndpoint);
            // name() gives the constant as declared, so the platform is "android" or "amazon".
            // When unset it becomes null, and since put removes null values it is left out like
            // any other unset field.
            json.put("platform", platformType == null ? null : platformType.name());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public String toString() {
        // Gives the same text as toJsonString, so logging a settings object prints its JSON.
        return toJsonString();
    }
}
