/*
 * Unit of work that SynchronizationExecutor runs between listener notifications.
 */
package net.rentatia.alive.ncdbpc.core.service;

public interface SynchronizationJob {
	void run();
}
