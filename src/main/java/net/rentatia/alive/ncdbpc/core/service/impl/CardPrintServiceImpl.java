/*
 * Copies ready card orders from NCDB into local card print records and later writes their
 * processing results back to NCDB, with both passes guarded by one shared lock.
 * processNcdbSynchronization first gives result code 2 to prints whose NCDB orders or entries were
 * processed since the stored sync date. It then stamps a new sync date and copies every ready
 * order not already recorded in the synchronization table, all in one transaction.
 * processNcdbResynchronization sends each processed print back in its own transaction and counts
 * failures. removeProcessedCardPrints runs two deletions in one transaction, and every DAO and the
 * TransactionTemplate are injected by setters.
 */
package net.rentatia.alive.ncdbpc.core.service.impl;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.rentatia.alive.ncdbpc.core.dao.CardOrderDao;
import net.rentatia.alive.ncdbpc.core.dao.CardPrintDao;
import net.rentatia.alive.ncdbpc.core.dao.CardPrintSynchronizationDao;
import net.rentatia.alive.ncdbpc.core.dao.SystemVarDao;
import net.rentatia.alive.ncdbpc.core.model.CardPrint;
import net.rentatia.alive.ncdbpc.core.model.CardPrintSynchronization;
import net.rentatia.alive.ncdbpc.core.model.SystemVar;
import net.rentatia.alive.ncdbpc.core.model.to.CardOrderCollectionTo;
import net.rentatia.alive.ncdbpc.core.model.to.CardOrderEntryCollectionTo;
import net.rentatia.alive.ncdbpc.core.model.to.CardOrderEntryTo;
import net.rentatia.alive.ncdbpc.core.model.to.CardPrintCollectionTo;
import net.rentatia.alive.ncdbpc.core.model.to.CardPrintTo;
import net.rentatia.alive.ncdbpc.core.service.CardPrintService;
import net.rentatia.alive.ncdbpc.core.service.ResynchronizationStats;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

public class CardPrintServiceImpl implements CardPrintService {

	/**
	 * Validity dates are kept in print records as month/year strings, so a date in March 2025
	 * becomes "03/2025"; parsing that string back gives the first of the month, so the day is lost
	 * on the round trip.
	 */
	private static final DateFormat VALIDITY_DATE_FORMAT = new SimpleDateFormat("MM/yyyy");
	
	/**
	 * Result codes on a card print: populateCardPrintTo maps 1 to true and 9 to false and rejects
	 * any other value, while synchronization writes 2.
	 */
	private static final int CARD_PRINT_PROCESS_RESULT_SUCCESS = 1;
	private static final int CARD_PRINT_PROCESS_RESULT_UNKNOWN = 2;
	private static final int CARD_PRINT_PROCESS_RESULT_FAIL = 9;
	
	private static final String SUCCESSFUL_SYNC_MESSAGE = "Getting new cards from NCDB for printing finished, number of new cards: ";
	private static final String RESYNC_MESSAGE = "Processing of printed cards finished, {} cards successfully processed, {} cards failed.";

	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Shared by both synchronization passes so only one runs at a time; a caller that finds it
	 * held returns at once instead of waiting.
	 */
	private Lock synchronizationLock = new ReentrantLock();

	private TransactionTemplate transactionTemplate;

	private CardPrintDao cardPrintDao;

	private CardPrintSynchronizationDao cardPrintSynchronizationDao;

	private CardOrderDao cardOrderDao;

	private SystemVarDao systemVarDao;

	/**
	 * Returns the number of prints copied, or -1 when either pass already holds the lock;
	 * everything happens inside one TransactionTemplate call, so a runtime exception rolls the
	 * whole pass back.
	 */
	public int processNcdbSynchronization() {
		if (!synchronizationLock.tryLock()) {
			logger.info("Ignoring synchronization request - already running.");
			return -1;
		}
		try {
			// The cast relies on doInTransaction returning the autoboxed int from
			// doProcessNcdbSynchronization.
			return (Integer)transactionTemplate.execute(new TransactionCallback() {
				public Object doInTransaction(TransactionStatus status) {
					return doProcessNcdbSynchronization();
				}
			});
		} finally {
			synchronizationLock.unlock();
		}
	}

