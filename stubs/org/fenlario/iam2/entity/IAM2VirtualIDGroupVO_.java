// Host stand-in (IAM2 module): metamodel of IAM2VirtualIDGroupVO.
package org.fenlario.iam2.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

import org.fenlario.header.vo.ResourceVO_;

@StaticMetamodel(IAM2VirtualIDGroupVO.class)
public class IAM2VirtualIDGroupVO_ extends ResourceVO_ {
    public static volatile SingularAttribute<IAM2VirtualIDGroupVO, String> name;
}
