/*
 * JAXB root element cardOrderEntries that wraps a list of card order entries so they marshal as
 * one XML document.
 */
package net.rentatia.alive.ncdbpc.core.model.to;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The Jaxb card order entry collection transfer object.
 * 
 *
 */
@XmlRootElement(name = "cardOrderEntries")
public class CardOrderEntryCollectionTo
{
	private List<CardOrderEntryTo> cardOrderEntries;

	/**
	 * Each entry becomes a cardOrderEntry element inside an items wrapper element; a null list
	 * leaves the wrapper out.
	 */
	@XmlElementWrapper(name = "items")
	@XmlElement(name = "cardOrderEntry")
	public List<CardOrderEntryTo> getCardOrderEntries()
	{
		return cardOrderEntries;
	}

	public void setCardOrderEntries(List<CardOrderEntryTo> cardOrderEntries)
	{
		this.cardOrderEntries = cardOrderEntries;
	}
}
