/*
 * Turns the claims from an OAuth2 or OIDC login into an IAM2 virtual ID for a configured client.
 * There are two entry points: one takes decoded token claims and one takes a userinfo map. Each
 * reads the login name and refuses a same-named virtual ID of another type. If no virtual ID
 * exists, it creates one and links it to the client; in every case it then rewrites the mapped
 * attributes and group memberships. Both inputs are flattened to a string map first, so attribute
 * mapping and group handling share one path from there. getTokenName and afterGetOAuth2Token
 * answer two narrower questions for the login flow.
 */
package org.fenlario.sso.oauth2.service;

import com.auth0.jwt.interfaces.Claim;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.fenlario.core.Platform;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.core.db.Q;
import org.fenlario.core.db.SQLBatch;
import org.fenlario.header.errorcode.OperationFailureException;
import org.fenlario.header.identity.SessionInventory;
import org.fenlario.header.vo.ResourceVO_;
import org.fenlario.iam2.IAM2Manager;
import org.fenlario.iam2.api.Attribute;
import org.fenlario.iam2.entity.AttributeType;
import org.fenlario.iam2.entity.IAM2AttributeAO_;
import org.fenlario.iam2.entity.IAM2ProjectAccountRefVO;
import org.fenlario.iam2.entity.IAM2ProjectAccountRefVO_;
import org.fenlario.iam2.entity.IAM2VirtualIDAttributeVO;
import org.fenlario.iam2.entity.IAM2VirtualIDAttributeVO_;
import org.fenlario.iam2.entity.IAM2VirtualIDGroupRefVO;
import org.fenlario.iam2.entity.IAM2VirtualIDGroupRefVO_;
import org.fenlario.iam2.entity.IAM2VirtualIDGroupVO;
import org.fenlario.iam2.entity.IAM2VirtualIDGroupVO_;
import org.fenlario.iam2.entity.IAM2VirtualIDInventory;
import org.fenlario.iam2.entity.IAM2VirtualIDVO;
import org.fenlario.iam2.entity.IAM2VirtualIDVO_;
import org.fenlario.iam2.entity.State;
import org.fenlario.iam2.message.CreateIAM2VirtualIDMsg;
import org.fenlario.sso.SSOSystemTags;
import org.fenlario.sso.header.OAuth2ClientVO;
import org.fenlario.sso.header.RuleAttributeType;
import org.fenlario.sso.header.SSOLoginType;
import org.fenlario.sso.header.ThirdClientAccountRefVO;
import org.fenlario.sso.header.UserInfomappingRule;
import org.fenlario.sso.oauth2.AuthGlobalProperty;
import org.fenlario.sso.service.SSOManager;
import org.fenlario.sso.service.SSOServerExtensionPoint;
import org.fenlario.utils.Utils;
import org.fenlario.utils.logging.CLogger;

import static org.fenlario.core.Platform.operr;

public class OAuth2LoginIAM2 implements OAuth2Login, SSOServerExtensionPoint {
    private static final CLogger logger = Utils.getLogger(OAuth2LoginIAM2.class);
    @Autowired
    private DatabaseFacade dbf;
    @Autowired
    private SSOManager sso;
    @Autowired
    private IAM2Manager iam2Manager;

    /**
     * The login type returned by getLoginType; being static, it is shared by every instance.
     */
    public static SSOLoginType type = new SSOLoginType("oauth2-iam2");

    @Override
    public SSOLoginType getLoginType() {
        return type;
    }

    /**
     * Reads the login name from the claim whose key getOAuth2UseAsLoginName gives for this client,
     * then syncs the virtual ID before returning the name. A missing claim throws, and so does an
     * empty name, so nothing is created in either case. A claim that is present but not a string
     * also counts as empty, because asString yields null for it.
     */
    @Override
    public String getUserNameFromToken(Map<String, Claim> tokenMap, Map<String, List<UserInfomappingRule>> attributeRuleMap, String clientDetailsUuid) {
        String ssoUseAsLoginName = getOAuth2UseAsLoginName(clientDetailsUuid);
        if (!tokenMap.containsKey(ssoUseAsLoginName)) {
            throw new OperationFailureException(operr("fail to get params[%s]", ssoUseAsLoginName));
        }

        String userName = tokenMap.get(ssoUseAsLoginName).asString();
        if (StringUtils.isEmpty(userName)) {
            throw new OperationFailureException(operr("get user name is null"));
        }

        createOrUpdateFromToken(userName, clientDetailsUuid, tokenMap, attributeRuleMap);

        return userName;
    }