	/**
	 * orderEntriesMap caches each order's count of synchronization rows, so every order costs at
	 * most one count query per pass.
	 */
	private int doProcessNcdbSynchronization() {
		CardOrderCollectionTo cardOrders = null;
		Date now = null;

		Map<Integer,Integer> orderEntriesMap = new HashMap<Integer, Integer>();

		// Read before this pass creates any synchronization rows, so it reflects earlier passes
		// only.
		Date maxReadyDate = cardPrintSynchronizationDao.findMaxCardOrderReadyDate();

		SystemVar ncdbSync = systemVarDao.findByType(SystemVar.SystemVarType.LAST_NCDB_SYNCHRONIZATION_DATE);

		// When no sync date is stored, the marking step is skipped and only new orders are copied.
		if (ncdbSync.getValue() != null) {

			// synchronize card orders completely processed
			CardOrderCollectionTo syncOrders = cardOrderDao.findProcessedCardOrders(ncdbSync.getValue());
			if (!syncOrders.getItems().isEmpty()) {
				List<Integer> cardOrderIds = new ArrayList<Integer>();
				for (CardOrderCollectionTo.Item item : syncOrders.getItems()) {
					cardOrderIds.add(item.getCardOrderId());
				}
				// The empty check avoids calling the DAO with an empty id list; the marked prints
				// get code 2, which populateCardPrintTo rejects.
				cardPrintDao.setProcessResultByCardOrderIds(cardOrderIds, CARD_PRINT_PROCESS_RESULT_UNKNOWN);
			}

			// synchronize cards completely processed
			CardOrderEntryCollectionTo syncEntries = cardOrderDao.findProcessedCardOrderEntries(ncdbSync.getValue());
			if (!syncEntries.getCardOrderEntries().isEmpty()) {
				List<Integer> cardOrderEntryIds = new ArrayList<Integer>();
				for (CardOrderEntryTo to : syncEntries.getCardOrderEntries()) {
					cardOrderEntryIds.add(to.getCardOrderEntryId());
				}
				// Same marking as above, applied per order entry instead of per order.
				cardPrintDao.setProcessResultByCardOrderEntryIds(cardOrderEntryIds, CARD_PRINT_PROCESS_RESULT_UNKNOWN);
			}
		}

		// Stamped before the copying loop, so the next pass hands this moment to the
		// processed-order queries.
		systemVarDao.updateValue(SystemVar.SystemVarType.LAST_NCDB_SYNCHRONIZATION_DATE, new Date());

		cardOrders = cardOrderDao.findReadyCardOrders(maxReadyDate);
		int count = 0;
		for (CardOrderCollectionTo.Item cardOrderItem : cardOrders.getItems()) {

			// Orders that already have synchronization rows were copied in an earlier pass, and
			// skipping them keeps reruns from duplicating prints.
			if (wasDownloaded(cardOrderItem.getCardOrderId(), orderEntriesMap)) {
				continue;
			}

			// One timestamp per order, so all of its prints share the same synchronization date.
			now = new Date();
			CardPrintCollectionTo cardPrints = null;

			cardPrints = cardOrderDao.findCardPrintsByCardOrderId(cardOrderItem.getCardOrderId());
			for (CardPrintTo cardPrintTo : cardPrints.getCardPrints()) {
				CardPrint cardPrint = new CardPrint();
				populateCardPrint(cardPrintTo, cardPrint);

				CardPrintSynchronization cardPrintSynchronization = new CardPrintSynchronization();
				cardPrintSynchronization.setSynchronizationDate(now);
				// The synchronization row is keyed by the NCDB order entry id, which
				// doProcessCardPrint later uses to find it.
				cardPrintSynchronization.setCardPrintId(cardPrint.getNcdbCardOrderEntryId());
				cardPrintSynchronization.setCardOrderId(cardOrderItem.getCardOrderId());
				cardPrintSynchronization.setCardOrderReadyDate(cardOrderItem.getReadyDate());

				cardPrintDao.create(cardPrint);
				cardPrintSynchronizationDao.create(cardPrintSynchronization);
			}
			// Counts prints, not orders: two new orders of three cards each give 6.
			count += cardPrints.getCardPrints().size();
		}
		if (count > 0) {
			logger.info(SUCCESSFUL_SYNC_MESSAGE + count);
		}
		return count;

	}

	/**
	 * Returns true when the order has at least one synchronization row; the count is queried once
	 * per order and then read from the map.
	 */
	private boolean wasDownloaded(int cardOrderId, Map<Integer,Integer> orderEntriesMap) {
		Integer entriesCount = orderEntriesMap.get(cardOrderId);
		if (entriesCount == null) {
			entriesCount = cardPrintSynchronizationDao.findByCardOrderIdCount(cardOrderId);
			orderEntriesMap.put(cardOrderId, entriesCount);
		}
		return entriesCount != 0;
	}

