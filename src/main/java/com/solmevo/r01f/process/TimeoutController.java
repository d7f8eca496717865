package com.solmevo.r01f.process;

/**
 * Ejecuta una tarea en otro hilo esperando como mucho el tiempo indicado
 */
public abstract class TimeoutController {
	/**
	 * Ejecuta la tarea y espera a que termine
	 * @param task la tarea
	 * @param timeout tiempo maximo de espera en milisegundos (0 espera sin limite)
	 * @throws TimeoutException si la tarea no termina en el tiempo indicado (se interrumpe)
	 */
	public static void execute(final Runnable task, final long timeout) throws TimeoutException {
		Thread thread = new Thread(task, "r01f-timeout");
		thread.setDaemon(true);
		thread.start();
		try {
			thread.join(timeout);
		} catch (InterruptedException intEx) {
			Thread.currentThread().interrupt();
		}
		if (thread.isAlive()) {
			thread.interrupt();
			throw new TimeoutException();
		}
	}
	/**
	 * La tarea no ha terminado en el tiempo indicado
	 */
	public static class TimeoutException extends Exception {
		private static final long serialVersionUID = 1L;
	}
}
