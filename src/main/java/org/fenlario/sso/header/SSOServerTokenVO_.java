/*
 * JPA static metamodel for SSOServerTokenVO. It gives typed references to its token, user, session
 * and timestamp columns for queries.
 */
package org.fenlario.sso.header;

import java.sql.Timestamp;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(SSOServerTokenVO.class)
public class SSOServerTokenVO_ {
    public static volatile SingularAttribute<SSOServerTokenVO, String> uuid;
    public static volatile SingularAttribute<SSOServerTokenVO, String> accessToken;
    public static volatile SingularAttribute<SSOServerTokenVO, String> idToken;
    public static volatile SingularAttribute<SSOServerTokenVO, String> refreshToken;
    /**
     * Together with sessionUuid, this ties a token row to a user and to a login session.
     */
    public static volatile SingularAttribute<SSOServerTokenVO, String> userUuid;
    public static volatile SingularAttribute<SSOServerTokenVO, String> sessionUuid;
    public static volatile SingularAttribute<SSOServerTokenVO, Timestamp> createDate;
    public static volatile SingularAttribute<SSOServerTokenVO, Timestamp> lastOpDate;
}
