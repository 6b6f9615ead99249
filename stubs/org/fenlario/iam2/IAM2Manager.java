// Host stand-in (IAM2 module): IAM2 manager: stores virtual IDs and opens their sessions.
package org.fenlario.iam2;

import java.sql.Timestamp;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.BeanUtils;
import org.fenlario.core.Platform;
import org.fenlario.core.db.SQLBatch;
import org.fenlario.header.identity.SessionInventory;
import org.fenlario.iam2.api.Attribute;
import org.fenlario.iam2.entity.AttributeType;
import org.fenlario.iam2.entity.IAM2VirtualIDAttributeVO;
import org.fenlario.iam2.entity.IAM2VirtualIDInventory;
import org.fenlario.iam2.entity.IAM2VirtualIDVO;
import org.fenlario.iam2.message.CreateIAM2VirtualIDMsg;

public class IAM2Manager {
    /**
     * Stores the virtual ID, its uuid the message's resourceUuid and its other columns the message's
     * fields of the same name, with the message's attributes.
     */
    public IAM2VirtualIDInventory doCreateIAM2VirtualID(CreateIAM2VirtualIDMsg msg) {
        IAM2VirtualIDVO vo = new IAM2VirtualIDVO();
        BeanUtils.copyProperties(msg, vo);
        vo.setUuid(msg.getResourceUuid());
        new SQLBatch() {
            @Override
            protected void scripts() {
                persist(vo);
                if (msg.getAttributes() == null) {
                    return;
                }
                for (Attribute attribute : msg.getAttributes()) {
                    IAM2VirtualIDAttributeVO attributeVO = new IAM2VirtualIDAttributeVO();
                    attributeVO.setUuid(Platform.getUuid());
                    attributeVO.setVirtualIDUuid(vo.getUuid());
                    attributeVO.setName(attribute.getName());
                    attributeVO.setValue(attribute.getValue());
                    attributeVO.setType(AttributeType.Customized);
                    persist(attributeVO);
                }
            }
        }.execute();
        return new IAM2VirtualIDInventory(vo);
    }

    /**
     * Opens a login session of the virtual ID, valid for two hours.
     */
    public SessionInventory openSession(IAM2VirtualIDVO vo) {
        return new SessionInventory(Platform.getUuid(), vo.getAccountUuid(), vo.getUuid(),
                new Timestamp(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(2)));
    }
}
