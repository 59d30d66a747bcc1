/*
 * JAXB root element cardOrderEntry carrying only an entry id, which marshals as a child element
 * and is 0 when unset.
 */
package net.rentatia.alive.ncdbpc.core.model.to;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The Jaxb card order entry transfer object.
 * 
 *
 */
@XmlRootElement(name = "cardOrderEntry")
public class CardOrderEntryTo
{
	private int cardOrderEntryId;

	public int getCardOrderEntryId()
	{
		return cardOrderEntryId;
	}

	public void setCardOrderEntryId(int cardOrderEntryId)
	{
		this.cardOrderEntryId = cardOrderEntryId;
	}
}
