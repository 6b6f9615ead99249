/*
 * Runs the plug-in's login flows end to end against SSOExample's host, mock identity provider and
 * helpers. An OIDC client that maps by token, an OAuth2 client that maps by user info, and a CAS
 * client are stored once; each test uses its own user names, so tests share the database without
 * meeting. Covered are virtual ID creation, attribute and group rewriting on repeat logins,
 * refusals, handler registration, token choice, introspection, refresh of provider and server
 * tokens, the password grant form and driver deletion checks.
 */
package org.fenlario.sso;

import static org.fenlario.example.SSOExample.*;
import static org.junit.jupiter.api.Assertions.*;

import com.auth0.jwt.JWT;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.util.MultiValueMap;
import org.fenlario.core.Platform;
import org.fenlario.core.db.Q;
import org.fenlario.header.Component;
import org.fenlario.header.errorcode.OperationFailureException;
import org.fenlario.header.identity.SessionInventory;
import org.fenlario.iam2.entity.IAM2ProjectAccountRefVO;
import org.fenlario.iam2.entity.IAM2VirtualIDAttributeVO;
import org.fenlario.iam2.entity.IAM2VirtualIDAttributeVO_;
import org.fenlario.iam2.entity.IAM2VirtualIDVO;
import org.fenlario.iam2.entity.IAM2VirtualIDVO_;
import org.fenlario.sso.cas.service.CasClientManager;
import org.fenlario.sso.cas.service.CasClientManagerImpl;
import org.fenlario.sso.cas.service.CasLoginIAM2;
import org.fenlario.sso.header.APIRefreshSSOServerTokenEvent;
import org.fenlario.sso.header.OAuth2ClientVO;
import org.fenlario.sso.header.SSOClientVO;
import org.fenlario.sso.header.ThirdClientAccountRefVO;
import org.fenlario.sso.header.ThirdClientAccountRefVO_;
import org.fenlario.sso.oauth2.AuthGlobalProperty;
import org.fenlario.sso.oauth2.service.OAuth2LoginIAM2;
import org.fenlario.sso.oauth2.service.OAuth2ManagerImpl;
import org.fenlario.sso.oauth2.service.PluginProvider;

/**
 * The plug-in's jobs, through its own classes as the host joins them (see SSOExample).
 */
class SSOJobsTest {
    static OAuth2ClientVO oidc;
    static OAuth2ClientVO byUserInfo;
    static SSOClientVO cas;
    static OAuth2ManagerImpl manager;

    @BeforeAll
    static void boot() throws Exception {
        start();
        oidc = storeOAuth2Client("OIDC", false);
        byUserInfo = storeOAuth2Client("OAuth2", true);
        cas = storeCasClient();
        manager = host.getBean(OAuth2ManagerImpl.class);
    }

    @Test
    void casLoginMakesTheVirtualIDOnce() {
        // As the assertions show, uid becomes the name, mail an attribute and ou the description.
        Map<String, String> attributes = Map.of("uid", "cas1", "mail", "cas1@example.com", "ou", "operations");
        assertEquals("cas1", casLogin(cas, attributes));
        IAM2VirtualIDVO vo = virtualID("cas1");
        assertEquals("CAS", vo.getType());
        assertEquals("operations", vo.getDescription());
        // Only mail is stored as an attribute; uid and ou fill fields of the virtual ID itself.
        assertEquals(Map.of("mail", "cas1@example.com"), attributes(vo.getUuid()));
        assertTrue(Q.New(ThirdClientAccountRefVO.class).eq(ThirdClientAccountRefVO_.clientUuid, cas.getUuid())
                .eq(ThirdClientAccountRefVO_.resourceUuid, vo.getUuid()).isExists());
        // A second login with the same attributes must reuse the virtual ID instead of making
        // another.
        casLogin(cas, attributes);
        assertEquals(1, Q.New(IAM2VirtualIDVO.class).eq(IAM2VirtualIDVO_.name, "cas1").listValues().size());
        // The handler found by its type key opens a session for the very virtual ID made above.
        assertEquals(vo.getUuid(), host.getBean(CasClientManager.class).getCasLogin("cas-iam2").getSession("cas1").getUserUuid());
    }

