package net.rentatia.alive.ncdbpc.core.job;

import java.util.Calendar;

import net.rentatia.alive.ncdbpc.core.service.CardPrintService;

import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is execution of cleanup job. 
 * Cleanup job implements {@link StatefulJob}. 
 * 
 * It calls {@link CardPrintService#removeProcessedCardPrints(java.util.Date)}.
 * 
 *
 */
public class CleanupJob implements StatefulJob
{
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * {@inheritDoc}
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("Cleanup process started.");
		}

		JobDataMap dataMap = context.getJobDetail().getJobDataMap();
		// Both entries must be present in the job data map. The day count is read under the key
		// "outdatedDayCount", which differs from the variable name.
		CardPrintService cardPrintService = (CardPrintService) dataMap.get("cardPrintService");
		int outdatedDaysCount = dataMap.getInt("outdatedDayCount");

		// The cutoff is now minus the day count and keeps the current time of day. For example, a
		// count of 30 run at 14:00 on 31 March gives 14:00 on 1 March.
		Calendar calendar = Calendar.getInstance();
		// Subtract the outdated day count.
		calendar.add(Calendar.DATE, -outdatedDaysCount);

		// Clean up all processed card prints that are older than the defined outdated day count.
		cardPrintService.removeProcessedCardPrints(calendar.getTime());

		if (logger.isDebugEnabled())
		{
			logger.debug("Cleanup process successfully finished.");
		}
	}
}
