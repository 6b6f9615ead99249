/*
 * Serves the SSOManager calls and the refresh API message. A login handler asks it for the
 * client's mapping rules and for a session of an existing virtual ID by name, then calls redirect
 * to send the browser on. Refresh requests come through handleMessage, and each one is answered by
 * a published event that holds either an error or the updated token.
 */
package org.fenlario.sso.service;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.util.UriComponentsBuilder;
import org.fenlario.core.Platform;
import org.fenlario.core.cloudbus.CloudBus;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.core.db.Q;
import org.fenlario.header.Service;
import org.fenlario.header.errorcode.OperationFailureException;
import org.fenlario.header.identity.SessionInventory;
import org.fenlario.header.message.APIMessage;
import org.fenlario.iam2.IAM2Manager;
import org.fenlario.iam2.entity.IAM2VirtualIDVO;
import org.fenlario.iam2.entity.IAM2VirtualIDVO_;
import org.fenlario.sso.JWTUtils;
import org.fenlario.sso.SSOSystemTags;
import org.fenlario.sso.header.APIRefreshSSOServerTokenEvent;
import org.fenlario.sso.header.APIRefreshSSOServerTokenMsg;
import org.fenlario.sso.header.SSOClientVO;
import org.fenlario.sso.header.SSOErrors;
import org.fenlario.sso.header.SSOServerTokenInventory;
import org.fenlario.sso.header.SSOServerTokenVO;
import org.fenlario.sso.header.SSOServerTokenVO_;
import org.fenlario.sso.header.UserInfoMappingConfig;
import org.fenlario.sso.header.UserInfomappingRule;
import org.fenlario.sso.oauth2.AuthCache;
import org.fenlario.utils.gson.JSONObjectUtil;

/**
 * Sessions and mapping rules for the login types, the browser's way back after a login, and the
 * API that refreshes the tokens this server issued.
 */
public class SSOManagerImpl implements SSOManager, Service {

    @Autowired
    private DatabaseFacade dbf;
    @Autowired
    private IAM2Manager iam2Manager;
    @Autowired
    private CloudBus bus;

    @Override
    public SessionInventory getIAM2Session(String userName) {
        // Matches the exact name; a missing virtual ID fails the login instead of opening a
        // session.
        IAM2VirtualIDVO virtualID = Q.New(IAM2VirtualIDVO.class).eq(IAM2VirtualIDVO_.name, userName).find();
        if (virtualID == null) {
            throw new OperationFailureException(Platform.operr("cannot find iam2 virtual id[name:%s]", userName));
        }
        return iam2Manager.openSession(virtualID);
    }

    /**
     * Reads the client's user-info configuration tag, a JSON UserInfoMappingConfig. A client
     * without the tag, or without rules in it, maps nothing.
     */
    @Override
    public Map<String, List<UserInfomappingRule>> generateUserInfoMappingConfig(String clientUuid) {
        String config = SSOSystemTags.OAUTH2_USER_INFO_CONFIGURATION.getTokenByResourceUuid(clientUuid,
                SSOSystemTags.USER_INFO_CONFIGURATION_TOKEN);
        // A tag that parses but holds no rules list counts as no tag; a tag that is not valid JSON
        // is not caught here.
        List<UserInfomappingRule> rules = config == null ? null : JSONObjectUtil.toObject(config, UserInfoMappingConfig.class).getRules();
        if (rules == null) {
            return new HashMap<>();
        }
        // Several rules may share one attribute and keep their order within it: rules for mail and
        // for description that both read email give one entry, email, holding both. A rule with a
        // null attribute makes groupingBy throw.
        return rules.stream().collect(Collectors.groupingBy(UserInfomappingRule::getAttribute));
    }

    /**
     * Sends the browser to the redirect the login began with, else to the client's, with the
     * session and the project and zone the login began with.
     */
    @Override
    public void redirect(HttpServletRequest request, HttpServletResponse response, SessionInventory session,
                         String clientUuid, AuthCache cache) throws IOException {
        // The cached redirect counts only when not empty; otherwise the client row is read and
        // must exist.
        boolean cached = cache != null && !StringUtils.isEmpty(cache.getRedirectUrl());
        String redirectUrl = cached ? cache.getRedirectUrl() : dbf.findByUuid(clientUuid, SSOClientVO.class).getRedirectUrl();
        // queryParam appends and encodes, so query parameters already in the redirect URL are
        // kept. Example: a redirect of /main with session s and project p ends as
        // /main?sessionUuid=s&projectUuid=p.
        UriComponentsBuilder url = UriComponentsBuilder.fromUriString(redirectUrl).queryParam("sessionUuid", session.getUuid());
        if (cache != null && !StringUtils.isEmpty(cache.getProjectUuid())) {
            url.queryParam("projectUuid", cache.getProjectUuid());
        }
        if (cache != null && !StringUtils.isEmpty(cache.getZoneUuid())) {
            url.queryParam("zoneUuid", cache.getZoneUuid());
        }
        response.sendRedirect(url.toUriString());
    }

    @Override
    public void handleMessage(APIMessage msg) {
        // Other message types get no reply here.
        if (msg instanceof APIRefreshSSOServerTokenMsg) {
            handle((APIRefreshSSOServerTokenMsg) msg);
        }
    }

    /**
     * A stored refresh token that still validates gets a new access token for its user, valid for
     * the duration given, else for an hour.
     */
    private void handle(APIRefreshSSOServerTokenMsg msg) {
        APIRefreshSSOServerTokenEvent event = new APIRefreshSSOServerTokenEvent(msg.getId());
        // The token must be stored and must also validate; a miss on either gives the same
        // INVALID_SSO_TOKEN error, and the event is still published so the caller gets an answer.
        SSOServerTokenVO vo = Q.New(SSOServerTokenVO.class).eq(SSOServerTokenVO_.refreshToken, msg.getToken()).find();
        String userName = vo == null ? null : JWTUtils.validateJwtToken(msg.getToken());
        if (userName == null) {
            event.setError(Platform.err(SSOErrors.INVALID_SSO_TOKEN, "invalid refresh token[%s]", msg.getToken()));
            bus.publish(event);
            return;
        }

        // Only the access token changes, so the same refresh token works again until it expires;
        // the duration is in seconds, and null gives 3600.
        vo.setAccessToken(JWTUtils.generateJwtToken(userName, msg.getDuration() == null ? 3600 : msg.getDuration()));
        vo.setLastOpDate(new Timestamp(System.currentTimeMillis()));
        event.setInventory(SSOServerTokenInventory.valueOf(dbf.update(vo)));
        bus.publish(event);
    }
}
