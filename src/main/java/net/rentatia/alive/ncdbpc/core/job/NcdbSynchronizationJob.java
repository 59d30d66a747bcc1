package net.rentatia.alive.ncdbpc.core.job;

import net.rentatia.alive.ncdbpc.core.service.CardPrintService;
import net.rentatia.alive.ncdbpc.core.service.SynchronizationExecutor;
import net.rentatia.alive.ncdbpc.core.service.SynchronizationJob;
import net.rentatia.alive.ncdbpc.ui.Tray;

import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is execution of NCDB synchronization job.
 * NCDB synchronization job implements {@link StatefulJob}. 
 * 
 * It calls {@link CardPrintService#processNcdbSynchronization()}.
 * 
 *
 */
public class NcdbSynchronizationJob implements StatefulJob
{
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	private CardPrintService cardPrintService;

	/**
	 * {@inheritDoc}
	 */
	public void execute(final JobExecutionContext context) throws JobExecutionException
	{
		// This uses the same SynchronizationExecutor instance as NcdbResynchronizationJob.
		SynchronizationExecutor.getInstance().execute(new SynchronizationJob()
		{
			public void run()
			{
				doExecute(context);
			}
		});
	}

	/**
	 * Perform NCDB synchronization. 
	 * Get instance of the {@link CardPrintService} and call the method {@link CardPrintService#processNcdbSynchronization()}
	 * 
	 * @param context the job execution context
	 */
	private void doExecute(JobExecutionContext context)
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("NCDB synchronization job started.");
		}

		// Any exception is logged and not rethrown, so Quartz never sees a failure. The closing
		// debug message is written even after a failure.
		try
		{
			JobDataMap dataMap = context.getJobDetail().getJobDataMap(); 
			cardPrintService = (CardPrintService) dataMap.get("cardPrintService");
			int count = cardPrintService.processNcdbSynchronization();
			// The tray message appears only when at least one card was downloaded. A count of zero
			// is silent.
			if (count > 0)
			{
				Tray.showInfoMessage("Cards downloaded: " + count + ".");
			}
		}
		catch (Exception e)
		{
			logger.error("NCDB synchronization job failed.", e);
		}

		if (logger.isDebugEnabled())
		{
			logger.debug("NCDB synchronization job successfully finished.");
		}
	}
}