    @Test
    void casLoginRefusals() throws Exception {
        // Registers a user at the mock provider with a description, then logs in through OIDC so
        // that name belongs to an OIDC virtual ID.
        claims("taken", "research");
        login(oidc, "taken");
        // A name made by another login type refuses the CAS login.
        assertThrows(OperationFailureException.class, () -> casLogin(cas, Map.of("uid", "taken")));
        // Attributes without uid give no login name, and the login fails.
        assertThrows(OperationFailureException.class, () -> casLogin(cas, Map.of("mail", "nobody@example.com")));
        // A type key with no registered handler throws instead of returning null.
        assertThrows(OperationFailureException.class, () -> host.getBean(CasClientManager.class).getCasLogin("cas-iam1"));
    }

    @Test
    void twoHandlersOfOneLoginTypeFailStart() {
        // A second bean of each login class makes the registry list two handlers of one type, so
        // each fresh manager's start must throw.
        host.registerBean("secondCasLogin", CasLoginIAM2.class);
        host.registerBean("secondOAuth2Login", OAuth2LoginIAM2.class);
        try {
            for (Component manager : List.of(new CasClientManagerImpl(), new OAuth2ManagerImpl())) {
                // Fresh instances are wired by hand so the host's running managers stay untouched;
                // the finally removes the extra beans for the other tests.
                host.getAutowireCapableBeanFactory().autowireBean(manager);
                assertThrows(OperationFailureException.class, manager::start);
            }
        } finally {
            host.removeBeanDefinition("secondCasLogin");
            host.removeBeanDefinition("secondOAuth2Login");
        }
    }

    @Test
    void oidcLoginByTokenRewritesAttributesAndGroups() throws Exception {
        // Starts with two groups; the email and groups are then changed at the provider and the
        // same user logs in again.
        Map<String, Object> claims = claims("tok1", "research", "dev", "ops");
        String redirect = login(oidc, "tok1");
        // The browser goes to the client's URL with the session, and the login also adds a
        // projectUuid.
        assertTrue(redirect.startsWith("http://localhost:5000/main?sessionUuid="), redirect);
        assertTrue(redirect.contains("projectUuid="), redirect);
        IAM2VirtualIDVO vo = virtualID("tok1");
        assertEquals("OIDC", vo.getType());
        assertEquals("research", vo.getDescription());
        assertEquals("tok1@example.com", attributes(vo.getUuid()).get("mail"));
        assertEquals(List.of("dev", "ops"), groups(vo.getUuid()).stream().sorted().toList());
        // The login stored the provider's tokens for the session, refresh token included.
        assertNotNull(storedToken(session(redirect)).getRefreshToken());

        claims.put("email", "tok1@research.example.com");
        claims.put("groups", List.of("admin", "dev"));
        login(oidc, "tok1");
        // A repeat login keeps the virtual ID and replaces attribute values and the group set
        // instead of adding to them.
        assertEquals(vo.getUuid(), virtualID("tok1").getUuid());
        assertEquals("tok1@research.example.com", attributes(vo.getUuid()).get("mail"));
        assertEquals(List.of("admin", "dev"), groups(vo.getUuid()).stream().sorted().toList());
        // The count stays at two, so a changed value replaces its row instead of adding one.
        assertEquals(2, Q.New(IAM2VirtualIDAttributeVO.class).eq(IAM2VirtualIDAttributeVO_.virtualIDUuid, vo.getUuid()).listValues().size());

        // A single string instead of a list is taken as one group.
        claims.put("groups", "ops");
        login(oidc, "tok1");
        assertEquals(List.of("ops"), groups(vo.getUuid()));
    }