    /**
     * Runs the whole sync for one token login in a fixed order: the same-name check, creation when
     * absent, then attributes, then groups. The order matters because the attribute and group
     * steps look the virtual ID up by name and need it to exist.
     */
    private void createOrUpdateFromToken(String userName, String clientUuid, Map<String, Claim> tokenMap, Map<String, List<UserInfomappingRule>> attributeRuleMap) {
        IAM2VirtualIDVO virtualID = Q.New(IAM2VirtualIDVO.class).eq(IAM2VirtualIDVO_.name, userName).find();
        OAuth2ClientVO clientVO = dbf.findByUuid(clientUuid, OAuth2ClientVO.class);
        // A virtual ID with the same name but a type different from the client's clientType came
        // from another source, so the login is refused rather than taking that user over.
        if (virtualID != null && !virtualID.getType().equals(clientVO.getClientType())) {
            throw new OperationFailureException(operr(" iam2 has a user with the same name[%s]", userName));
        }

        // A new user is linked to the client through a ThirdClientAccountRefVO. An existing user
        // of the right type keeps its earlier link and is only updated.
        if (virtualID == null) {
            CreateIAM2VirtualIDMsg msg = generateCreateIAM2VirtualIDMsgFromToken(userName, tokenMap, attributeRuleMap, clientUuid);
            IAM2VirtualIDInventory inventory = iam2Manager.doCreateIAM2VirtualID(msg);
            createThirdClientAccountRef(inventory.getUuid(), clientUuid);
        }

        // Claims that are not strings map to null here, so a rule pointing at one of them stores a
        // null attribute value.
        Map<String, String> userInfoMap = new HashMap<>();
        tokenMap.forEach((key, value) -> {
            userInfoMap.put(key, value.asString());
        });
        createOrUpdateUserInfo(userInfoMap, attributeRuleMap, userName);

        createOrUpdateGroupFromToken(tokenMap, clientUuid, userName);
    }

