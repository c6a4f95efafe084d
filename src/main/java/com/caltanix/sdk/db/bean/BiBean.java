package com.caltanix.sdk.db.bean;

/**
 * A BI event kept in the database while it cannot be sent.
 */
public class BiBean {
    private final long id;
    private final String fpid;
    private final String bi_json;

    public BiBean(long id, String fpid, String bi_json) {
        this.id = id;
        this.fpid = fpid;
        this.bi_json = bi_json;
    }

    public long getId() {
        return id;
    }

    public String getFpid() {
        return fpid;
    }

    public String getBi_json() {
        return bi_json;
    }
}
