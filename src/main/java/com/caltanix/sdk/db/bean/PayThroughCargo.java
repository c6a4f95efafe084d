/*
 * Mutable holder for one pay_through_cargo row, filled by CGDBInstance when reading and handed
 * back to it for saving and deleting.
 */
package com.caltanix.sdk.db.bean;

/**
 * The game's pass-through cargo and server id of a purchase, kept until the purchase is done.
 */
public class PayThroughCargo {
    /**
     * -1 marks a cargo not yet stored: addPayThroughCargo inserts such a cargo and replaces the id
     * with the new row id, while any id of zero or more makes it update that row.
     */
    private long id = -1;
    private String sku_id;
    private String purchase_token;
    private String through_cargo;
    private String server_id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSku_id() {
        return sku_id;
    }

    public void setSku_id(String sku_id) {
        this.sku_id = sku_id;
    }

    public String getPurchase_token() {
        return purchase_token;
    }

    public void setPurchase_token(String purchase_token) {
        this.purchase_token = purchase_token;
    }

    public String getThrough_cargo() {
        return through_cargo;
    }

    public void setThrough_cargo(String through_cargo) {
        this.through_cargo = through_cargo;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    @Override
    public String toString() {
        return String.format("PayThroughCargo{id=%d, sku_id=%s, purchase_token=%s, through_cargo=%s, server_id=%s}",
                id, sku_id, purchase_token, through_cargo, server_id);
    }
}
