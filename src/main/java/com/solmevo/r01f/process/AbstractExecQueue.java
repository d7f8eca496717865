package com.solmevo.r01f.process;

import com.solmevo.r01f.log.R01FLog;

import java.util.LinkedList;

/**
 * Cola de ejecucion: los elementos que se meten en la cola se pasan, por orden de llegada, al metodo
 * process de la subclase en hilos de trabajo en segundo plano; hay como minimo lowerLimit hilos
 * (esperando) y como maximo upperLimit hilos a la vez
 */
public abstract class AbstractExecQueue {
	private final LinkedList _items = new LinkedList();
	private int _lowerLimit = 0;
	private int _upperLimit = 1;
	private int _workers = 0;		// hilos en marcha
	private int _idleWorkers = 0;	// hilos esperando elementos

	/**
	 * Establece los limites de hilos de trabajo
	 */
	public synchronized void setLimits(final int lowerLimit, final int upperLimit) {
		_lowerLimit = lowerLimit;
		_upperLimit = upperLimit;
		while (_workers < _lowerLimit && _workers < _upperLimit) _startWorker();
	}
	/**
	 * Mete un elemento en la cola
	 */
	public synchronized void push(final Object item) {
		_items.addLast(item);
		if (_idleWorkers > 0) notify();
		// mas elementos pendientes que hilos esperando: otro hilo si no se ha llegado al limite
		if (_items.size() > _idleWorkers && _workers < _upperLimit) _startWorker();
	}
	/**
	 * Procesa un elemento de la cola
	 */
	protected abstract void process(Object item);

	private void _startWorker() {
		_workers++;
		Thread worker = new Thread(new Runnable() {
			public void run() {
				Object[] next;
				while ((next = _next()) != null) {
					try {
						process(next[0]);
					} catch (RuntimeException rtEx) {
						R01FLog.to("r01f.process").severe("Error al procesar el elemento " + next[0] + ": " + rtEx);
					}
				}
			}
		}, "r01f-execQueue");
		worker.setDaemon(true);
		worker.start();
	}
	/**
	 * Siguiente elemento para un hilo de trabajo (null si el hilo sobra y debe terminar)
	 */
	private synchronized Object[] _next() {
		while (_items.isEmpty()) {
			if (_workers > _lowerLimit) {
				_workers--;
				return null;
			}
			_idleWorkers++;
			try {
				wait();
			} catch (InterruptedException intEx) {
				_workers--;
				return null;
			} finally {
				_idleWorkers--;
			}
		}
		return new Object[] {_items.removeFirst()};
	}
}
