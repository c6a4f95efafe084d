/*
 * Mutable record of one social_user row, read and written by CGDBInstance, which can also render
 * itself as JSON.
 */
package com.caltanix.sdk.db.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A social friend of the current player, with the player id (fpid) that passport gave for it.
 */
public class SocialUserBean {
    private String currentFpid;
    private String sid;
    private String socialType;
    private String fpid;
    private String userName;
    private String picUrl;

    public String getCurrentFpid() {
        return currentFpid;
    }

    public void setCurrentFpid(String currentFpid) {
        this.currentFpid = currentFpid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSocialType() {
        return socialType;
    }

    public void setSocialType(String socialType) {
        this.socialType = socialType;
    }

    public String getFpid() {
        return fpid;
    }

    public void setFpid(String fpid) {
        this.fpid = fpid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    /**
     * Uses the keys "name" and "pic" rather than the field names, and leaves out currentFpid and
     * socialType. JSONObject.put with a null value removes the key, so unset fields are simply
     * absent from the output.
     */
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("sid", sid);
            json.put("fpid", fpid);
            json.put("name", userName);
            json.put("pic", picUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        // Gives the same JSON as toJsonObject, so the text shows only sid, fpid, name and pic.
        return toJsonObject().toString();
    }
}
