/*
 * Reply to a token refresh request, returned at REST under "inventory". It carries the refreshed
 * token record.
 */
package org.fenlario.sso.header;

import java.sql.Timestamp;

import org.fenlario.header.message.APIEvent;
import org.fenlario.header.rest.RestResponse;

/**
 * @api refresh accessToken by refreshToken
 * @cli
 * @httpMsg {
 *  "org.fenlario.sso.header.APIRefreshSSOServerTokenMsg": {
 *      "token": "ed0c6627d31e427bbc8cea6060aae213"
 *  }
 * }
 * @msg {
 *  "org.fenlario.sso.header.APIRefreshSSOServerTokenEvent": {
 *      "success": true
 *  }
 * }
 */
@RestResponse(allTo = "inventory")
public class APIRefreshSSOServerTokenEvent extends APIEvent {

    private SSOServerTokenInventory inventory;
    public APIRefreshSSOServerTokenEvent(String apiId) {
        super(apiId);
    }

    /**
     * No-argument form used by the example builder, with no API id.
     */
    public APIRefreshSSOServerTokenEvent() {
        super(null);
    }

    public SSOServerTokenInventory getInventory() {
        return inventory;
    }

    public void setInventory(SSOServerTokenInventory inventory) {
        this.inventory = inventory;
    }

    /**
     * Builds sample output with random uuids and a fixed timestamp shared by both date fields.
     */
    public static APIRefreshSSOServerTokenEvent __example__() {
        APIRefreshSSOServerTokenEvent event = new APIRefreshSSOServerTokenEvent();
        SSOServerTokenInventory inventory = new SSOServerTokenInventory();
        inventory.setUuid(uuid());
        inventory.setAccessToken(uuid());
        inventory.setRefreshToken(uuid());
        inventory.setCreateDate(new Timestamp(1510669257141l));
        inventory.setLastOpDate(new Timestamp(1510669257141l));

        event.setInventory(inventory);
        return event;
    }
}
