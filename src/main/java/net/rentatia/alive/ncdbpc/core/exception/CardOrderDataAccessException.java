package net.rentatia.alive.ncdbpc.core.exception;

/**
 * The exception that is thrown if the card order data access fails.
 * 
 *
 */
public class CardOrderDataAccessException extends RuntimeException
{
	private static final long serialVersionUID = -1705053385732275347L;

	/**
	 * This form carries neither a message nor a cause.
	 */
	public CardOrderDataAccessException()
	{

	}

	public CardOrderDataAccessException(Throwable t)
	{
		super(t);
	}
}
