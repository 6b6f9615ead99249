// Host stand-in: login session.
package org.fenlario.header.identity;

import java.sql.Timestamp;

public class SessionInventory {
    private final String uuid;
    private final String accountUuid;
    private final String userUuid;
    private final Timestamp expiredDate;

    public SessionInventory(String uuid, String accountUuid, String userUuid, Timestamp expiredDate) {
        this.uuid = uuid;
        this.accountUuid = accountUuid;
        this.userUuid = userUuid;
        this.expiredDate = expiredDate;
    }

    public String getUuid() {
        return uuid;
    }

    public String getAccountUuid() {
        return accountUuid;
    }

    public String getUserUuid() {
        return userUuid;
    }
}
