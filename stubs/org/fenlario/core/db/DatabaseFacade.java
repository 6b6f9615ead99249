// Host stand-in: database facade: JPA on Hibernate over MariaDB. The schema is made from the entities at boot; the
// connection comes from the system properties db.url, db.user and db.password.
package org.fenlario.core.db;

import java.util.Map;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;

import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.SharedEntityManagerCreator;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.support.TransactionTemplate;

public class DatabaseFacade {
    // Hibernate's boot is chatty, and dropping the tables of a database that has none yet warns
    private static final Logger HIBERNATE_LOG = Logger.getLogger("org.hibernate");
    private static DatabaseFacade instance;

    private final EntityManager entityManager;
    private final TransactionTemplate transaction;

    public DatabaseFacade() {
        HIBERNATE_LOG.setLevel(Level.SEVERE);
        LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
        factory.setDataSource(new DriverManagerDataSource(System.getProperty("db.url", "jdbc:mariadb://localhost:3306/sso"),
                System.getProperty("db.user", "sso"), System.getProperty("db.password", "sso")));
        factory.setPackagesToScan("org.fenlario");
        factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
        factory.setJpaPropertyMap(Map.of("hibernate.hbm2ddl.auto", "create",
                "hibernate.dialect", "org.hibernate.dialect.MariaDB103Dialect"));
        factory.afterPropertiesSet();
        entityManager = SharedEntityManagerCreator.createSharedEntityManager(factory.getObject());
        transaction = new TransactionTemplate(new JpaTransactionManager(factory.getObject()));
        instance = this;
    }

    public static DatabaseFacade get() {
        return instance;
    }

    /**
     * Bound to the running transaction; outside one, each call has an entity manager of its own.
     */
    public EntityManager getEntityManager() {
        return entityManager;
    }

    /**
     * Runs the work in a transaction, joining the running one.
     */
    public <T> T transact(Supplier<T> work) {
        return transaction.execute(status -> work.get());
    }

    public void persist(Object vo) {
        transact(() -> {
            entityManager.persist(vo);
            return null;
        });
    }

    public <T> T findByUuid(String uuid, Class<T> type) {
        return entityManager.find(type, uuid);
    }

    public <T> T update(T vo) {
        return transact(() -> entityManager.merge(vo));
    }
}
