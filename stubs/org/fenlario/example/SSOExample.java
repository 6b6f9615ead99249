// The start: one short example doing the host's part by hand. It boots the stand-in host with the
// SSO plug-in, starts the identity provider stand-in with two users, stores the clients, and walks
// each job of the plug-in as the host's web layer and API would, printing what comes back.
package org.fenlario.example;

import com.auth0.jwt.JWT;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Callable;
import org.springframework.util.LinkedMultiValueMap;
import org.fenlario.core.cloudbus.CloudBus;
import org.fenlario.core.componentloader.PluginRegistry;
import org.fenlario.header.core.external.plugin.PluginDriversExtensionPoint;
import org.fenlario.header.identity.SessionInventory;
import org.fenlario.iam2.entity.IAM2ProjectAccountRefVO;
import org.fenlario.sso.JWTUtils;
import org.fenlario.sso.cas.service.CasClientManager;
import org.fenlario.sso.cas.service.CasLogin;
import org.fenlario.sso.header.APIRefreshSSOServerTokenEvent;
import org.fenlario.sso.header.APIRefreshSSOServerTokenMsg;
import org.fenlario.sso.header.SSOClientVO;
import org.fenlario.sso.header.SSOServerTokenVO;
import org.fenlario.sso.header.SSOTokenVO;
import org.fenlario.sso.header.SSOTokenVO_;
import org.fenlario.sso.header.ThirdClientAccountRefVO;
import org.fenlario.sso.header.ThirdClientAccountRefVO_;
import org.fenlario.sso.service.SSOManager;
import org.fenlario.sso.service.SSOServerExtensionPoint;

import org.springframework.context.support.GenericApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponentsBuilder;
import org.fenlario.core.Host;
import org.fenlario.core.Platform;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.core.db.Q;
import org.fenlario.core.plugin.PluginManager;
import org.fenlario.header.errorcode.OperationFailureException;
import org.fenlario.iam2.entity.IAM2VirtualIDAttributeVO;
import org.fenlario.iam2.entity.IAM2VirtualIDAttributeVO_;
import org.fenlario.iam2.entity.IAM2VirtualIDGroupRefVO;
import org.fenlario.iam2.entity.IAM2VirtualIDGroupRefVO_;
import org.fenlario.iam2.entity.IAM2VirtualIDGroupVO;
import org.fenlario.iam2.entity.IAM2VirtualIDGroupVO_;
import org.fenlario.iam2.entity.IAM2VirtualIDVO;
import org.fenlario.iam2.entity.IAM2VirtualIDVO_;
import org.fenlario.header.vo.ResourceVO_;
import org.fenlario.idp.IdentityProvider;
import org.fenlario.plugin.PlainOAuth2ProviderDriver;
import org.fenlario.sso.SSOSystemTags;
import org.fenlario.sso.header.OAuth2ClientVO;
import org.fenlario.sso.header.OAuth2Response;
import org.fenlario.sso.oauth2.AuthCache;
import org.fenlario.sso.oauth2.AuthGlobalProperty;
import org.fenlario.sso.oauth2.service.OAuth2ManagerImpl;
import org.fenlario.sso.oauth2.service.OAuth2Provider;
import org.fenlario.sso.oauth2.service.PluginProvider;
import org.fenlario.utils.gson.JSONObjectUtil;

public class SSOExample {
    public static final String CLIENT_ID = "cloud-console";
    public static final String CLIENT_SECRET = Platform.getUuid();
    public static final String DRIVER_UUID = Platform.getUuid();
    public static final String CALLBACK = "http://localhost:5000/sso/callback";
    public static final String RULES = "{\"rules\":[{\"name\":\"description\",\"attribute\":\"department\",\"type\":\"SYSTEM\"},"
            + "{\"name\":\"mail\",\"attribute\":\"email\",\"type\":\"CUSTOM\"}]}";

