/*
 * JAXB transfer object for a single card print, marshalled as a cardPrint element with one child
 * element per property through its public getters and setters. It carries the entry and order ids,
 * card and chip data, cardholder details and photo, issuer names and logo, and a processing result
 * with its message. Setters store references as given and getters return them unchanged.
 */
package net.rentatia.alive.ncdbpc.core.model.to;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The Jaxb card print transfer object.
 * 
 *
 */
@XmlRootElement(name = "cardPrint")
public class CardPrintTo
{
	/**
	 * The two int ids default to 0 and are always written, while null reference properties are
	 * left out of the marshalled XML.
	 */
	private int cardOrderEntryId;
	private String cardType;
	private String cardSubtype;
	private String cardNumber;
	/**
	 * Both Date properties are marshalled in xs:dateTime form by JAXB's default mapping, and the
	 * stored Date objects are shared with callers, not copied.
	 */
	private Date validFrom;
	private Date validTo;
	private String chipType;
	private String cardDesign;
	private String cardholderName;
	private String cardholderSurname;
	private String cardholderPrefixTitle;
	private String cardholderSuffixTitle;
	/**
	 * Date of birth is held as a String, so it passes through as given with no date parsing or
	 * formatting.
	 */
	private String cardholderDateOfBirth;
	private String cardholderPersonalId;
	/**
	 * Both byte arrays marshal as base64 text, and the getter returns the same array instance, so
	 * changing its contents changes this object.
	 */
	private byte[] cardholderPhoto;
	private String cardIssuerName1;
	private String cardIssuerName2;
	private byte[] cardIssuerLogo;
	/**
	 * A Boolean wrapper rather than boolean, so it can stay null, in which case the element is
	 * absent, unlike a primitive that would always write false.
	 */
	private Boolean processResult;
	private String processMessage;
	private String chipNumber;
	private int cardOrderId;

	public int getCardOrderEntryId()
	{
		return cardOrderEntryId;
	}

	public void setCardOrderEntryId(int cardOrderEntryId)
	{
		this.cardOrderEntryId = cardOrderEntryId;
	}

	public String getCardType()
	{
		return cardType;
	}

	public void setCardType(String cardType)
	{
		this.cardType = cardType;
	}

	public String getCardSubtype()
	{
		return cardSubtype;
	}

	public void setCardSubtype(String cardSubtype)
	{
		this.cardSubtype = cardSubtype;
	}

	public String getCardNumber()
	{
		return cardNumber;
	}

	public void setCardNumber(String cardNumber)
	{
		this.cardNumber = cardNumber;
	}

	public Date getValidFrom()
	{
		return validFrom;
	}

	public void setValidFrom(Date validFrom)
	{
		this.validFrom = validFrom;
	}

	public Date getValidTo()
	{
		return validTo;
	}

	public void setValidTo(Date validTo)
	{
		this.validTo = validTo;
	}

	public String getChipType()
	{
		return chipType;
	}

	public void setChipType(String chipType)
	{
		this.chipType = chipType;
	}

	public String getCardDesign()
	{
		return cardDesign;
	}

	public void setCardDesign(String cardDesign)
	{
		this.cardDesign = cardDesign;
	}

	public String getCardholderName()
	{
		return cardholderName;
	}

	public void setCardholderName(String cardholderName)
	{
		this.cardholderName = cardholderName;
	}

	public String getCardholderSurname()
	{
		return cardholderSurname;
	}

	public void setCardholderSurname(String cardholderSurname)
	{
		this.cardholderSurname = cardholderSurname;
	}

	public String getCardholderPrefixTitle()
	{
		return cardholderPrefixTitle;
	}

	public void setCardholderPrefixTitle(String cardholderPrefixTitle)
	{
		this.cardholderPrefixTitle = cardholderPrefixTitle;
	}

	public String getCardholderSuffixTitle()
	{
		return cardholderSuffixTitle;
	}

	public void setCardholderSuffixTitle(String cardholderSuffixTitle)
	{
		this.cardholderSuffixTitle = cardholderSuffixTitle;
	}

	public String getCardholderDateOfBirth()
	{
		return cardholderDateOfBirth;
	}

	public void setCardholderDateOfBirth(String cardholderDateOfBirth)
	{
		this.cardholderDateOfBirth = cardholderDateOfBirth;
	}

	public String getCardholderPersonalId()
	{
		return cardholderPersonalId;
	}

	public void setCardholderPersonalId(String cardholderPersonalId)
	{
		this.cardholderPersonalId = cardholderPersonalId;
	}

	public byte[] getCardholderPhoto()
	{
		return cardholderPhoto;
	}

	public void setCardholderPhoto(byte[] cardholderPhoto)
	{
		this.cardholderPhoto = cardholderPhoto;
	}

	public String getCardIssuerName1()
	{
		return cardIssuerName1;
	}

	public void setCardIssuerName1(String cardIssuerName1)
	{
		this.cardIssuerName1 = cardIssuerName1;
	}

	public String getCardIssuerName2()
	{
		return cardIssuerName2;
	}

	public void setCardIssuerName2(String cardIssuerName2)
	{
		this.cardIssuerName2 = cardIssuerName2;
	}

	public byte[] getCardIssuerLogo()
	{
		return cardIssuerLogo;
	}

	public void setCardIssuerLogo(byte[] cardIssuerLogo)
	{
		this.cardIssuerLogo = cardIssuerLogo;
	}

	/**
	 * Returns null when no result has been set; a caller unboxing it to boolean would then get a
	 * NullPointerException.
	 */
	public Boolean getProcessResult()
	{
		return processResult;
	}

	public void setProcessResult(Boolean processResult)
	{
		this.processResult = processResult;
	}

	public String getProcessMessage()
	{
		return processMessage;
	}

	public void setProcessMessage(String processMessage)
	{
		this.processMessage = processMessage;
	}

	public String getChipNumber()
	{
		return chipNumber;
	}

	public void setChipNumber(String chipNumber)
	{
		this.chipNumber = chipNumber;
	}

	public int getCardOrderId()
	{
		return cardOrderId;
	}

	public void setCardOrderId(int cardOrderId)
	{
		this.cardOrderId = cardOrderId;
	}
}
