/*
 * Creates and verifies HMAC-signed tokens. The two generate methods stamp the subject, the issue
 * time, a fixed issuer and an expiry, then sign with the shared key. validateJwtToken checks a
 * token against that same key and returns its subject. Each call reads the key afresh, so a token
 * stops validating once the key changes.
 */
package org.fenlario.sso;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTCreator;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.DecodedJWT;

import java.util.Date;
import java.util.Map;

import org.fenlario.sso.oauth2.AuthGlobalProperty;
import org.fenlario.utils.Utils;
import org.fenlario.utils.logging.CLogger;

/**
 * Issues and checks HMAC-SHA256 signed JWTs whose subject is the user name, under the key set in
 * jwt.secret.key. Every failure is logged and returned as null, never thrown.
 */
public class JWTUtils {

    private static final CLogger logger = Utils.getLogger(JWTUtils.class);
    /**
     * Written into every issued token, but validation never requires it, so the issuer is not
     * checked.
     */
    private static final String ISSUER_NAME = "ZStack.io";

    /**
     * Expiry is the current time in milliseconds plus the seconds times 1000. For example, 3600
     * gives a token that is valid for one hour, and 0 or a negative value yields a token that has
     * already expired.
     */
    public static String generateJwtToken(String username, long expirationTimeInSeconds) {
        try {
            return JWT.create()
                    .withSubject(username)
                    .withIssuedAt(new Date())
                    .withIssuer(ISSUER_NAME)
                    .withExpiresAt(new Date(System.currentTimeMillis() + expirationTimeInSeconds * 1000L))
                    .sign(Algorithm.HMAC256(AuthGlobalProperty.JWT_SECRET_KEY));
        } catch (Exception e) {
            logger.warn(String.format("generateToken failed, %s", e.getMessage()), e);
            return null;
        }
    }

    public static String generateJwtTokenWithClaim(String username, Map<String, Object> claims, long expirationTimeInSeconds) {
        try {
            JWTCreator.Builder jwtBuilder = JWT.create()
                    .withSubject(username)
                    .withIssuedAt(new Date())
                    .withIssuer(ISSUER_NAME)
                    .withExpiresAt(new Date(System.currentTimeMillis() + expirationTimeInSeconds * 1000L));
            // Each value is stored as a string through String.valueOf, so 5 becomes "5" and null
            // becomes "null". A null map throws and ends in the null return.
            claims.forEach((key, value) -> {
                jwtBuilder.withClaim(key, String.valueOf(value));
            });
            return jwtBuilder.sign(Algorithm.HMAC256(AuthGlobalProperty.JWT_SECRET_KEY));
        } catch (Exception e) {
            logger.warn(String.format("generateTokenWithClaim failed, %s", e.getMessage()), e);
            return null;
        }
    }

    public static String validateJwtToken(String token) {
        try {
            DecodedJWT decodedJWT = JWT.require(Algorithm.HMAC256(AuthGlobalProperty.JWT_SECRET_KEY))
                    .build()
                    .verify(token);
            // Reached only after the library has accepted the signature and the expiry; a forged,
            // expired or malformed token goes to the catch.
            return decodedJWT.getSubject();
        } catch (Exception e) {
            logger.warn(String.format("validateToken failed, %s", e.getMessage()), e);
            return null;
        }
    }
}