    /**
     * Same flow as createOrUpdateFromToken, but for a userinfo map whose values can be any object.
     */
    private void createOrUpdateFromUserInfo(String userName, String clientUuid, Map<String, Object> tokenMap, Map<String, List<UserInfomappingRule>> attributeRuleMap) {
        IAM2VirtualIDVO virtualID = Q.New(IAM2VirtualIDVO.class).eq(IAM2VirtualIDVO_.name, userName).find();
        OAuth2ClientVO clientVO = dbf.findByUuid(clientUuid, OAuth2ClientVO.class);
        if (virtualID != null && !virtualID.getType().equals(clientVO.getClientType())) {
            throw new OperationFailureException(operr(" iam2 has a user with the same name[%s]", userName));
        }

        // String.valueOf turns null into "null" and a list into its "[a, b]" form, which
        // getGroupNamesFromUserInfo parses back. It never returns null, so toMap, which rejects
        // null values, cannot fail here.
        Map<String, String> token = tokenMap.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> String.valueOf(entry.getValue())));

        if (virtualID == null) {
            CreateIAM2VirtualIDMsg msg = generateCreateIAM2VirtualIDMsg(userName, token, attributeRuleMap, clientUuid);
            IAM2VirtualIDInventory inventory = iam2Manager.doCreateIAM2VirtualID(msg);
            createThirdClientAccountRef(inventory.getUuid(), clientUuid);
        }

        createOrUpdateUserInfo(token, attributeRuleMap, userName);

        createOrUpdateGroupFromUserInfo(token, clientUuid, userName);
    }

    /**
     * Records which client a virtual ID came from, under a fresh uuid, with the resource type set
     * to the simple class name of IAM2VirtualIDVO.
     */
    private void createThirdClientAccountRef(String iam2VirtualIDUuid, String clientUuid) {
        ThirdClientAccountRefVO refVO = new ThirdClientAccountRefVO();
        refVO.setUuid(Platform.getUuid());
        refVO.setResourceUuid(iam2VirtualIDUuid);
        refVO.setClientUuid(clientUuid);
        refVO.setResourceType(IAM2VirtualIDVO.class.getSimpleName());
        dbf.persist(refVO);
    }

    /**
     * Userinfo counterpart of getUserNameFromToken. Any non-null value is accepted and its
     * toString form becomes the name, so a number 42 yields the name "42".
     */
    @Override
    public String getUserNameFromUserInfo(Map<String, Object> tokenMap, Map<String, List<UserInfomappingRule>> attributeRuleMap, String clientDetailsUuid) {
        String ssoUseAsLoginName = getOAuth2UseAsLoginName(clientDetailsUuid);
        if (!tokenMap.containsKey(ssoUseAsLoginName)) {
            throw new OperationFailureException(operr("fail to get params[%s]", ssoUseAsLoginName));
        }

        Object userName = tokenMap.get(ssoUseAsLoginName);
        if (StringUtils.isEmpty(userName.toString())) {
            throw new OperationFailureException(operr("get user name is null"));
        }

        createOrUpdateFromUserInfo(userName.toString(), clientDetailsUuid, tokenMap, attributeRuleMap);

        return userName.toString();
    }

    /**
     * Chooses which returned token the login flow reads. When oauth2.token.use is on, the
     * configured key is used for every client type. Otherwise OIDC clients use id_token, and any
     * other type, known or not, uses access_token.
     */
    @Override
    public String getTokenName(String clientType) {
        if (AuthGlobalProperty.OAUTH2_TOKEN_USE){
            return AuthGlobalProperty.OAUTH2_GET_TOKEN_USERINFO;
        }
        if ("OIDC".equals(clientType)) {
            return "id_token";
        }
        else if ("OAuth2".equals(clientType)) {
            return "access_token";
        }
        return "access_token";
    }

    /**
     * A missing claim gives an empty list, and the caller still clears the user's groups with it.
     * Example: a claim ["dev","ops"] gives both names, and a string claim "dev" gives ["dev"].
     */
    private List<String> getGroupNamesFromToken(Map<String, Claim> tokenMap, String ssoUseAsGroupName) {
        Claim claim = tokenMap.get(ssoUseAsGroupName);
        if (claim == null) {
            return new ArrayList<>();
        }

        List<String> groupNames = claim.asList(String.class);
        // A claim that is not an array gives null here; a single string is then one group.
        if (groupNames == null) {
            groupNames = claim.asString() == null ? new ArrayList<>() : Arrays.asList(claim.asString());
        }
        if (groupNames.isEmpty()) {
            return new ArrayList<>();
        }

        return groupNames;
    }

    /**
     * Parses the string forms made by String.valueOf. "[dev, ops]" loses its brackets and splits
     * on ", " into dev and ops, while "dev" stays one name. "[]" becomes one empty name, which
     * createOrUpdateGroup skips when creating groups.
     */
    private List<String> getGroupNamesFromUserInfo(Map<String, String> tokenMap, String ssoUseAsGroupName) {
        if (!tokenMap.containsKey(ssoUseAsGroupName)) {
            return new ArrayList<>();
        }

        // a list is rendered as "[a, b, c]", a single string as itself and null as "null"
        String groupValue = tokenMap.get(ssoUseAsGroupName);
        // A null value rendered by String.valueOf means the user has no groups at all.
        if ("null".equals(groupValue)) {
            return new ArrayList<>();
        }
        List<String> groupNames = groupValue.startsWith("[") && groupValue.endsWith("]")
                ? Arrays.stream(groupValue.substring(1, groupValue.length() - 1).split(", ")).collect(Collectors.toList())
                : Arrays.asList(groupValue);
        if (groupNames.isEmpty()) {
            return new ArrayList<>();
        }

        return groupNames;
    }

    /**
     * Replaces the mapped attributes of the named virtual ID inside one SQLBatch, and returns
     * without change when no virtual ID has that name.
     */
    private void createOrUpdateUserInfo(Map<String, String> ssoInfoMap, Map<String, List<UserInfomappingRule>> attributeRuleMap, String userName) {
        new SQLBatch() {
            @Override
            protected void scripts() {
                String virtualIDUuid = q(IAM2VirtualIDVO.class).eq(IAM2VirtualIDVO_.name, userName)
                        .select(ResourceVO_.uuid)
                        .findValue();
                if (virtualIDUuid == null) {
                    return;
                }

                // These three names and every rule name are cleared first, so each is written once.
                List<String> names = new ArrayList<>(Arrays.asList("mail", "phone", "identifier"));
                attributeRuleMap.values().forEach(rules -> rules.forEach(rule -> names.add(rule.getName())));
                // The delete also removes mail, phone and identifier when no rule names them, so
                // those values do not outlive the mapping.
                sql(IAM2VirtualIDAttributeVO.class)
                        .eq(IAM2VirtualIDAttributeVO_.virtualIDUuid, virtualIDUuid)
                        .in(IAM2AttributeAO_.name, names)
                        .hardDelete();

                // Each rule writes one Customized attribute named after the rule, holding the
                // value under rule.getAttribute(), or null when that key is absent; rules named
                // fullname, name and groups are skipped. Example: a rule {name: mail, attribute:
                // email} with email=x stores mail=x.
                for (Map.Entry<String, List<UserInfomappingRule>> entry : attributeRuleMap.entrySet()) {
                    for (UserInfomappingRule rule : entry.getValue()) {
                        if (!"fullname".equals(rule.getName()) && !"name".equals(rule.getName()) && !"groups".equals(rule.getName())) {
                            IAM2VirtualIDAttributeVO vo = new IAM2VirtualIDAttributeVO();
                            vo.setUuid(Platform.getUuid());
                            vo.setVirtualIDUuid(virtualIDUuid);
                            vo.setName(rule.getName());
                            vo.setValue(ssoInfoMap.get(rule.getAttribute()));
                            vo.setType(AttributeType.Customized);
                            persist(vo);
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Group sync runs only when the client carries the group-name system tag. Without the tag, the
     * user's existing memberships are left untouched.
     */
    private void createOrUpdateGroupFromUserInfo(Map<String, String> tokenMap, String clientUuid, String userName) {
        String ssoUseAsGroupName = getIAM2VirtualIDGroupName(clientUuid);
        if (StringUtils.isEmpty(ssoUseAsGroupName)) {
            return;
        }
        List<String> groupNames = getGroupNamesFromUserInfo(tokenMap, ssoUseAsGroupName);
        createOrUpdateGroup(groupNames, clientUuid, userName);
    }

    /**
     * Token counterpart of createOrUpdateGroupFromUserInfo, with the same tag check.
     */
    private void createOrUpdateGroupFromToken(Map<String, Claim> tokenMap, String clientUuid, String userName) {
        String ssoUseAsGroupName = getIAM2VirtualIDGroupName(clientUuid);
        if (StringUtils.isEmpty(ssoUseAsGroupName)) {
            return;
        }
        List<String> groupNames = getGroupNamesFromToken(tokenMap, ssoUseAsGroupName);
        createOrUpdateGroup(groupNames, clientUuid, userName);
    }

    /**
     * Makes the user's memberships match the given names exactly. All existing refs are deleted
     * first, so an empty list leaves the user in no group. Names are trimmed before lookup,
     * creation and linking, so " dev" and "dev" reach the same group.
     */
    private void createOrUpdateGroup(List<String> groupNames, String clientUuid, String userName) {
        new SQLBatch() {
            @Override
            protected void scripts() {
                IAM2VirtualIDVO virtualIDVO = q(IAM2VirtualIDVO.class).eq(IAM2VirtualIDVO_.name, userName).find();

                sql(IAM2VirtualIDGroupRefVO.class)
                        .eq(IAM2VirtualIDGroupRefVO_.virtualIDUuid, virtualIDVO.getUuid())
                        .hardDelete();
                if (groupNames.isEmpty()) {
                    return;
                }

                for (String name : groupNames) {
                    if (StringUtils.isEmpty(name)) {
                        continue;
                    }

                    // An existing group is reused whatever its state or owner; only a missing name
                    // gets a new Enabled group.
                    if (q(IAM2VirtualIDGroupVO.class).eq(IAM2VirtualIDGroupVO_.name, name.trim()).isExists()) {
                        continue;
                    }

                    IAM2VirtualIDGroupVO vo = new IAM2VirtualIDGroupVO();
                    vo.setUuid(Platform.getUuid());
                    vo.setName(name.trim());
                    vo.setState(State.Enabled);
                    vo.setAccountUuid("36c27e8ff05c4780bf6d2fa65700f22e");
                    persist(vo);
                }

                // The uuids are read back by name after creation, so new and existing groups are
                // linked the same way. A name given twice still returns each matching group once
                // from this query, so the user gets one ref per group.
                List<String> groupUuid = q(IAM2VirtualIDGroupVO.class)
                        .in(IAM2VirtualIDGroupVO_.name, groupNames.stream().map(StringUtils::trim).collect(Collectors.toList()))
                        .select(ResourceVO_.uuid)
                        .listValues();
                groupUuid.forEach(uuid -> {
                    IAM2VirtualIDGroupRefVO ref = new IAM2VirtualIDGroupRefVO();
                    ref.setGroupUuid(uuid);
                    ref.setVirtualIDUuid(virtualIDVO.getUuid());
                    persist(ref);
                });
            }
        }.execute();
    }

    /**
     * Returns the claim key that the client's SSO_USE_AS_GROUP_NAME tag sets for groups, or null
     * when the client has no such tag. Both group-sync methods treat null as sync disabled.
     */
    public String getIAM2VirtualIDGroupName(String clientUuid) {
        if (SSOSystemTags.SSO_USE_AS_GROUP_NAME.hasTag(clientUuid)) {
            return SSOSystemTags.SSO_USE_AS_GROUP_NAME.getTokenByResourceUuid(clientUuid, SSOSystemTags.SSO_USE_AS_GROUP_NAME_TOKEN);
        }
        return null;
    }

    /**
     * Sessions come from SSOManager's IAM2 session for the name returned by the getUserName
     * methods.
     */
    @Override
    public SessionInventory getSession(String userName) {
        return sso.getIAM2Session(userName);
    }

    /**
     * The three-argument collect fills a HashMap with put, which accepts the null that asString
     * gives for non-string claims; Collectors.toMap would throw on such a value.
     */
    private CreateIAM2VirtualIDMsg generateCreateIAM2VirtualIDMsgFromToken(String userName, Map<String, Claim> tokenMap,
                                                                           Map<String, List<UserInfomappingRule>> attributeRuleMap, String clientUuid) {
        Map<String, String> token = tokenMap.entrySet().stream().collect(
                HashMap::new, (m, e) -> m.put(e.getKey(), e.getValue().asString()), HashMap::putAll
        );
        return generateCreateIAM2VirtualIDMsg(userName, token, attributeRuleMap, clientUuid);
    }

    /**
     * Builds the create message with a fresh resource uuid, a random password made of two
     * concatenated uuids, the client's type as the virtual ID type, and no forced password change.
     * It then applies each mapping rule whose attribute key is in the map; absent keys are logged
     * and skipped.
     */
    private CreateIAM2VirtualIDMsg generateCreateIAM2VirtualIDMsg(String userName, Map<String, String> tokenMap,
                                                                  Map<String, List<UserInfomappingRule>> attributeRuleMap, String clientUuid) {
        OAuth2ClientVO clientVO = dbf.findByUuid(clientUuid, OAuth2ClientVO.class);
        List<Attribute> attributes = new ArrayList<>();
        CreateIAM2VirtualIDMsg msg = new CreateIAM2VirtualIDMsg();
        msg.setResourceUuid(Platform.getUuid());
        msg.setPassword(Platform.getUuid() + Platform.getUuid());
        msg.setAccountUuid("36c27e8ff05c4780bf6d2fa65700f22e");
        msg.setType(clientVO.getClientType());
        msg.setName(userName);
        msg.setNoNeedChangePassword(true);
        for (Map.Entry<String, List<UserInfomappingRule>> entry : attributeRuleMap.entrySet()) {
            for (UserInfomappingRule rule : entry.getValue()) {
                if (!tokenMap.containsKey(rule.getAttribute())) {
                    logger.info(String.format("custom attribute[%s] is not exists", rule.getAttribute()));
                    continue;
                }

                // A SYSTEM rule writes its value straight into the message field named by the
                // rule, after the defaults above, so if that field is one of them the rule's value
                // replaces it. getDeclaredField only sees fields declared on
                // CreateIAM2VirtualIDMsg itself, and a name it lacks is logged at debug and
                // ignored.
                if (RuleAttributeType.SYSTEM == rule.getType()) {
                    try {
                        Field field = msg.getClass().getDeclaredField(rule.getName());
                        field.setAccessible(true);
                        field.set(msg, tokenMap.get(rule.getAttribute()));
                    } catch (NoSuchFieldException | IllegalAccessException e) {
                        logger.debug("Failed to assign field, because " + e.getMessage());
                    }

                } else {
                    // Any other rule type becomes a custom Attribute on the new virtual ID.
                    Attribute attrToCreate = new Attribute();
                    attrToCreate.setName(rule.getName());
                    attrToCreate.setValue(tokenMap.get(rule.getAttribute()));
                    attributes.add(attrToCreate);
                }
            }
        }

        // Attributes are set only when at least one exists; otherwise the message keeps its own
        // default.
        if (!attributes.isEmpty()) {
            msg.setAttributes(attributes);
        }
        return msg;
    }

    /**
     * Adds the IAM2 project linked to the account to additionalInventoryMap under projectUuid. An
     * account without a project leaves the map unchanged.
     */
    @Override
    public void afterGetOAuth2Token(String accountUuid, Map<String, Object> additionalInventoryMap) {
        String iam2ProjectUuid = Q.New(IAM2ProjectAccountRefVO.class).select(IAM2ProjectAccountRefVO_.projectUuid)
                .eq(IAM2ProjectAccountRefVO_.accountUuid, accountUuid).findValue();
        if (iam2ProjectUuid == null) {
            return;
        }
        additionalInventoryMap.put("projectUuid", iam2ProjectUuid);
    }
}
