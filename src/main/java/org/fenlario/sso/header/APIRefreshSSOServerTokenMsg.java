/*
 * Request to refresh an SSO server access token. It is sent as PUT /sso/server/token/refresh, and
 * RBAC checks are suppressed. The token is required; the duration is optional.
 */
package org.fenlario.sso.header;

import org.springframework.http.HttpMethod;
import org.fenlario.header.identity.Action;
import org.fenlario.header.identity.rbac.SuppressRBACCheck;
import org.fenlario.header.message.APIMessage;
import org.fenlario.header.message.APIParam;
import org.fenlario.header.rest.RestRequest;

/**
 * @api refresh accessToken by refreshToken
 * @cli
 * @httpMsg {
 *  "org.fenlario.sso.header.APIRefreshSSOServerTokenMsg": {
 *      "token": "ed0c6627d31e427bbc8cea6060aae213",
 *      "duration": 100
 *  }
 * }
 * @msg {
 *  "org.fenlario.sso.header.APIRefreshSSOServerTokenEvent": {
 *      "success": true
 *  }
 * }
 */

@SuppressRBACCheck
@Action(category = "identity")
@RestRequest(
        responseClass = APIRefreshSSOServerTokenEvent.class,
        path = "/sso/server/token/refresh",
        isAction = true,
        method = HttpMethod.PUT
)
public class APIRefreshSSOServerTokenMsg extends APIMessage {

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Mandatory; the request is rejected at parameter validation when this is absent.
     */
    @APIParam
    private String token;

    /**
     * May be null. When it is given, it must lie within 60 to 31536000 inclusive; the example's
     * value of 100 passes.
     */
    @APIParam(required = false, numberRange = {60, 31536000})
    private Long duration;

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public static APIRefreshSSOServerTokenMsg __example__() {
        APIRefreshSSOServerTokenMsg msg = new APIRefreshSSOServerTokenMsg();
        msg.setToken(uuid());
        msg.setDuration(100L);
        return msg;
    }
}