    public static GenericApplicationContext host;
    public static DatabaseFacade dbf;
    public static IdentityProvider idp;
    public static final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>();

    /**
     * An authorize that the provider answered, and the tokens its code got.
     */
    public record Login(AuthCache cache, Map<String, String> tokens) {
    }

    /**
     * Boots the host with the plug-in, registers the driver and starts the identity provider.
     */
    public static void start() throws Exception {
        host = Host.boot();
        dbf = host.getBean(DatabaseFacade.class);
        host.getBean(PluginManager.class).register(DRIVER_UUID, new PlainOAuth2ProviderDriver());
        idp = new IdentityProvider(users, CLIENT_ID, CLIENT_SECRET);
    }

    public static Map<String, Object> claims(String name, String department, String... groups) {
        Map<String, Object> claims = new HashMap<>(Map.of("preferred_username", name, "email", name + "@example.com",
                "department", department, "groups", List.of(groups)));
        users.put(name, claims);
        return claims;
    }

    /**
     * An OAuth2 client at the identity provider, tagged with its login name, group claim and
     * mapping rules; with a user info URL the user is read from there.
     */
    public static OAuth2ClientVO storeOAuth2Client(String clientType, boolean byUserInfo) {
        OAuth2ClientVO client = new OAuth2ClientVO();
        client.setUuid(Platform.getUuid());
        client.setName(clientType + " client");
        client.setClientType(clientType);
        client.setLoginType("oauth2-iam2");
        client.setRedirectUrl("http://localhost:5000/");
        client.setClientId(CLIENT_ID);
        client.setClientSecret(CLIENT_SECRET);
        client.setAuthorizationUrl(idp.getUrl() + "/authorize");
        client.setTokenUrl(idp.getUrl() + "/token");
        client.setUserinfoUrl(byUserInfo ? idp.getUrl() + "/userinfo" : null);
        client.setScope("openid,email");
        client.setPluginUuid(DRIVER_UUID);
        dbf.persist(client);
        SSOSystemTags.SSO_USE_AS_LOGIN_NAME.create(client.getUuid(), "preferred_username");
        SSOSystemTags.SSO_USE_AS_GROUP_NAME.create(client.getUuid(), "groups");
        SSOSystemTags.OAUTH2_USER_INFO_CONFIGURATION.create(client.getUuid(), RULES);
        return client;
    }

    public static OAuth2Provider provider(OAuth2ClientVO client) {
        return host.getBean(PluginProvider.class).setProviderDriver(client.getPluginUuid());
    }

    /**
     * The browser asks to log in through the client, the user signs in at the provider, and the
     * code it sends back is exchanged for tokens.
     */
    public static Login signIn(OAuth2ClientVO client, String userName) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setParameter("clientUuid", client.getUuid());
        request.setParameter("redirect", "http://localhost:5000/main");
        request.setParameter("projectUuid", "7a2e3b4c5d6e4f708192a3b4c5d6e7f8");
        MockHttpServletResponse response = new MockHttpServletResponse();
        provider(client).authorize(request, response, CALLBACK, null);

        URI signInPage = URI.create(response.getRedirectedUrl() + "&username=" + userName);
        HttpResponse<Void> back = HttpClient.newHttpClient().send(HttpRequest.newBuilder(signInPage).build(),
                HttpResponse.BodyHandlers.discarding());
        MultiValueMap<String, String> query = UriComponentsBuilder
                .fromUriString(back.headers().firstValue("Location").orElseThrow()).build().getQueryParams();
        AuthCache cache = host.getBean(OAuth2ManagerImpl.class).getAuthStateCache().getIfPresent(query.getFirst("state"));

