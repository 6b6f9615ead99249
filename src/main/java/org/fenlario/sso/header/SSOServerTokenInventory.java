/*
 * View of a server-issued token, returned by the refresh API; it carries the id, both tokens and
 * the two timestamps, and leaves out the entity's id token, user and session.
 */
package org.fenlario.sso.header;

import java.sql.Timestamp;

public class SSOServerTokenInventory {
    private String uuid;
    private String accessToken;
    private String refreshToken;
    private Timestamp createDate;
    private Timestamp lastOpDate;

    /**
     * Takes every value from the entity through its getters; a null entity throws
     * NullPointerException, and the refresh handler only calls this with the row that the update
     * returned after its lookup found it.
     */
    public static SSOServerTokenInventory valueOf(SSOServerTokenVO vo) {
        SSOServerTokenInventory inventory = new SSOServerTokenInventory();
        inventory.setUuid(vo.getUuid());
        inventory.setAccessToken(vo.getAccessToken());
        inventory.setRefreshToken(vo.getRefreshToken());
        inventory.setCreateDate(vo.getCreateDate());
        inventory.setLastOpDate(vo.getLastOpDate());
        return inventory;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public Timestamp getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Timestamp createDate) {
        this.createDate = createDate;
    }

    public Timestamp getLastOpDate() {
        return lastOpDate;
    }

    public void setLastOpDate(Timestamp lastOpDate) {
        this.lastOpDate = lastOpDate;
    }
}
