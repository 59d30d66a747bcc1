package net.rentatia.alive.ncdbpc.core.model.to;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The Jaxb card print collection transfer object.
 * 
 * Encapsulates the collection of card prints, so 
 * they can be marshaled into one XML document.
 * 
 *
 */
@XmlRootElement(name = "cardPrints")
public class CardPrintCollectionTo
{
	private List<CardPrintTo> cardPrints;

	/**
	 * Prints are marshaled as cardPrints, then items, then one cardPrint per element. A null list
	 * leaves out the items wrapper, and an empty list gives an empty items element.
	 */
	@XmlElementWrapper(name = "items")
	@XmlElement(name = "cardPrint")
	public List<CardPrintTo> getCardPrints()
	{
		return cardPrints;
	}

	public void setCardPrints(List<CardPrintTo> cardPrints)
	{
		this.cardPrints = cardPrints;
	}
}