        MultiValueMap<String, String> form = provider(client).generateRequestCode(query.getFirst("code"), cache.getThirdPartyRedirectUrl(), client);
        OAuth2Response tokens = provider(client).requestToken(form, client.getTokenUrl(), client.getUuid());
        if (tokens.getErrorCode() != null) {
            throw new OperationFailureException(tokens.getErrorCode());
        }
        Map<String, String> tokenResponse = new HashMap<>();
        tokens.getResponse().forEach((key, value) -> tokenResponse.put(key, String.valueOf(value)));
        return new Login(cache, tokenResponse);
    }

    /**
     * Signs in and logs in; returns where the browser is sent.
     */
    public static String login(OAuth2ClientVO client, String userName) throws Exception {
        Login login = signIn(client, userName);
        MockHttpServletResponse browser = new MockHttpServletResponse();
        provider(client).loginZStack(login.tokens(), client, login.cache(), login.cache().getState(), new MockHttpServletRequest(), browser);
        return browser.getRedirectedUrl();
    }

    public static IAM2VirtualIDVO virtualID(String name) {
        return Q.New(IAM2VirtualIDVO.class).eq(IAM2VirtualIDVO_.name, name).find();
    }

    public static Map<String, String> attributes(String virtualIDUuid) {
        Map<String, String> attributes = new HashMap<>();
        Q.New(IAM2VirtualIDAttributeVO.class).eq(IAM2VirtualIDAttributeVO_.virtualIDUuid, virtualIDUuid).<IAM2VirtualIDAttributeVO>listValues()
                .forEach(attribute -> attributes.put(attribute.getName(), attribute.getValue()));
        return attributes;
    }

    public static List<String> groups(String virtualIDUuid) {
        List<String> groupUuids = Q.New(IAM2VirtualIDGroupRefVO.class).eq(IAM2VirtualIDGroupRefVO_.virtualIDUuid, virtualIDUuid)
                .select(IAM2VirtualIDGroupRefVO_.groupUuid).listValues();
        return groupUuids.isEmpty() ? List.of() : Q.New(IAM2VirtualIDGroupVO.class).in(ResourceVO_.uuid, groupUuids)
                .select(IAM2VirtualIDGroupVO_.name).listValues();
    }

    private static void print(String step, Object result) {
        System.out.println("== " + step + "\n   " + (result instanceof String ? result : JSONObjectUtil.toJsonString(result)));
    }

    private static void printVirtualID(String name) {
        IAM2VirtualIDVO vo = virtualID(name);
        print("virtual ID " + name, Map.of("type", vo.getType(), "description", String.valueOf(vo.getDescription()),
                "attributes", attributes(vo.getUuid()), "groups", groups(vo.getUuid()),
                "virtual IDs of that name", Q.New(IAM2VirtualIDVO.class).eq(IAM2VirtualIDVO_.name, name).listValues().size()));
    }

    private static void tryStep(String step, Callable<?> call) {
        try {
            print(step, call.call());
        } catch (Exception e) {
            print(step + ": refused", e.getMessage());
        }
    }

    public static SessionInventory session(String redirectedUrl) {
        String sessionUuid = UriComponentsBuilder.fromUriString(redirectedUrl).build().getQueryParams().getFirst("sessionUuid");
        return new SessionInventory(sessionUuid, null, null, null);
    }

    public static SSOTokenVO storedToken(SessionInventory session) {
        return Q.New(SSOTokenVO.class).eq(SSOTokenVO_.sessionUuid, session.getUuid()).find();
    }

    public static String introspect(OAuth2ClientVO client, Login login, String accessToken, String refreshToken) throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        provider(client).tokenIntrospect(accessToken, login.tokens().get("id_token"), refreshToken, client, login.cache(),
                new MockHttpServletRequest(), response);
        return response.getRedirectedUrl() != null ? response.getRedirectedUrl() : response.getContentAsString();
    }

    public static OAuth2Response logOut(OAuth2ClientVO client, String refreshToken) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("refresh_token", refreshToken);
        return provider(client).requestLogOut(form, idp.getUrl() + "/logout", client.getUuid());
    }

    public static SSOClientVO storeCasClient() {
        SSOClientVO client = new SSOClientVO();
        client.setUuid(Platform.getUuid());
        client.setName("CAS client");
        client.setClientType("CAS");
        client.setLoginType("cas-iam2");
        client.setRedirectUrl("http://localhost:5000/");
        dbf.persist(client);
        SSOSystemTags.SSO_USE_AS_LOGIN_NAME.create(client.getUuid(), "uid");
        SSOSystemTags.OAUTH2_USER_INFO_CONFIGURATION.create(client.getUuid(), RULES.replace("department", "ou").replace("email", "mail"));
        return client;
    }

    public static String casLogin(SSOClientVO client, Map<String, String> attributes) {
        CasLogin login = host.getBean(CasClientManager.class).getCasLogin("cas-iam2");
        return login.getUserName(attributes, host.getBean(SSOManager.class).generateUserInfoMappingConfig(client.getUuid()), client.getUuid());
    }

    public static APIRefreshSSOServerTokenEvent refreshServerToken(String refreshToken, Long duration) {
        APIRefreshSSOServerTokenMsg msg = new APIRefreshSSOServerTokenMsg();
        msg.setToken(refreshToken);
        msg.setDuration(duration);
        return (APIRefreshSSOServerTokenEvent) host.getBean(CloudBus.class).call(msg);
    }

    public static String storeServerToken(String userName, long refreshSeconds) {
        SSOServerTokenVO token = new SSOServerTokenVO();
        token.setUuid(Platform.getUuid());
        token.setAccessToken(JWTUtils.generateJwtToken(userName, 60));
        token.setRefreshToken(JWTUtils.generateJwtToken(userName, refreshSeconds));
        dbf.persist(token);
        return token.getRefreshToken();
    }

    public static void main(String[] args) throws Exception {
        start();
        claims("alice", "research", "dev", "ops");
        claims("bob", "sales", "sales");
        OAuth2ClientVO oidc = storeOAuth2Client("OIDC", false);
        OAuth2ManagerImpl manager = host.getBean(OAuth2ManagerImpl.class);

        print("alice logs in by OIDC token, browser sent to", login(oidc, "alice"));
        printVirtualID("alice");
        print("bob logs in by OIDC token, browser sent to", login(oidc, "bob"));
        printVirtualID("bob");
        users.get("alice").put("groups", List.of("dev", "admin"));
        print("alice again, after the provider moved her from ops to admin", login(oidc, "alice"));
        printVirtualID("alice");

        OAuth2ClientVO oauth2 = storeOAuth2Client("OAuth2", true);
        claims("carol", "support", "support");
        print("carol logs in by user info, browser sent to", login(oauth2, "carol"));
        printVirtualID("carol");
        tryStep("alice through the OAuth2 client, her name held by an OIDC virtual ID", () -> login(oauth2, "alice"));

        Login bob = signIn(oidc, "bob");
        print("bob logs in by token introspection", introspect(oidc, bob, bob.tokens().get("access_token"), bob.tokens().get("refresh_token")));
        print("introspection without a refresh token", introspect(oidc, bob, bob.tokens().get("access_token"), ""));
        print("introspection of a token the provider did not issue", introspect(oidc, bob, "not-a-token", "x"));

        SessionInventory fresh = session(login(oidc, "bob"));
        print("refresh bob's provider tokens, not yet expired: error", String.valueOf(manager.refreshToken(fresh)));
        idp.setTokenSeconds(-60);
        SessionInventory expired = session(login(oidc, "bob"));
        SessionInventory loggedOut = session(login(oidc, "bob"));
        SessionInventory skipped = session(login(oidc, "bob"));
        idp.setTokenSeconds(300);
        String before = storedToken(expired).getAccessToken();
        print("refresh bob's expired provider tokens: error", manager.refreshToken(expired) + ", access token replaced: "
                + !before.equals(storedToken(expired).getAccessToken()));
        logOut(oidc, storedToken(loggedOut).getRefreshToken());
        print("refresh expired tokens whose login ended at the provider", String.valueOf(manager.refreshToken(loggedOut)));
        print("that session's tokens kept afterwards", String.valueOf(storedToken(loggedOut)));
        AuthGlobalProperty.SKIP_REFRESH_TOKEN = true;
        String kept = storedToken(skipped).getAccessToken();
        print("with skip.refresh.token set, refresh expired tokens: error", manager.refreshToken(skipped)
                + ", access token kept: " + kept.equals(storedToken(skipped).getAccessToken()));
        AuthGlobalProperty.SKIP_REFRESH_TOKEN = false;

        Login alice = signIn(oidc, "alice");
        print("alice logs out at the provider", logOut(oidc, alice.tokens().get("refresh_token")).getResponse());
        print("her refresh token afterwards", provider(oidc).requestRefreshToken(manager.generateRefreshToken(CLIENT_ID, CLIENT_SECRET,
                alice.tokens().get("refresh_token")), oidc.getTokenUrl(), oidc.getUuid()).getErrorCode().toString());
        MultiValueMap<String, String> passwordForm = manager.generateRequestPassword("alice", oidc.getUuid(), "OIDC");
        print("password-grant form for alice", passwordForm);
        print("its password validates as", JWTUtils.validateJwtToken(passwordForm.getFirst("password")));

        IAM2ProjectAccountRefVO projectRef = new IAM2ProjectAccountRefVO();
        projectRef.setProjectUuid(Platform.getUuid());
        projectRef.setAccountUuid(virtualID("bob").getAccountUuid());
        dbf.persist(projectRef);
        for (String account : List.of(projectRef.getAccountUuid(), Platform.getUuid())) {
            Map<String, Object> inventory = new HashMap<>();
            host.getBean(PluginRegistry.class).getExtensionList(SSOServerExtensionPoint.class)
                    .forEach(extension -> extension.afterGetOAuth2Token(account, inventory));
            print("afterGetOAuth2Token for account " + account, inventory);
        }
        for (String plugin : List.of(DRIVER_UUID, Platform.getUuid())) {
            host.getBean(PluginRegistry.class).getExtensionList(PluginDriversExtensionPoint.class)
                    .forEach(extension -> print("delete driver " + plugin, String.valueOf(extension.validateDeletePluginDrivers(plugin))));
        }

        SSOClientVO cas = storeCasClient();
        Map<String, String> dave = Map.of("uid", "dave", "mail", "dave@example.com", "ou", "operations");
        print("CAS login of dave, session", host.getBean(CasClientManager.class).getCasLogin("cas-iam2").getSession(casLogin(cas, dave)));
        printVirtualID("dave");
        print("its client ref", Q.New(ThirdClientAccountRefVO.class).eq(ThirdClientAccountRefVO_.resourceUuid, virtualID("dave").getUuid()).find());
        casLogin(cas, dave);
        printVirtualID("dave");
        tryStep("CAS login of alice", () -> casLogin(cas, Map.of("uid", "alice")));
        tryStep("CAS login without the uid attribute", () -> casLogin(cas, Map.of("mail", "erin@example.com")));

        String refreshToken = storeServerToken("alice", 86400);
        for (Long duration : new Long[]{null, 600L}) {
            APIRefreshSSOServerTokenEvent event = refreshServerToken(refreshToken, duration);
            String accessToken = event.getInventory().getAccessToken();
            print("refresh a server token, duration " + duration, event);
            print("its new access token validates as", JWTUtils.validateJwtToken(accessToken) + ", expires " + JWT.decode(accessToken).getExpiresAt());
        }
        print("refresh an unknown server token", refreshServerToken(JWTUtils.generateJwtToken("alice", 600), null));
        print("refresh an expired server token", refreshServerToken(storeServerToken("alice", -10), null));

        host.close();
        idp.stop();
    }
}
