/*
 * Registers three endlessly repeating Quartz jobs on the default scheduler: synchronization every
 * five minutes from now, resynchronization every five minutes starting one minute later, and
 * cleanup once a day from now. Each job finds the card print service in its JobDataMap under a
 * public key, and the cleanup job also finds the outdated day count. Both setters must be called
 * before startScheduling, because their values are put into the maps at that point.
 */
package net.rentatia.alive.ncdbpc;

import java.util.Date;

import net.rentatia.alive.ncdbpc.core.job.CleanupJob;
import net.rentatia.alive.ncdbpc.core.job.NcdbResynchronizationJob;
import net.rentatia.alive.ncdbpc.core.job.NcdbSynchronizationJob;
import net.rentatia.alive.ncdbpc.core.service.CardPrintService;

import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;

public class Schedule {

    private static final String SCHEDULER_GROUP_NAME = "ncdb_pc";

    /**
     * 1000 * 60 * 5 = 300,000 ms, five minutes.
     */
    private static final long SYNC_REPEAT_INTERVAL = 1000 * 60 * 5;

    /**
     * 86,400,000 ms, one day; this still fits in an int before it is widened to long.
     */
    private static final long CLEANUP_REPEAT_INTERVAL = 1000 * 60 * 60 * 24;

    /**
     * Public so the jobs can read their entries under the same keys.
     */
    public static final String CARD_PRINT_SERVICE_KEY = "cardPrintService";

    public static final String CARD_PRINT_OUTDATED_DAY_COUNT = "outdatedDayCount";

    private CardPrintService cardPrintService;

    private int cardPrintOutdatedDaysCount;

    public Schedule() {

    }

    public void startScheduling() throws SchedulerException {
        SchedulerFactory sf = new StdSchedulerFactory();
        Scheduler scheduler = sf.getScheduler();
        // The scheduler is started before the jobs are added; each trigger then fires from its own
        // start time.
        scheduler.start();

        long startTime = System.currentTimeMillis();

        // Jobs.
        JobDetail syncJobDetail = new JobDetail("ncdbSyncJob", SCHEDULER_GROUP_NAME, NcdbSynchronizationJob.class);
        syncJobDetail.getJobDataMap().put(CARD_PRINT_SERVICE_KEY, cardPrintService);
        SimpleTrigger syncTrigger = new SimpleTrigger("ncdbSyncTrigger", SCHEDULER_GROUP_NAME, new Date(startTime),
                null, SimpleTrigger.REPEAT_INDEFINITELY, SYNC_REPEAT_INTERVAL);

        JobDetail resyncJobDetail = new JobDetail("ncdbResyncJob", SCHEDULER_GROUP_NAME, NcdbResynchronizationJob.class);
        resyncJobDetail.getJobDataMap().put(CARD_PRINT_SERVICE_KEY, cardPrintService);
        // The 60,000 ms offset keeps resync between sync runs: sync at 0, 5, 10 minutes, resync at
        // 1, 6, 11.
        SimpleTrigger resyncTrigger = new SimpleTrigger("ncdbResyncTrigger", SCHEDULER_GROUP_NAME, new Date(startTime + 60 * 1000),
                null, SimpleTrigger.REPEAT_INDEFINITELY, SYNC_REPEAT_INTERVAL);

        JobDetail cleanupJobDetail = new JobDetail("cleanupJob", SCHEDULER_GROUP_NAME, CleanupJob.class);
        cleanupJobDetail.getJobDataMap().put(CARD_PRINT_SERVICE_KEY, cardPrintService);
        // The int is boxed to an Integer when it is put into the map.
        cleanupJobDetail.getJobDataMap().put(CARD_PRINT_OUTDATED_DAY_COUNT, cardPrintOutdatedDaysCount);
        // A null end time together with REPEAT_INDEFINITELY means the trigger never expires.
        SimpleTrigger cleanupTrigger = new SimpleTrigger("cleanupTrigger", SCHEDULER_GROUP_NAME, new Date(startTime),
                null, SimpleTrigger.REPEAT_INDEFINITELY, CLEANUP_REPEAT_INTERVAL);

        // Scheduling.
        scheduler.scheduleJob(syncJobDetail, syncTrigger);
        scheduler.scheduleJob(resyncJobDetail, resyncTrigger);
        scheduler.scheduleJob(cleanupJobDetail, cleanupTrigger);
    }

    public void setCardPrintService(CardPrintService cardPrintService) {
        this.cardPrintService = cardPrintService;
    }

    public void setCardPrintOutdatedDaysCount(int cardPrintOutdatedDaysCount) {
        this.cardPrintOutdatedDaysCount = cardPrintOutdatedDaysCount;
    }
}
