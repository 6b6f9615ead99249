/*
 * JPA static metamodel for SSOTokenVO, naming its sessionUuid column for typed queries.
 */
package org.fenlario.sso.header;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(SSOTokenVO.class)
public class SSOTokenVO_ {
    public static volatile SingularAttribute<SSOTokenVO, String> sessionUuid;
}
