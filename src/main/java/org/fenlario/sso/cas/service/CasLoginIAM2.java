/*
 * Handles CAS logins backed by IAM2 virtual IDs. getUserName reads the login name from the CAS
 * attributes, selecting the attribute through the client's configuration. If no virtual ID has
 * that name, it creates one of type "CAS" and records a ThirdClientAccountRefVO that links it to
 * the client. The attribute rules decide which CAS attributes fill message fields and which become
 * custom attributes. getSession then hands the name to SSOManager to obtain an IAM2 session.
 */
package org.fenlario.sso.cas.service;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.fenlario.core.Platform;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.core.db.Q;
import org.fenlario.header.errorcode.OperationFailureException;
import org.fenlario.header.identity.SessionInventory;
import org.fenlario.iam2.IAM2Manager;
import org.fenlario.iam2.api.Attribute;
import org.fenlario.iam2.entity.IAM2VirtualIDInventory;
import org.fenlario.iam2.entity.IAM2VirtualIDVO;
import org.fenlario.iam2.entity.IAM2VirtualIDVO_;
import org.fenlario.iam2.message.CreateIAM2VirtualIDMsg;
import org.fenlario.sso.header.RuleAttributeType;
import org.fenlario.sso.header.SSOLoginType;
import org.fenlario.sso.header.ThirdClientAccountRefVO;
import org.fenlario.sso.header.UserInfomappingRule;
import org.fenlario.sso.service.SSOManager;
import org.fenlario.utils.Utils;
import org.fenlario.utils.logging.CLogger;

public class CasLoginIAM2 implements CasLogin {

    private final static CLogger logger = Utils.getLogger(CasLoginIAM2.class);

    @Autowired
    private DatabaseFacade dbf;
    @Autowired
    private SSOManager sso;
    @Autowired
    private IAM2Manager iam2Manager;

    /**
     * Constructing this instance also registers "cas-iam2" in the SSOLoginType registry, so
     * valueOf can find it once the class is loaded.
     */
    public static SSOLoginType type = new SSOLoginType("cas-iam2");

    @Override
    public SSOLoginType getLoginType() {
        return type;
    }

    @Override
    public String getUserName(Map<String, String> customerAttributes, Map<String, List<UserInfomappingRule>> attributeRuleMap, String clientDetailsUuid) {
        String casUseAsLoginName = getCasUseAsLoginName(clientDetailsUuid);
        // A missing key and an empty value both fail, as two separate errors.
        if (!customerAttributes.containsKey(casUseAsLoginName)) {
            throw new OperationFailureException(Platform.operr("fail to get params[%s]", casUseAsLoginName));
        }
        String userName = customerAttributes.get(casUseAsLoginName);
        if (StringUtils.isEmpty(userName)) {
            throw new OperationFailureException(Platform.operr("get user name is null"));
        }

        IAM2VirtualIDVO virtualID = Q.New(IAM2VirtualIDVO.class)
                .eq(IAM2VirtualIDVO_.name, userName)
                .find();
        // An existing CAS-type ID with this name is reused as is: no new ID and no new client link
        // are made, and its attributes are not refreshed.
        if (virtualID != null) {
            if (!virtualID.getType().equals("CAS")) {
                throw new OperationFailureException(Platform.operr("iam2 has a user with the same name[%s]", userName));
            }
        } else {
            // The ID is created first because the link row needs the new ID's uuid as its resource
            // uuid.
            CreateIAM2VirtualIDMsg msg = generateCreateIAM2VirtualIDMsg(userName, customerAttributes, attributeRuleMap);
            IAM2VirtualIDInventory inventory = iam2Manager.doCreateIAM2VirtualID(msg);

            ThirdClientAccountRefVO refVO = new ThirdClientAccountRefVO();
            refVO.setUuid(Platform.getUuid());
            refVO.setResourceUuid(inventory.getUuid());
            refVO.setResourceType(IAM2VirtualIDVO.class.getSimpleName());
            refVO.setClientUuid(clientDetailsUuid);
            dbf.persist(refVO);
        }
        return userName;
    }

    @Override
    public SessionInventory getSession(String userName) {
        return sso.getIAM2Session(userName);
    }

    private CreateIAM2VirtualIDMsg generateCreateIAM2VirtualIDMsg(String userName, Map<String, String> customerAttributes, Map<String, List<UserInfomappingRule>> attributeRuleMap) {
        List<Attribute> attributeList = new ArrayList<>();
        CreateIAM2VirtualIDMsg msg = new CreateIAM2VirtualIDMsg();
        msg.setResourceUuid(Platform.getUuid());
        // The password is two random UUIDs joined together, and setNoNeedChangePassword lets the
        // ID skip a password change.
        msg.setPassword(Platform.getUuid() + Platform.getUuid());
        msg.setAccountUuid("36c27e8ff05c4780bf6d2fa65700f22e");
        msg.setType("CAS");
        msg.setName(userName);
        msg.setNoNeedChangePassword(true);

        for (Map.Entry<String, List<UserInfomappingRule>> entry : attributeRuleMap.entrySet()) {
            for (UserInfomappingRule rule : entry.getValue()) {
                // A rule whose source attribute is missing from the CAS response is logged and
                // skipped, so partial responses still create the ID.
                if (!customerAttributes.containsKey(rule.getAttribute())) {
                    logger.info(String.format("custom attribute[%s] is not exists", rule.getAttribute()));
                    continue;
                }
                if (RuleAttributeType.SYSTEM == rule.getType()) {
                    // system attributes are written straight into the matching message field
                    try {
                        // Looks up the rule name as a field declared on the message class itself.
                        // Fields inherited from superclasses are not found, and a type mismatch
                        // throws an IllegalArgumentException that this catch does not handle.
                        Field field = msg.getClass().getDeclaredField(rule.getName());
                        field.setAccessible(true);
                        field.set(msg, customerAttributes.get(rule.getAttribute()));
                    } catch (NoSuchFieldException | IllegalAccessException e) {
                        logger.debug("Failed to assign field, because " + e.getMessage());
                    }
                } else {
                    Attribute attrToCreate = new Attribute();
                    attrToCreate.setName(rule.getName());
                    attrToCreate.setValue(customerAttributes.get(rule.getAttribute()));
                    attributeList.add(attrToCreate);
                }
            }
        }

        // Attributes are set only when at least one custom rule matched, so the message otherwise
        // keeps its default value.
        if (!attributeList.isEmpty()) {
            msg.setAttributes(attributeList);
        }

        return msg;
    }
}
