/*
 * Binds the XML root cardOrders to a list of orders, each reduced to its id and ready date. JAXB
 * fills the object through the public setters when it reads an answer.
 */
package net.rentatia.alive.ncdbpc.core.model.to;

import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The Jaxb card order collection transfer object.
 * 
 *
 */
@XmlRootElement(name = "cardOrders")
public class CardOrderCollectionTo
{
	private List<Item> items;

	@XmlElementWrapper(name = "items")
	@XmlElement(name = "cardOrder")
	public List<Item> getItems()
	{
		return items;
	}

	public void setItems(List<Item> items)
	{
		this.items = items;
	}

	/**
	 * The card order of the collection.
	 * 
	 */
	public static class Item
	{
		private int cardOrderId;
		private Date readyDate;

		public int getCardOrderId()
		{
			return cardOrderId;
		}

		public void setCardOrderId(int cardOrderId)
		{
			this.cardOrderId = cardOrderId;
		}

		public Date getReadyDate()
		{
			return readyDate;
		}

		public void setReadyDate(Date readyDate)
		{
			this.readyDate = readyDate;
		}
	}
}
