// Host stand-in: query builder, over the JPA criteria API.
package org.fenlario.core.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiFunction;

import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaDelete;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.metamodel.SingularAttribute;

public class Q<T> {
    private final Class<T> type;
    private final List<BiFunction<CriteriaBuilder, Path<T>, Predicate>> conditions = new ArrayList<>();
    private SingularAttribute<?, ?> selected;

    private Q(Class<T> type) {
        this.type = type;
    }

    public static <T> Q<T> New(Class<T> type) {
        return new Q<>(type);
    }

    public Q<T> eq(SingularAttribute<?, ?> attribute, Object value) {
        conditions.add((cb, root) -> cb.equal(root.get(attribute.getName()), value));
        return this;
    }

    public Q<T> in(SingularAttribute<?, ?> attribute, Collection<?> values) {
        conditions.add((cb, root) -> root.get(attribute.getName()).in(values));
        return this;
    }

    public Q<T> select(SingularAttribute<?, ?> attribute) {
        selected = attribute;
        return this;
    }

    public T find() {
        return first();
    }

    public <V> V findValue() {
        return first();
    }

    public <V> List<V> listValues() {
        return list(0);
    }

    public boolean isExists() {
        return !list(1).isEmpty();
    }

    /**
     * Deletes the matching rows, in the running transaction or in one of its own.
     */
    public void hardDelete() {
        EntityManager em = DatabaseFacade.get().getEntityManager();
        CriteriaDelete<T> delete = em.getCriteriaBuilder().createCriteriaDelete(type);
        delete.where(predicates(em.getCriteriaBuilder(), delete.from(type)));
        DatabaseFacade.get().transact(() -> em.createQuery(delete).executeUpdate());
    }

    private <V> V first() {
        List<V> values = list(1);
        return values.isEmpty() ? null : values.get(0);
    }

    @SuppressWarnings("unchecked")
    private <V> List<V> list(int max) {
        EntityManager em = DatabaseFacade.get().getEntityManager();
        CriteriaQuery<Object> query = em.getCriteriaBuilder().createQuery();
        Root<T> root = query.from(type);
        query.select(selected == null ? root : root.get(selected.getName())).where(predicates(em.getCriteriaBuilder(), root));
        return (List<V>) (max > 0 ? em.createQuery(query).setMaxResults(max) : em.createQuery(query)).getResultList();
    }

    private Predicate[] predicates(CriteriaBuilder cb, Path<T> root) {
        return conditions.stream().map(condition -> condition.apply(cb, root)).toArray(Predicate[]::new);
    }
}
