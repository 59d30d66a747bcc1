/*
 * A mutable bean for one locally stored card print. Every private field has a plain getter and
 * setter pair with no checks, so reference fields stay null and primitives stay 0 or false until
 * set. The print is identified by its NCDB order entry id, and the NCDB order id groups the
 * entries of one order. processResult and processMessage record what happened to the print after
 * it was downloaded.
 */
package net.rentatia.alive.ncdbpc.core.model;

/**
 * This is model for internal purpose. This class holds one card print
 * (card order entry) stored in the local database for the card printer.
 * 
 *
 */
public class CardPrint
{
	/**
	 * The NCDB card order entry id. In the tests the same number keys card_print_sync as
	 * card_print_id, so it identifies the print across both tables.
	 */
	private int ncdbCardOrderEntryId;
	private String name;
	private String surname;
	private String prefixTitle;
	private String suffixTitle;
	private String personalId;
	private String cardNumber;
	private String barcode;
	private String cardType;
	private String cardSubtype;
	private String cardDesign;
	/**
	 * Validity is kept as text, not as a date type, so nothing here parses or compares it. The
	 * tests store it in month/year form.
	 */
	private String validFrom;
	private String validTo;
	private String birthDate;
	/**
	 * Photo and logo are raw bytes. The getters and setters pass the array reference itself, not a
	 * copy, so changing a returned array changes this object.
	 */
	private byte[] photo;
	private byte[] logo;
	private String cardIssuerName1;
	private String cardIssuerName2;
	/**
	 * A primitive flag, so it reads false when never set. Nothing here ties chipType or chipSerial
	 * to it; they can be set while chip is false.
	 */
	private boolean chip;
	private String chipType;
	private String chipSerial;
	/**
	 * A primitive int, so an unset result reads 0. In the tests, 0 marks a downloaded print that
	 * is still pending. Results 1 and 9 are sent back to NCDB, 3 is not sent, and 2 marks a
	 * pending print whose entry NCDB reports as processed by another client.
	 */
	private int processResult;
	private String processMessage;
	/**
	 * The NCDB order this entry belongs to. Several prints share one value: in the tests, entries
	 * 11 and 12 both carry order 10.
	 */
	private int ncdbCardOrderId;
	
	public int getNcdbCardOrderEntryId()
	{
		return ncdbCardOrderEntryId;
	}
	public void setNcdbCardOrderEntryId(int ncdbCardOrderEntryId)
	{
		this.ncdbCardOrderEntryId = ncdbCardOrderEntryId;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getSurname()
	{
		return surname;
	}
	public void setSurname(String surname)
	{
		this.surname = surname;
	}
	public String getPrefixTitle()
	{
		return prefixTitle;
	}
	public void setPrefixTitle(String prefixTitle)
	{
		this.prefixTitle = prefixTitle;
	}
	public String getSuffixTitle()
	{
		return suffixTitle;
	}
	public void setSuffixTitle(String suffixTitle)
	{
		this.suffixTitle = suffixTitle;
	}
	public String getPersonalId()
	{
		return personalId;
	}
	public void setPersonalId(String personalId)
	{
		this.personalId = personalId;
	}
	public String getCardNumber()
	{
		return cardNumber;
	}
	public void setCardNumber(String cardNumber)
	{
		this.cardNumber = cardNumber;
	}
	public String getBarcode()
	{
		return barcode;
	}
	public void setBarcode(String barcode)
	{
		this.barcode = barcode;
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
	public String getCardDesign()
	{
		return cardDesign;
	}
	public void setCardDesign(String cardDesign)
	{
		this.cardDesign = cardDesign;
	}
	public String getValidFrom()
	{
		return validFrom;
	}
	public void setValidFrom(String validFrom)
	{
		this.validFrom = validFrom;
	}
	public String getValidTo()
	{
		return validTo;
	}
	public void setValidTo(String validTo)
	{
		this.validTo = validTo;
	}
	public String getBirthDate()
	{
		return birthDate;
	}
	public void setBirthDate(String birthDate)
	{
		this.birthDate = birthDate;
	}
	public byte[] getPhoto()
	{
		return photo;
	}
	public void setPhoto(byte[] photo)
	{
		this.photo = photo;
	}
	public byte[] getLogo()
	{
		return logo;
	}
	public void setLogo(byte[] logo)
	{
		this.logo = logo;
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
	public boolean isChip()
	{
		return chip;
	}
	public void setChip(boolean chip)
	{
		this.chip = chip;
	}
	public String getChipType()
	{
		return chipType;
	}
	public void setChipType(String chipType)
	{
		this.chipType = chipType;
	}
	public String getChipSerial()
	{
		return chipSerial;
	}
	public void setChipSerial(String chipSerial)
	{
		this.chipSerial = chipSerial;
	}
	public int getProcessResult()
	{
		return processResult;
	}
	public void setProcessResult(int processResult)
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
	public int getNcdbCardOrderId()
	{
		return ncdbCardOrderId;
	}
	public void setNcdbCardOrderId(int ncdbCardOrderId)
	{
		this.ncdbCardOrderId = ncdbCardOrderId;
	}
}
