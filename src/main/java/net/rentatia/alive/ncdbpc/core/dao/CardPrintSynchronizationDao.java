package net.rentatia.alive.ncdbpc.core.dao;

import java.util.Date;

import net.rentatia.alive.ncdbpc.core.model.CardPrintSynchronization;

/**
 * Data access object (DAO) for CardPrintSynchronization-related operations.
 * 
 */
public interface CardPrintSynchronizationDao {

	/**
	 * Finds card print synchronization by card print id.
	 * @param cardPrintId
	 * @return
	 */
	CardPrintSynchronization findByCardPrintId(int cardPrintId);
	
	/**
	 * Finds number of prints synchronized from given card order id.
	 * @param cardOrderId
	 * @return
	 */
	int findByCardOrderIdCount(int cardOrderId);
	
	/**
	 * Retrieves maximum ready date of card order.
	 * @return
	 */
	Date findMaxCardOrderReadyDate();
	
	/**
	 * Creates given card print synchronization.
	 * @param synchronization
	 */
	void create(CardPrintSynchronization synchronization);
	
	/**
	 * Updates given card print synchronization.
	 * @param synchronization
	 */
	void update(CardPrintSynchronization synchronization);

}
