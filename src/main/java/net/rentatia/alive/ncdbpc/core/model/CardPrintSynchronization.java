/*
 * Mutable holder that joins a card print id and its card order id with three dates: when the order
 * was ready, and when it was synchronized and re-synchronized.
 */
package net.rentatia.alive.ncdbpc.core.model;

import java.util.Date;

/**
 * This is model for internal purpose. This class holds together 
 * card order and card print synchronization data.
 * 
 *
 */
public class CardPrintSynchronization
{
	/**
	 * Unset ids stay 0, since int fields cannot be null.
	 */
	private int cardPrintId;
	private int cardOrderId;
	/**
	 * Each Date may be null and is stored by reference, so later changes to the passed Date show
	 * here too.
	 */
	private Date cardOrderReadyDate;
	private Date synchronizationDate;
	private Date resynchronizationDate;
	
	public int getCardPrintId()
	{
		return cardPrintId;
	}
	public void setCardPrintId(int cardPrintId)
	{
		this.cardPrintId = cardPrintId;
	}
	public int getCardOrderId()
	{
		return cardOrderId;
	}
	public void setCardOrderId(int cardOrderId)
	{
		this.cardOrderId = cardOrderId;
	}
	public Date getCardOrderReadyDate()
	{
		return cardOrderReadyDate;
	}
	public void setCardOrderReadyDate(Date cardOrderReadyDate)
	{
		this.cardOrderReadyDate = cardOrderReadyDate;
	}
	public Date getSynchronizationDate()
	{
		return synchronizationDate;
	}
	public void setSynchronizationDate(Date synchronizationDate)
	{
		this.synchronizationDate = synchronizationDate;
	}
	public Date getResynchronizationDate()
	{
		return resynchronizationDate;
	}
	public void setResynchronizationDate(Date resynchronizationDate)
	{
		this.resynchronizationDate = resynchronizationDate;
	}
}
