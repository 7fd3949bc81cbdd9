/*
 * EJB local home whose create method yields a Transaction local object.
 */
package com.garlevel.omni.jts.txn;

import javax.ejb.EJBLocalHome;

public interface TransactionHome extends EJBLocalHome
{
	public Transaction create() throws Exception;	
}
