/*
 * Checks that the cleanup job, given a 7-day border, deletes local prints by result and age while
 * leaving every synchronization row in place.
 */
package net.rentatia.alive.ncdbpc.core.job;

import static net.rentatia.alive.ncdbpc.TestSupport.JDBC;
import static net.rentatia.alive.ncdbpc.TestSupport.cleanDatabase;
import static net.rentatia.alive.ncdbpc.TestSupport.insertPrint;
import static net.rentatia.alive.ncdbpc.TestSupport.jobContext;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class CleanupJobTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void deletesPrintsSentBackBeforeTheBorderAndPrintsOfUnknownResult() throws Exception {
        cleanDatabase();
        long now = System.currentTimeMillis();
        // Print 1 has result 1 and was sent back 8 days ago, before the 7-day border. Print 2 has
        // result 9 and was sent back 6 days ago. Print 3 is pending with 0, and print 4 has result
        // 2 and was never sent back. Only 1 and 4 must go.
        insertPrint(1, 1, 1, new Date(now - 8 * DAY));
        insertPrint(2, 1, 9, new Date(now - 6 * DAY));
        insertPrint(3, 1, 0, null);
        insertPrint(4, 2, 2, null);

        new CleanupJob().execute(jobContext(CleanupJob.class, 7));

        assertEquals(Arrays.asList(2, 3),
                JDBC.queryForList("SELECT ncdb_card_order_entry_id FROM card_print ORDER BY 1", Integer.class));
        // Cleanup removes only from card_print; all four sync rows remain.
        assertEquals(4, JDBC.queryForInt("SELECT COUNT(*) FROM card_print_sync"));
    }
}
