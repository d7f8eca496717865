package com.solmevo.r01f.process;

import com.solmevo.r01f.log.R01FLog;

/**
 * Cola de ejecucion de prueba: procesa cada elemento escribiendolo en el log
 */
public class TestExecQueue
	 extends AbstractExecQueue {

	public TestExecQueue() {
		super();
	}
	public TestExecQueue(final int lowerLimit, final int upperLimit) {
		setLimits(lowerLimit,upperLimit);
	}
	protected void process(final Object item) {
		R01FLog.to("r01f.process").info("Procesado: " + item);
	}
}