    @Test
    void oauth2LoginByUserInfo() throws Exception {
        // Same checks through the user-info client: type OAuth2, with description and groups from
        // the user-info answer.
        Map<String, Object> claims = claims("info1", "support", "helpdesk");
        login(byUserInfo, "info1");
        IAM2VirtualIDVO vo = virtualID("info1");
        assertEquals("OAuth2", vo.getType());
        assertEquals("support", vo.getDescription());
        assertEquals(List.of("helpdesk"), groups(vo.getUuid()));

        claims.put("groups", "ops");
        login(byUserInfo, "info1");
        assertEquals(List.of("ops"), groups(vo.getUuid()));
    }

    @Test
    void oauth2LoginRefusals() throws Exception {
        claims("twice", "research");
        login(oidc, "twice");
        // A name made through the OIDC client is refused through the other OAuth2 client.
        assertThrows(OperationFailureException.class, () -> login(byUserInfo, "twice"));
        // A user the provider knows only by email cannot be mapped, and the login fails.
        users.put("nameless", new HashMap<>(Map.of("email", "nameless@example.com")));
        assertThrows(OperationFailureException.class, () -> login(oidc, "nameless"));
        assertThrows(OperationFailureException.class, () -> manager.getOAuth2Login("oauth2-iam1"));
    }

    @Test
    void tokenNameFollowsClientTypeUnlessSet() {
        OAuth2LoginIAM2 login = host.getBean(OAuth2LoginIAM2.class);
        // OIDC reads the id token and OAuth2 the access token, unless the static setting forces
        // the access token; the finally restores it.
        assertEquals("id_token", login.getTokenName("OIDC"));
        assertEquals("access_token", login.getTokenName("OAuth2"));
        AuthGlobalProperty.OAUTH2_TOKEN_USE = true;
        try {
            assertEquals("access_token", login.getTokenName("OIDC"));
        } finally {
            AuthGlobalProperty.OAUTH2_TOKEN_USE = false;
        }
    }

    @Test
    void loginByTokenIntrospection() throws Exception {
        claims("intro1", "research");
        // Gets the provider's tokens for the user, so introspection can be called with them
        // directly.
        Login login = signIn(oidc, "intro1");
        String access = login.tokens().get("access_token");
        // Valid tokens finish a login with a session in the redirect; an empty refresh token and
        // an unknown access token each return a fixed error message.
        assertTrue(introspect(oidc, login, access, login.tokens().get("refresh_token")).contains("sessionUuid="));
        assertEquals("refresh_token is not null", introspect(oidc, login, access, ""));
        assertEquals("accecc_token or id_token active is false", introspect(oidc, login, "not-a-token", "x"));
    }

    @Test
    void refreshingTheProviderTokensOfASession() throws Exception {
        claims("ref1", "research");
        SessionInventory fresh = session(login(oidc, "ref1"));
        String freshToken = storedToken(fresh).getAccessToken();
        // A negative lifetime makes the mock provider hand out already expired tokens for the next
        // three logins; 300 restores normal ones.
        idp.setTokenSeconds(-60);
        SessionInventory expired = session(login(oidc, "ref1"));
        SessionInventory skipped = session(login(oidc, "ref1"));
        SessionInventory loggedOut = session(login(oidc, "ref1"));
        idp.setTokenSeconds(300);

        // A fresh token is left as it was and null means no error, while an expired one is
        // replaced.
        assertNull(manager.refreshToken(fresh));
        assertEquals(freshToken, storedToken(fresh).getAccessToken());
        String expiredToken = storedToken(expired).getAccessToken();
        assertNull(manager.refreshToken(expired));
        assertNotEquals(expiredToken, storedToken(expired).getAccessToken());

        // After logout at the provider the refresh fails with INVALID_SSO_TOKEN, and the session's
        // stored tokens are gone afterwards.
        logOut(oidc, storedToken(loggedOut).getRefreshToken());
        assertEquals("INVALID_SSO_TOKEN", manager.refreshToken(loggedOut).getCode());
        assertNull(storedToken(loggedOut));

        String skippedToken = storedToken(skipped).getAccessToken();
        // With refresh skipped, an expired token stays as it was and no error is reported.
        AuthGlobalProperty.SKIP_REFRESH_TOKEN = true;
        try {
            assertNull(manager.refreshToken(skipped));
        } finally {
            AuthGlobalProperty.SKIP_REFRESH_TOKEN = false;
        }
        assertEquals(skippedToken, storedToken(skipped).getAccessToken());
    }

