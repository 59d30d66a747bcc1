package net.rentatia.alive.ncdbpc.core.dao;

import java.util.Date;
import java.util.List;

import net.rentatia.alive.ncdbpc.core.model.CardPrint;

/**
 * Data access object (DAO) for CardPrint-related operations.
 * 
 */
public interface CardPrintDao {

	/**
	 * Finds card print by id.
	 * @param ncdbCardOrderEntryId
	 * @return
	 */
	CardPrint findById(int ncdbCardOrderEntryId);
	
	/**
	 * Finds processed card prints.
	 * @return
	 */
	List<CardPrint> findProcessed();
	
	/**
	 * Creates given card print.
	 * @param cardPrint
	 */
	void create(CardPrint cardPrint);

	/**
	 * Deletes card prints which are older than specified synchronization date.
	 * @param borderDate
	 */
	void deleteOutdated(Date borderDate);
	
	/**
	 * Deletes card prints with unknown process result.
	 */
	void deleteUnknown();
	
	/**
	 * Sets given process result for all card prints belonging to provided card orders.
	 * @param cardOrderIds
	 * @param processResult
	 */
	void setProcessResultByCardOrderIds(List<Integer> cardOrderIds, int processResult);
	
	/**
	 * Sets given process result for all card prints belonging to provided card order entries.
	 * @param cardOrderEntryIds
	 * @param processResult
	 */
	void setProcessResultByCardOrderEntryIds(List<Integer> cardOrderEntryIds, int processResult);
}
