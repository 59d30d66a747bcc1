/*
 * Callbacks SynchronizationExecutor invokes before a job and after it, even when the job fails.
 */
package net.rentatia.alive.ncdbpc.core.service;

public interface SynchronizationListener {
	void onBegin();
	void onFinish();
}
