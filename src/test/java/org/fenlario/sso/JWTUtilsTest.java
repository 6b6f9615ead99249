/*
 * Checks JWTUtils round trips: a token made for a user validates back to that user with its extra
 * claims, while a token with a replaced signature, an expired one, or one signed under another key
 * validates to null.
 */
package org.fenlario.sso;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.auth0.jwt.JWT;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.fenlario.core.Host;
import org.fenlario.sso.oauth2.AuthGlobalProperty;

class JWTUtilsTest {
    @BeforeAll
    static void boot() {
        Host.boot();
    }

    @Test
    void issuedTokensValidateBackToTheirUser() {
        assertEquals("alice", JWTUtils.validateJwtToken(JWTUtils.generateJwtToken("alice", 60)));
        String withClaims = JWTUtils.generateJwtTokenWithClaim("bob", Map.of("level", 5), 60);
        assertEquals("bob", JWTUtils.validateJwtToken(withClaims));
        // The integer claim reads back as the string 5, so the utility stores claim values as
        // strings.
        assertEquals("5", JWT.decode(withClaims).getClaim("level").asString());
    }

    @Test
    void forgedOrExpiredTokensGiveNull() {
        String token = JWTUtils.generateJwtToken("alice", 60);
        // Keeps header and payload and swaps only the signature segment after the last dot.
        String forged = token.substring(0, token.lastIndexOf('.') + 1) + "c2lnbmVkIGJ5IHNvbWVvbmUgZWxzZQ";
        assertNull(JWTUtils.validateJwtToken(forged));
        assertNull(JWTUtils.validateJwtToken(JWTUtils.generateJwtToken("alice", -10)));
        // The key is a static setting read on each call; the finally restores it so later tests
        // sign with the original key.
        String key = AuthGlobalProperty.JWT_SECRET_KEY;
        AuthGlobalProperty.JWT_SECRET_KEY = "this deployment's own key";
        try {
            assertNull(JWTUtils.validateJwtToken(token));
            assertEquals("alice", JWTUtils.validateJwtToken(JWTUtils.generateJwtToken("alice", 60)));
        } finally {
            AuthGlobalProperty.JWT_SECRET_KEY = key;
        }
    }
}
