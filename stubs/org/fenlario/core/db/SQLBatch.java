// Host stand-in: batch: scripts() runs in one transaction.
package org.fenlario.core.db;

public abstract class SQLBatch {
    protected abstract void scripts();

    protected <T> Q<T> q(Class<T> type) {
        return Q.New(type);
    }

    protected <T> Q<T> sql(Class<T> type) {
        return Q.New(type);
    }

    protected void persist(Object vo) {
        DatabaseFacade.get().persist(vo);
    }

    public void execute() {
        DatabaseFacade.get().transact(() -> {
            scripts();
            return null;
        });
    }
}
