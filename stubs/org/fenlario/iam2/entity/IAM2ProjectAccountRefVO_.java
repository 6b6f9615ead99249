// Host stand-in (IAM2 module): metamodel of IAM2ProjectAccountRefVO.
package org.fenlario.iam2.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(IAM2ProjectAccountRefVO.class)
public class IAM2ProjectAccountRefVO_ {
    public static volatile SingularAttribute<IAM2ProjectAccountRefVO, String> projectUuid;
    public static volatile SingularAttribute<IAM2ProjectAccountRefVO, String> accountUuid;
}
