package net.rentatia.alive.ncdbpc.core.dao;

import java.util.Date;

import net.rentatia.alive.ncdbpc.core.exception.CardOrderDataAccessException;
import net.rentatia.alive.ncdbpc.core.model.to.CardOrderCollectionTo;
import net.rentatia.alive.ncdbpc.core.model.to.CardOrderEntryCollectionTo;
import net.rentatia.alive.ncdbpc.core.model.to.CardPrintCollectionTo;
import net.rentatia.alive.ncdbpc.core.model.to.CardPrintTo;

/**
 * Data access object (DAO) for CardOrder-related operations.
 * 
 */
public interface CardOrderDao {

	/**
	 * Finds card orders in ready state filtered from given ready date.
	 * @param readyDate
	 * @return
	 */
	CardOrderCollectionTo findReadyCardOrders(Date readyDate) throws CardOrderDataAccessException;

	/**
	 * Finds card orders in processed state filtered from given date.
	 * @param processDate
	 * @return
	 */
	CardOrderCollectionTo findProcessedCardOrders(Date processDate) throws CardOrderDataAccessException;

	/**
	 * Finds processed card order entries filtered from given date.
	 * @param processDate
	 * @return
	 */
	CardOrderEntryCollectionTo findProcessedCardOrderEntries(Date processDate) throws CardOrderDataAccessException;

	/**
	 * Finds list of card prints (corresponding to card orders entries) by NCDB card order id.
	 * @param ncdbCardOrderId
	 * @return
	 */
	CardPrintCollectionTo findCardPrintsByCardOrderId(int ncdbCardOrderId) throws CardOrderDataAccessException;

	/**
	 * Sets given card order entry (represented by card print) as processed.
	 * @param cardOrderId
	 * @param cardPrint 
	 */
	void updateCardOrder(int cardOrderId, CardPrintTo cardPrint);
}
