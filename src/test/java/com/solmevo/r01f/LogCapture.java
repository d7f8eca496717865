package com.solmevo.r01f;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import com.solmevo.r01f.log.R01FLog;

/**
 * Recoge los mensajes de un logger r01f mientras esta abierto
 */
public class LogCapture extends Handler implements AutoCloseable {
	public final List<String> messages = new CopyOnWriteArrayList<>();
	/** Referencia fuerte: java.util.logging solo guarda los loggers con referencias debiles */
	private final java.util.logging.Logger _logger;

	public LogCapture(String name) {
		_logger = R01FLog.to(name);
		_logger.addHandler(this);
	}
	public String all() {
		return String.join("\n", messages);
	}
	public void publish(LogRecord r) { messages.add(r.getMessage()); }
	public void flush() { }
	public void close() { _logger.removeHandler(this); }
}
