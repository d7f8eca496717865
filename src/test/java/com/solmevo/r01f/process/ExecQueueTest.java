/*
 * Checks AbstractExecQueue through RecordingQueue: every pushed item gets processed, and
 * concurrent processing never goes above the upper limit passed to setLimits. RecordingQueue keeps
 * its counters in static fields, so they are reset before each test.
 */
package com.solmevo.r01f.process;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ExecQueueTest {
	@BeforeEach
	void reset() {
		RecordingQueue.reset();
	}

	@Test
	void oneWorkerProcessesInArrivalOrder() throws Exception {
		RecordingQueue queue = new RecordingQueue();
		// With an upper limit of 1, one worker takes items one at a time, so arrival order must be
		// kept.
		queue.setLimits(0, 1);
		RecordingQueue.delay = 5;
		List<Object> expected = new ArrayList<>();
		for (int i = 0; i < 20; i++) {
			queue.push("item" + i);
			expected.add("item" + i);
		}
		// Waits until all 20 are processed or about 5 seconds pass; the asserts then report any
		// shortfall.
		RecordingQueue.await(20);
		assertEquals(expected, RecordingQueue.processed);
		assertEquals(1, RecordingQueue.maxRunning);
	}

	@Test
	void neverMoreWorkersThanTheUpperLimit() throws Exception {
		RecordingQueue queue = new RecordingQueue();
		queue.setLimits(1, 3);
		// A 100 ms delay on 9 items keeps items waiting, so workers overlap. A maximum of exactly
		// 3 shows the limit was reached and never exceeded.
		RecordingQueue.delay = 100;
		for (int i = 0; i < 9; i++) queue.push(i);
		RecordingQueue.await(9);
		assertEquals(9, RecordingQueue.processed.size());
		assertEquals(3, RecordingQueue.maxRunning);
	}
}
