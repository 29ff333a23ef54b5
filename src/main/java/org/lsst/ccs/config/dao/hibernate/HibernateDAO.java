/*
 * Wraps one Hibernate session in a small API: begin opens a transaction, save, get, evict and the
 * queries act on the session, and end or rollback closes the transaction. The field holds only the
 * last transaction begun, so begin must come before end or rollback, and transactions must not
 * overlap.
 */
package org.lsst.ccs.config.dao.hibernate;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.query.Query;
import org.lsst.ccs.config.SubsystemDescription;

/**
 * The configuration store: one Hibernate session, kept for the life of the DAO, with the settings
 * of hibernate.cfg.xml. Calls between begin and end make one transaction.
 */
public class HibernateDAO {
    private final Session session;
    private Transaction transaction;

    public HibernateDAO() {
        // Each DAO builds its own session factory from the classpath configuration.
        session = new Configuration().configure().buildSessionFactory().openSession();
    }

    public void begin() {
        transaction = session.beginTransaction();
    }

    /** Commits; a transaction that a failure marked for rollback is rolled back instead. */
    public void end() {
        transaction.commit();
    }

    public void rollback() {
        // Skips the rollback when the status does not allow it, for example after a commit.
        if (transaction.getStatus().canRollback()) {
            transaction.rollback();
        }
    }

    public void save(Object object) {
        session.persist(object);
    }

    public <T> T get(Class<T> type, long id) {
        return session.get(type, id);
    }

    public void evict(Object object) {
        // Detaches the object, so the session stops tracking later changes to it.
        session.evict(object);
    }

    /** Runs the HQL as written, with the parameters ?1, ?2... */
    public List simpleHQLRequest(String hql, Object... parameters) {
        Query<?> query = session.createQuery(hql);
        for (int i = 0; i < parameters.length; i++) {
            // Positions start at 1: the first argument binds ?1.
            query.setParameter(i + 1, parameters[i]);
        }
        return query.list();
    }

    /** The deprecated description with that id, or null. */
    public SubsystemDescription getGhostDescription(long id) {
        List<?> ghosts = simpleHQLRequest("from GhostSubsystemDescription where id = ?1", id);
        return ghosts.isEmpty() ? null : (SubsystemDescription) ghosts.get(0);
    }
}
