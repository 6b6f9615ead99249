// Host stand-in (IAM2 module): metamodel of IAM2VirtualIDGroupRefVO.
package org.fenlario.iam2.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(IAM2VirtualIDGroupRefVO.class)
public class IAM2VirtualIDGroupRefVO_ {
    public static volatile SingularAttribute<IAM2VirtualIDGroupRefVO, String> groupUuid;
    public static volatile SingularAttribute<IAM2VirtualIDGroupRefVO, String> virtualIDUuid;
}
