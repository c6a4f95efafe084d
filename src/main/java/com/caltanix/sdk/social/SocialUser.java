package com.caltanix.sdk.social;

import com.caltanix.sdk.proguardkeep.Proguard;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user signed in on a social platform, as the platform gives it. Any field may be null.
 */
public class SocialUser implements Proguard {

    private final String id;
    private final String picUrl;
    private final String name;
    private final String gender;
    private final String email;
    private final String token;

    public SocialUser(String id, String picUrl, String name, String gender, String email, String token) {
        this.id = id;
        this.picUrl = picUrl;
        this.name = name;
        this.gender = gender;
        this.email = email;
        this.token = token;
    }

    /**
     * The user as JSON text; null fields are left out.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("pic_url", picUrl);
            json.put("name", name);
            json.put("gender", gender);
            json.put("email", email);
            json.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
