package com.zenvovo.Messaging;

/**
 * The thread of the Dispatcher object.
 *
 */
class Dispatcher_Thread extends Thread {	
	/**
	 *  the Dispatcher this thread belongs to
	 */
	private Dispatcher Dispatcher;
	
	/**
	 * Sleeps the Dispatcher thread for an undetermined amount of time (see Wake())
	 */
	private synchronized void Sleep() {
		try {
			wait();
		} catch (InterruptedException e) { }
	}
	
	/**
	 * Wakes up the Dispatcher thread
	 */
	public synchronized void Wake()
	{
		// If the thread is in wait(), this makes Sleep() return. Otherwise the interrupt flag
		// makes the next wait() return at once.
		interrupt();
	}
	
	/**
	 * Implemented in native code.
	 */
	public native void run();

	/**
	 * @param Dispatcher the Dispatcher
	 */
	public Dispatcher_Thread(Dispatcher Dispatcher) {
		this.Dispatcher = Dispatcher;
		setDaemon(true); // background thread
	}
}
