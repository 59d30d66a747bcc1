package net.rentatia.alive.ncdbpc.core.service;

/**
 * Numbers of card prints succeeded and failed in one NCDB re-synchronization.
 * 
 */
public class ResynchronizationStats
{
	/**
	 * Prints NCDB accepted. Failed counts the prints it refused, such as an entry it does not
	 * know.
	 */
	private int succeeded;
	private int failed;
	
	public int getSucceeded()
	{
		return succeeded;
	}
	public void setSucceeded(int succeeded)
	{
		this.succeeded = succeeded;
	}
	public int getFailed()
	{
		return failed;
	}
	public void setFailed(int failed)
	{
		this.failed = failed;
	}
}
