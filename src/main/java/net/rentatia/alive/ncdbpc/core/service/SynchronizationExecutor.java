/*
 * Runs a SynchronizationJob between begin and finish notifications to at most one listener,
 * through a lazily created shared instance; onFinish fires even when the job throws, because it
 * sits in a finally block.
 */
package net.rentatia.alive.ncdbpc.core.service;

public class SynchronizationExecutor {

	private static SynchronizationExecutor executorInstance;

	/**
	 * Only one listener is kept, so registering again replaces it, and null turns notifications
	 * off.
	 */
	private SynchronizationListener listener;

	public static SynchronizationExecutor getInstance() {
		if (executorInstance == null) {
			executorInstance = new SynchronizationExecutor();
		}
		return executorInstance;
	}

	public void registerListener(SynchronizationListener listener) {
		this.listener = listener;
	}

	public void execute(SynchronizationJob synchronizationJob) {
		if (listener != null) {
			listener.onBegin();
		}
		try {
			synchronizationJob.run();
		} finally {
			if (listener != null) {
				listener.onFinish();
			}
		}

	}
}
