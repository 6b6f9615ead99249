/*
 * JPA static metamodel for OAuth2ClientVO, naming its pluginUuid column for typed queries.
 */
package org.fenlario.sso.header;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(OAuth2ClientVO.class)
public class OAuth2ClientVO_ extends SSOClientVO_ {
    public static volatile SingularAttribute<OAuth2ClientVO, String> pluginUuid;
}