    @Test
    void loggedOutRefreshTokenIsRefused() throws Exception {
        claims("out1", "research");
        String refreshToken = signIn(oidc, "out1").tokens().get("refresh_token");
        // Logout reports no error, and the provider then rejects a refresh with that token.
        assertNull(logOut(oidc, refreshToken).getErrorCode());
        assertNotNull(provider(oidc).requestRefreshToken(manager.generateRefreshToken(CLIENT_ID, CLIENT_SECRET, refreshToken),
                oidc.getTokenUrl(), oidc.getUuid()).getErrorCode());
    }

    @Test
    void passwordGrantForm() {
        MultiValueMap<String, String> form = manager.generateRequestPassword("pw1", oidc.getUuid(), "OIDC");
        assertEquals("password", form.getFirst("grant_type"));
        assertEquals(CLIENT_ID, form.getFirst("client_id"));
        assertEquals("pw1", form.getFirst("username"));
        // The password is a server JWT of the user that carries the client type as a claim.
        assertEquals("pw1", JWTUtils.validateJwtToken(form.getFirst("password")));
        assertEquals("OIDC", JWT.decode(form.getFirst("password")).getClaim("clientType").asString());
    }

    @Test
    void afterGetOAuth2TokenAddsTheAccountsProject() {
        IAM2ProjectAccountRefVO ref = new IAM2ProjectAccountRefVO();
        ref.setProjectUuid(Platform.getUuid());
        ref.setAccountUuid(Platform.getUuid());
        dbf.persist(ref);
        Map<String, Object> inProject = new HashMap<>();
        Map<String, Object> other = new HashMap<>();
        // An account that is in a project gets projectUuid added to the map; an unknown account
        // leaves the map empty.
        host.getBean(OAuth2LoginIAM2.class).afterGetOAuth2Token(ref.getAccountUuid(), inProject);
        host.getBean(OAuth2LoginIAM2.class).afterGetOAuth2Token(Platform.getUuid(), other);
        assertEquals(Map.of("projectUuid", ref.getProjectUuid()), inProject);
        assertEquals(Map.of(), other);
    }

    @Test
    void aDriverInUseCannotBeDeleted() {
        PluginProvider provider = host.getBean(PluginProvider.class);
        // Deleting a driver some client still uses is refused with that client's uuid in the
        // details; an unused driver uuid gives null.
        assertTrue(provider.validateDeletePluginDrivers(DRIVER_UUID).getDetails().contains(oidc.getUuid()));
        assertNull(provider.validateDeletePluginDrivers(Platform.getUuid()));
    }

    @Test
    void serverTokenRefreshApi() {
        // Stores a server token for the user whose refresh token lives a day.
        String refreshToken = storeServerToken("api1", 86400);
        long now = System.currentTimeMillis();
        // A null duration expects 3600 seconds and 600 expects 600, each within five seconds of
        // the time taken before the calls.
        for (Long duration : new Long[]{null, 600L}) {
            APIRefreshSSOServerTokenEvent event = refreshServerToken(refreshToken, duration);
            String accessToken = event.getInventory().getAccessToken();
            assertEquals("api1", JWTUtils.validateJwtToken(accessToken));
            long seconds = (JWT.decode(accessToken).getExpiresAt().getTime() - now) / 1000;
            assertEquals(duration == null ? 3600 : duration, seconds, 5);
        }
        // A valid JWT that was never stored is refused, and so is a stored refresh token that has
        // already expired.
        assertFalse(refreshServerToken(JWTUtils.generateJwtToken("api1", 600), null).isSuccess());
        assertNotNull(refreshServerToken(storeServerToken("api1", -10), null).getError());
    }
}
