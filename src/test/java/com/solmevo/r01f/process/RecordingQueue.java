/*
 * Test subclass of AbstractExecQueue whose process method records each item and how many calls run
 * at the same time. All state is static and shared across instances, so tests call reset first and
 * await to wait for results.
 */
package com.solmevo.r01f.process;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Cola de las pruebas que anota lo que procesa y cuantos hilos la procesan a la vez
 */
public class RecordingQueue extends AbstractExecQueue {
	public static final List<Object> processed = new CopyOnWriteArrayList<>();
	public static volatile int running = 0;
	public static volatile int maxRunning = 0;
	public static volatile long delay = 0;

	/**
	 * The increment and the maximum are updated under the class lock, because volatile alone does
	 * not make ++ atomic. The sleep stands in for work, and interruption is ignored. An item is
	 * added to processed only after running has been decremented.
	 */
	protected void process(Object item) {
		synchronized (RecordingQueue.class) {
			maxRunning = Math.max(maxRunning, ++running);
		}
		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
		}
		synchronized (RecordingQueue.class) {
			running--;
		}
		processed.add(item);
	}
	public static void reset() {
		processed.clear();
		running = 0;
		maxRunning = 0;
		delay = 0;
	}
	/**
	 * Polls every 25 ms for at most 200 rounds, about 5 seconds, and returns without failing on
	 * timeout.
	 */
	public static void await(int count) throws InterruptedException {
		for (int i = 0; i < 200 && processed.size() < count; i++) Thread.sleep(25);
	}
}