	private void populateCardPrint(CardPrintTo cardPrintTo, CardPrint cardPrint) {
		cardPrint.setNcdbCardOrderEntryId(cardPrintTo.getCardOrderEntryId());
		cardPrint.setCardType(cardPrintTo.getCardType());
		cardPrint.setCardSubtype(cardPrintTo.getCardSubtype());
		cardPrint.setCardNumber(cardPrintTo.getCardNumber());
		// The barcode is the card number with whitespace and uppercase letters removed, so "AB
		// 1234 5678" becomes "12345678"; lowercase letters and other symbols stay.
		cardPrint.setBarcode(cardPrint.getCardNumber().replaceAll("\\s+|[A-Z]", ""));
		cardPrint.setValidFrom(VALIDITY_DATE_FORMAT.format(cardPrintTo.getValidFrom()));
		cardPrint.setValidTo(VALIDITY_DATE_FORMAT.format(cardPrintTo.getValidTo()));
		// A print counts as having a chip exactly when a chip type is present.
		cardPrint.setChip(cardPrintTo.getChipType() != null);
		cardPrint.setChipType(cardPrintTo.getChipType());
		cardPrint.setChipSerial(cardPrintTo.getChipNumber());
		cardPrint.setCardDesign(cardPrintTo.getCardDesign());
		cardPrint.setName(cardPrintTo.getCardholderName());
		cardPrint.setSurname(cardPrintTo.getCardholderSurname());
		cardPrint.setPrefixTitle(cardPrintTo.getCardholderPrefixTitle());
		cardPrint.setSuffixTitle(cardPrintTo.getCardholderSuffixTitle());
		cardPrint.setBirthDate(cardPrintTo.getCardholderDateOfBirth());
		cardPrint.setPersonalId(cardPrintTo.getCardholderPersonalId());
		cardPrint.setPhoto(cardPrintTo.getCardholderPhoto());
		cardPrint.setCardIssuerName1(cardPrintTo.getCardIssuerName1());
		cardPrint.setCardIssuerName2(cardPrintTo.getCardIssuerName2());
		cardPrint.setLogo(cardPrintTo.getCardIssuerLogo());
		cardPrint.setNcdbCardOrderId(cardPrintTo.getCardOrderId());
	}

	/**
	 * Returns null rather than empty statistics when another pass holds the lock, so callers must
	 * check for it.
	 */
	public ResynchronizationStats processNcdbResynchronization() {
		if (!synchronizationLock.tryLock()) {
			logger.info("Ignoring synchronization request - already running.");
			return null;
		}
		try {
			return doProcessNcdbResynchronization();
		} finally {
			synchronizationLock.unlock();
		}
	}

	/**
	 * Each print runs in its own transaction, so one failure is logged and counted while the loop
	 * continues; succeeded is total minus failed, so 10 prints with 2 failures give 8 and 2.
	 */
	private ResynchronizationStats doProcessNcdbResynchronization() {
		int failed = 0;
		final List<CardPrint> cardPrints = cardPrintDao.findProcessed();
		for (final CardPrint cardPrint : cardPrints) {
			try {
				transactionTemplate.execute(new TransactionCallback(){
					public Object doInTransaction(TransactionStatus status) {
						doProcessCardPrint(cardPrint);
						return null;
					}
				});
			} catch (Exception e) {
				logger.error("Failed to process card print with identifier '" + cardPrint.getNcdbCardOrderEntryId() + "'.", e);
				failed++;
			}
		}

		ResynchronizationStats stats = new ResynchronizationStats();
		stats.setSucceeded(cardPrints.size() - failed);
		stats.setFailed(failed);

		if (cardPrints.size() > 0) {
			logger.info(RESYNC_MESSAGE, stats.getSucceeded(), stats.getFailed());
		}

		return stats;
	}

