/*
 * Declares two operations: building the request parameters for a user of a given client and type,
 * and refreshing a session's token, which reports failure as an ErrorCode.
 */
package org.fenlario.sso.oauth2.service;

import org.springframework.util.MultiValueMap;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.header.identity.SessionInventory;
import org.fenlario.iam2.entity.IAM2ResourceSourceType;

public interface OAuth2Manager {
    IAM2ResourceSourceType type = new IAM2ResourceSourceType("OAuth2");
    MultiValueMap<String, String> generateRequestPassword(String userName, String clientUuid, String clientType);
    ErrorCode refreshToken(SessionInventory session);
}
