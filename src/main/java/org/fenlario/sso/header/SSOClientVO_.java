/*
 * JPA static metamodel for SSOClientVO, used to build typed queries on its columns. On top of the
 * inherited resource attributes, it adds the client name, types, URLs and timestamps.
 */
package org.fenlario.sso.header;

import java.sql.Timestamp;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

import org.fenlario.header.vo.ResourceVO_;

@StaticMetamodel(SSOClientVO.class)
public class SSOClientVO_ extends ResourceVO_ {
    /**
     * The JPA provider fills these static fields at startup; they are null before that.
     */
    public static volatile SingularAttribute<SSOClientVO, String> description;
    public static volatile SingularAttribute<SSOClientVO, String> name;
    public static volatile SingularAttribute<SSOClientVO, String> clientType;
    public static volatile SingularAttribute<SSOClientVO, String> loginType;
    public static volatile SingularAttribute<SSOClientVO, String> loginMNUrl;
    public static volatile SingularAttribute<SSOClientVO, String> redirectUrl;
    public static volatile SingularAttribute<SSOClientVO, Timestamp> createDate;
    public static volatile SingularAttribute<SSOClientVO, Timestamp> lastOpDate;
}