	/**
	 * Sends the print's data and result to its NCDB card order and stamps the resynchronization
	 * date; any exception here fails only this print's transaction.
	 */
	private void doProcessCardPrint(CardPrint cardPrint) {
		CardPrintTo cardPrintTo = new CardPrintTo();
		populateCardPrintTo(cardPrint, cardPrintTo);

		// update card print synchronization and card order
		CardPrintSynchronization synchronization = cardPrintSynchronizationDao.findByCardPrintId(cardPrint.getNcdbCardOrderEntryId());

		// A print with no synchronization row cannot be tied to an NCDB order, so it is reported
		// as failed.
		if (synchronization == null) {
			throw new IllegalStateException("Card print synchronization object does not exist for card print with identifier '" + cardPrint.getNcdbCardOrderEntryId() + "'.");
		}

		Date now = new Date();
		synchronization.setResynchronizationDate(now);

		// The synchronization row is looked up by the same entry id that synchronization stored as
		// its card print id.
		cardOrderDao.updateCardOrder(synchronization.getCardOrderId(), cardPrintTo);
		cardPrintSynchronizationDao.update(synchronization);
	}

	private void populateCardPrintTo(CardPrint cardPrint, CardPrintTo cardPrintTo) {
		cardPrintTo.setCardOrderEntryId(cardPrint.getNcdbCardOrderEntryId());
		cardPrintTo.setCardholderDateOfBirth(cardPrint.getBirthDate());
		cardPrintTo.setCardholderName(cardPrint.getName());
		cardPrintTo.setCardholderSurname(cardPrint.getSurname());
		cardPrintTo.setCardholderPersonalId(cardPrint.getPersonalId());
		cardPrintTo.setCardholderPhoto(cardPrint.getPhoto());
		cardPrintTo.setCardholderPrefixTitle(cardPrint.getPrefixTitle());
		cardPrintTo.setCardholderSuffixTitle(cardPrint.getSuffixTitle());
		cardPrintTo.setCardIssuerLogo(cardPrint.getLogo());
		cardPrintTo.setCardIssuerName1(cardPrint.getCardIssuerName1());
		cardPrintTo.setCardIssuerName2(cardPrint.getCardIssuerName2());
		cardPrintTo.setCardType(cardPrint.getCardType());
		cardPrintTo.setCardSubtype(cardPrint.getCardSubtype());
		// Reverses the month/year formatting; a stored string that does not parse becomes an
		// IllegalStateException and fails this print.
		try {
			cardPrintTo.setValidFrom(VALIDITY_DATE_FORMAT.parse(cardPrint.getValidFrom()));
			cardPrintTo.setValidTo(VALIDITY_DATE_FORMAT.parse(cardPrint.getValidTo()));
		} catch (ParseException e) {
			throw new IllegalStateException(e);
		}
		cardPrintTo.setCardNumber(cardPrint.getCardNumber());
		cardPrintTo.setChipType(cardPrint.getChipType());
		cardPrintTo.setChipNumber(cardPrint.getChipSerial());
		cardPrintTo.setCardDesign(cardPrint.getCardDesign());
		cardPrintTo.setProcessMessage(cardPrint.getProcessMessage());
		// Only codes 1 and 9 are accepted; any other code, including 2, makes this print fail
		// during resynchronization.
		if (cardPrint.getProcessResult() == CARD_PRINT_PROCESS_RESULT_SUCCESS) {
			cardPrintTo.setProcessResult(true);
		} else if (cardPrint.getProcessResult() == CARD_PRINT_PROCESS_RESULT_FAIL) {
			cardPrintTo.setProcessResult(false);
		} else {
			throw new IllegalStateException("Unknown process result code.");
		}
	}

	/**
	 * Runs deleteOutdated with borderDate and then deleteUnknown in a single transaction callback;
	 * unlike the synchronization passes, it does not take the synchronization lock.
	 */
	public void removeProcessedCardPrints(final Date borderDate) {
		transactionTemplate.execute(new TransactionCallback(){
			public Object doInTransaction(TransactionStatus status) {
				cardPrintDao.deleteOutdated(borderDate);
				cardPrintDao.deleteUnknown();
				return null;
			}
		});
	}

	/**
	 * Injection setters: every DAO and the transaction template must be set before any service
	 * method runs.
	 */
	public void setCardPrintDao(CardPrintDao cardPrintDao) {
		this.cardPrintDao = cardPrintDao;
	}

	public void setCardPrintSynchronizationDao(CardPrintSynchronizationDao cardPrintSynchronizationDao) {
		this.cardPrintSynchronizationDao = cardPrintSynchronizationDao;
	}

	public void setCardOrderDao(CardOrderDao cardOrderDao) {
		this.cardOrderDao = cardOrderDao;
	}

	public void setSystemVarDao(SystemVarDao systemVarDao) {
		this.systemVarDao = systemVarDao;
	}

	public void setTransactionTemplate(TransactionTemplate transactionTemplate) {
		this.transactionTemplate = transactionTemplate;
	}

}
