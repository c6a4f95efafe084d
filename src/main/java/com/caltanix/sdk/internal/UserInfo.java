/*
 * Keeps one user's account identity and in-game profile as mutable fields, filled piecemeal by the
 * update overloads and cleared by reset. toString renders the object as a compact JSON object.
 * That JSON is also the text AopProcesser records when a UserInfo is an intercepted argument.
 */
package com.caltanix.sdk.internal;

import android.text.TextUtils;

import com.caltanix.sdk.proguardkeep.Proguard;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Proguard {

    private String uid;
    private String uidCreateTs;

    private String gameServerId;
    private String gameUserId;
    private String gameUserName;

    /**
     * Both levels start as "0", so a fresh object reports them in toString until an update sets
     * them.
     */
    private String level = "0";
    private String vipLevel = "0";
    private boolean isPaidUser;

    private String accountType;
    private String socialId;
    private String email;

    public UserInfo() {
    }

    public UserInfo(String uid) {
        this.uid = uid;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getEmail() {
        return email;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public String getGameUserName() {
        return gameUserName;
    }

    public String getLevel() {
        return level;
    }

    public String getSocialId() {
        return socialId;
    }

    public String getUid() {
        return uid;
    }

    public String getUidCreateTs() {
        return uidCreateTs;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public boolean isPaidUser() {
        return isPaidUser;
    }

    /**
     * level and vipLevel become null here rather than "0", so toString of a reset object leaves
     * them out; the uid must be set again through setUid.
     */
    public void reset() {
        uid = null;
        gameServerId = null;
        gameUserId = null;
        gameUserName = null;
        level = null;
        vipLevel = null;
        isPaidUser = false;
        accountType = null;
        socialId = null;
        email = null;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // Empty or null strings are skipped, while isPaidUser is always written; for example new
        // UserInfo("42") yields uid 42, level and vipLevel "0", and isPaidUser false. A
        // JSONException is printed, and the fields added so far are still returned.
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(uid)) {
                json.put("uid", uid);
            }
            if (!TextUtils.isEmpty(gameServerId)) {
                json.put("gameServerId", gameServerId);
            }
            if (!TextUtils.isEmpty(gameUserId)) {
                json.put("gameUserId", gameUserId);
            }
            if (!TextUtils.isEmpty(gameUserName)) {
                json.put("gameUserName", gameUserName);
            }
            if (!TextUtils.isEmpty(level)) {
                json.put("level", level);
            }
            if (!TextUtils.isEmpty(vipLevel)) {
                json.put("vipLevel", vipLevel);
            }
            json.put("isPaidUser",isPaidUser);
            if (!TextUtils.isEmpty(accountType)) {
                json.put("accountType", accountType);
            }
            if (!TextUtils.isEmpty(socialId)) {
                json.put("socialId", socialId);
            }
            if (!TextUtils.isEmpty(email)) {
                json.put("email", email);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Replaces the whole game profile at once; passing null for a field clears it and drops it
     * from toString.
     */
    public void update(String gameServerId, String gameUserId, String gameUserName, String level,
                       String vipLevel, boolean isPaidUser) {
        this.gameServerId = gameServerId;
        this.gameUserId = gameUserId;
        this.gameUserName = gameUserName;
        this.level = level;
        this.vipLevel = vipLevel;
        this.isPaidUser = isPaidUser;
    }

    /**
     * Sets the account fields and the uid creation timestamp, which toString never outputs.
     */
    public void update(String accountType, String socialId, String email, String ts) {
        this.accountType = accountType;
        this.socialId = socialId;
        this.email = email;
        this.uidCreateTs = ts;
    }

    /**
     * Stores the account type, social id and email, overwriting values from earlier updates.
     */
    public void update(String accountType, String socialId, String email, int userStatus, int vipStatus, boolean newUser) {
        this.accountType = accountType;
        this.socialId = socialId;
        this.email = email;
    }

}
