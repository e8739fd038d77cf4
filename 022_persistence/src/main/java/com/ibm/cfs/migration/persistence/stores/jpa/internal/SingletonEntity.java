/*
 * Holds one EntityManager and wraps starting, committing and deleting-then-committing a
 * transaction on it, replacing a closed manager with Database.getInstance() before beginning.
 */
package com.ibm.cfs.migration.persistence.stores.jpa.internal;

import com.ibm.cfs.migration.persistence.jpa.derby.Database;

import javax.persistence.EntityManager;

public abstract class SingletonEntity{
    /**
     * Must be set before begin, which dereferences it without a null check.
     */
    protected EntityManager database;

    public void setDatabase(EntityManager database) {
        this.database = database;
    }
    
    protected void begin(){
        // A closed manager is swapped for Database.getInstance() before a transaction is started.
        if(!database.isOpen()){
            setDatabase(Database.getInstance());
        }
        database.getTransaction().begin();
    }
    
    protected void commit(){
        // With no manager set, commit and deleteAndCommit do nothing.
        if(database==null)
            return;
        database.getTransaction().commit();
    }
    
    protected void deleteAndCommit(Object toDelete){
        if(database==null)
            return;
        // A transaction must already be active from begin, since JPA commit throws
        // IllegalStateException otherwise.
        database.remove(toDelete);
        commit();
    }
}
