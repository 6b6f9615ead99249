// Host stand-in: system tag table: a row holds one tag text on one resource.
package org.fenlario.tag;

import javax.persistence.Column;
import javax.persistence.Entity;

import org.fenlario.core.Platform;
import org.fenlario.header.vo.ResourceVO;

@Entity
public class SystemTagVO extends ResourceVO {
    @Column(length = 32)
    private String resourceUuid;
    private String resourceType;
    @Column(length = 4096)
    private String tag;

    protected SystemTagVO() {
    }

    public SystemTagVO(String resourceUuid, String resourceType, String tag) {
        this.uuid = Platform.getUuid();
        this.resourceUuid = resourceUuid;
        this.resourceType = resourceType;
        this.tag = tag;
    }
}
