/*
 * Declares three card print operations: one synchronization returning a count, one
 * resynchronization returning statistics, and removal of prints relative to a date.
 */
package net.rentatia.alive.ncdbpc.core.service;

import java.util.Date;

import net.rentatia.alive.ncdbpc.core.exception.CardOrderDataAccessException;

public interface CardPrintService {

	public int processNcdbSynchronization() throws CardOrderDataAccessException;

	public ResynchronizationStats processNcdbResynchronization();

	public void removeProcessedCardPrints(Date borderDate);

}
