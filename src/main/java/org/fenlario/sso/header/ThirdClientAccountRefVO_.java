/*
 * JPA static metamodel for ThirdClientAccountRefVO, the link rows between external clients and
 * local resources. CasLoginIAM2 writes one row per created virtual ID.
 */
package org.fenlario.sso.header;

import java.sql.Timestamp;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ThirdClientAccountRefVO.class)
public class ThirdClientAccountRefVO_ {

    public static volatile SingularAttribute<ThirdClientAccountRefVO, String> uuid;
    public static volatile SingularAttribute<ThirdClientAccountRefVO, String> clientUuid;
    public static volatile SingularAttribute<ThirdClientAccountRefVO, String> resourceUuid;
    public static volatile SingularAttribute<ThirdClientAccountRefVO, String> resourceType;
    public static volatile SingularAttribute<ThirdClientAccountRefVO, Timestamp> createDate;
    public static volatile SingularAttribute<ThirdClientAccountRefVO, Timestamp> lastOpDate;
}
