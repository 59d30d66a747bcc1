/*
 * Runs the NCDB re-synchronization as a Quartz stateful job by handing a SynchronizationJob to the
 * shared SynchronizationExecutor, whose run method calls doExecute. doExecute reads the card print
 * service from the job data map, runs the re-synchronization and turns the result counts into tray
 * messages, logging any exception instead of rethrowing it.
 */
package net.rentatia.alive.ncdbpc.core.job;

import net.rentatia.alive.ncdbpc.core.service.CardPrintService;
import net.rentatia.alive.ncdbpc.core.service.ResynchronizationStats;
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
 * This class is execution of NCDB re-synchronization job.
 * NCDB re-synchronization job implements {@link StatefulJob}. 
 * 
 * It calls {@link CardPrintService#processNcdbResynchronization()}.
 * 
 *
 */
public class NcdbResynchronizationJob implements StatefulJob
{
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Reassigned from the job data map on every run, so it holds the service read by the latest
	 * run.
	 */
	private CardPrintService cardPrintService;

	/**
	 * {@inheritDoc}
	 */
	public void execute(final JobExecutionContext context) throws JobExecutionException
	{
		// No work happens here: doExecute runs only when the executor calls the wrapper's run
		// method, using the context captured through the final parameter.
		SynchronizationExecutor.getInstance().execute(new SynchronizationJob()
		{
			public void run()
			{
				doExecute(context);
			}
		});
	}

	/**
	 * Perform NCDB re-synchronization. 
	 * Gets instance of the {@link CardPrintService} and call the method {@link CardPrintService#processNcdbResynchronization()}
	 * 
	 * @param context the job execution context
	 */
	private void doExecute(JobExecutionContext context)
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("NCDB re-synchronization job started.");
		}

		try
		{
			JobDataMap dataMap = context.getJobDetail().getJobDataMap(); 
			cardPrintService = (CardPrintService) dataMap.get("cardPrintService");
			ResynchronizationStats stats = cardPrintService.processNcdbResynchronization();
			// The two checks are independent, so one run can show both an info and an error
			// message; with 3 succeeded and 0 failed only "Cards sent to NCDB:3." appears.
			if (stats.getSucceeded() > 0)
			{
				Tray.showInfoMessage("Cards sent to NCDB:" + stats.getSucceeded() + ".");
			}
			if (stats.getFailed() > 0)
			{
				Tray.showErrorMessage("Some cards could not be sent to NCDB, please contact the administrator.");
			}
		}
		catch (Exception e)
		{
			logger.error("NCDB re-synchronization job failed.", e);
		}

		if (logger.isDebugEnabled())
		{
			logger.debug("NCDB re-synchronization job successfully finished.");
		}
	}
}
