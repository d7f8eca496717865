package com.solmevo.r01f.file;

import com.solmevo.r01f.log.R01FLog;

import java.io.File;
import java.io.FileFilter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.logging.Level;

/**
 * Clase utilizada en la transformación de ficheros
 * Utiliza un sistema de pila para repartir los directorios
 * </p>
 * Ejemplo de uso:
 * </p>
 * <code><pre>
	DirectoryWalker dirWalk = new DirectoryWalker(rutaInicial);
	while (dirWalk.hasNext()) {
		File tmp = (File)dirWalk.next();
		R01FLog.to("r01f.util").fine(tmp.getAbsolutePath());
	}
 * </pre>
 * </code>
 * La clase {@link DirectoryWalkerFileNameChanger} es un listener de ejemplo que cambia
 * el nombre de los ficheros recorridos
 */
public class DirectoryWalker
implements Iterator {
/////////////////////////////////////////////////////////////////////////////////////////
//    STATIC FINAL VARIABLES
/////////////////////////////////////////////////////////////////////////////////////////
	private static final boolean DEBUG = (R01FLog.getLogLevel("r01f.util")==null || R01FLog.getLogLevel("r01f.util").intValue()!=Level.OFF.intValue());

/////////////////////////////////////////////////////////////////////////////////////////
//    MEMBER VARIABLES
/////////////////////////////////////////////////////////////////////////////////////////
	private transient String _startingDirectory = null;
	/**
	 * Listing of one directory: its filtered files and its subdirectories. Both are handed out
	 * from the tail (removeLast), so they come back in reverse of listFiles order. The lists are
	 * created lazily, and null means nothing was added.
	 */
	private class DirContext {
		private transient File dir = null;
		private transient LinkedList _files = null;
		private transient LinkedList _dirs  = null;
		DirContext(final File newDir) {
			dir = newDir;
		}
		void addFile(final File file) {
			if (_files == null)  _files = new LinkedList();
			_files.addLast(file);
		}
		void addDir(final File theDir) {
			if (_dirs == null) _dirs = new LinkedList();
			_dirs.addLast(theDir);
		}
		File getNextFile() {
			if ((_files != null) && (_files.size() > 0)) {
				return (File)_files.removeLast();
			}
			return null;
		}
		File getNextDir() {
			if ((_dirs != null) && (_dirs.size() > 0)) {
				return (File)_dirs.removeLast();
			}
			return null;
		}
	}
	/**
	 * Stack of open directories. The last element is the directory being walked, and the first is
	 * the starting directory.
	 */
	private transient LinkedList _dirStack = null;
	/**
	 * Item read ahead by _walk. hasNext only tests it for null, and next returns it and reads the
	 * following one.
	 */
	private transient File _nextFile = null;
	/**
	 * A listener callback recorded by _walk and delivered later from next.
	 */
	private class WalkerEvent {
		private transient int _code = -1;
		private transient File _source = null;
		final static int EVENT_FILE = 0;
		final static int EVENT_ENTERING_DIR = 1;
		final static int EVENT_EXITING_DIR = 2;

		WalkerEvent(final int eventCode, final File eventSource) {
			_code = eventCode;
			_source = eventSource;
		}
		void throwEvent() {
			switch (_code) {
				case EVENT_FILE:
					_listener.file(_source);
					break;
				case EVENT_ENTERING_DIR:
					_listener.enteringDirectory(_source);
					break;
				case EVENT_EXITING_DIR:
					_listener.exitingDirectory(_source);
					break;
			}
		}
		public int hashCode() {
			return _code & _source.hashCode();
		}

	}
	/**
	 * Events are queued while reading ahead and are delivered in order on the next call to next.
	 * Each item's events therefore reach the listener when that item is returned, not when it is
	 * read ahead.
	 */
	private transient LinkedList _events = new LinkedList();

	private transient DirectoryWalkerEventListener _listener = null;
	private transient FileFilter _filter = null;
	private transient int _ident = 0;		// Nivel de la identación en texto

/////////////////////////////////////////////////////////////////////////////////////////
//    INTERFACE
/////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor
	 * @param startingDirectory directorio inicial (nombre)
	 */
	public DirectoryWalker(final String startingDirectory) {
		setStartingDirectory(startingDirectory);
		_nextFile = _walk();
	}
	/**
	 * Constructor
	 * @param startingDirectory directorio inicial (nombre)
	 * @param listener listener
	 */
	public DirectoryWalker(final String startingDirectory,final  DirectoryWalkerEventListener listener) {
		setStartingDirectory(startingDirectory);
		// The listener is set before _walk so the events of the first item read ahead are queued.
		// _pushEvent drops events while no listener is set.
		setListener(listener);
		_nextFile = _walk();
	}
	/**
	 * Constructor
	 * @param startingDirectory directorio inicial (nombre)
	 * @param filter filtro de ficheros
	 */
	public DirectoryWalker(final String startingDirectory,final  FileFilter filter) {
		// _filter must be set before setStartingDirectory, because that call already lists the
		// starting directory through _processDir, which uses the filter.
		_filter = filter;
		setStartingDirectory(startingDirectory);
		_nextFile = _walk();
	}
	/**
	 * Constructor
	 * @param startingDirectory directorio inicial (nombre)
	 * @param listener listener
	 * @param filter filtro de ficheros
	 */
	public DirectoryWalker(final String startingDirectory,final DirectoryWalkerEventListener listener,final  FileFilter filter) {
		_filter = filter;
		setStartingDirectory(startingDirectory);
		setListener(listener);
		_nextFile = _walk();
	}
	/**
	 * Establece el directorio inicial del recorrido
	 * @param startingDirectory directorio inicial (nombre)
	 */
	public void setStartingDirectory(final String startingDirectory) {
		if ((startingDirectory == null) || (startingDirectory.length() == 0)) throw new IllegalArgumentException("El directorio para empezar el recorrido no es válido");
		_startingDirectory = startingDirectory;
		File startingDir = new File(_startingDirectory);
		if (!(startingDir.exists() && startingDir.isDirectory())) throw new IllegalArgumentException("El directorio " + _startingDirectory + " no existe o no es un directorio");
		// Each call discards any previous walk (stack, read-ahead item and pending events) and lists
		// the new root at once. The root gets no entering event, and its exiting event is queued
		// but not delivered (see hasNext).
		boolean restart = (_dirStack != null);
		_dirStack = new LinkedList();
		_events.clear();
		_processDir(startingDir);
		if (restart) _nextFile = _walk();
	}
	/**
	 * Devuelve el directorio inicial
	 * @return
	 */
	public String getStartingDirectory() {
		return _startingDirectory;
	}
	/**
	 * Listener
	 * @param listener
	 */
	public void setListener(final DirectoryWalkerEventListener listener) {
		_listener = listener;
	}
	/**
	 * Devuelve el listener actual
	 * @return
	 */
	public DirectoryWalkerEventListener getListener() {
		return _listener;
	}
	/**
	 * Devuelve true si hay mas ficheros
	 * @return
	 */
	public boolean hasNext() {
		// Al terminar se disparan los eventos de salida que quedan, salvo el ultimo, el del directorio
		// inicial (que tampoco tiene evento de entrada)
		if (_nextFile == null) while (_events.size() > 1) ((WalkerEvent)_events.removeFirst()).throwEvent();
		return _nextFile != null;
	}
	/**
	 * Obtener el siguiente fichero a tratar
	 * @return
	 */
	public Object next() {
		File outFile = _nextFile;
		if (outFile == null) throw new NoSuchElementException("No hay mas ficheros o directorios para procesar");
		// Disparar eventos si existen
		while (!_events.isEmpty()) {
			WalkerEvent event = (WalkerEvent)_events.removeFirst();
			event.throwEvent();
		}
		// Obtener el siguiente fichero
		_nextFile = _walk();

		return outFile;
	}
	/**
	 * Esta clase no borra ficheros
	 */
	public void remove() {
		throw new UnsupportedOperationException("Operacion no soportada: No se puede borrar un fichero utilizando esta clase");
	}
/////////////////////////////////////////////////////////////////////////////////////////
//    UTIL
/////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Procesar un directorio completo
	 * @param dir directorio
	 */
	private void _processDir(final File dir) {
		DirContext dirCtx = new DirContext(dir);
		// listFiles returns null for an unreadable directory, which leaves an empty context that
		// _walk pops straight away. The filter applies to files only; every subdirectory is kept.
		File[] files = dir.listFiles();
		if ((files != null) && (files.length > 0)) {
			for (int i=0; i < files.length; i++) {
				if (files[i].isFile()) {
					if (_filter != null && _filter.accept(files[i])) {	// file filter
						dirCtx.addFile(files[i]);
					} else if (_filter == null) {						// no file filter
						dirCtx.addFile(files[i]);
					}
				} else if (files[i].isDirectory()) {
					dirCtx.addDir(files[i]);
				}
			}

		}
		_dirStack.addLast(dirCtx);
	}
	/**
	 * Lanzar un evento
	 * @param eventCode código de evento
	 * @param eventSource fuente del evento
	 */
	private void _pushEvent(final int eventCode, final File eventSource) {
		if (_listener == null || eventSource == null) {
			if (DEBUG) R01FLog.to("r01f.util").finest("EventSource = null!!!!");
			return;
		}
		_events.addLast(new WalkerEvent(eventCode,eventSource));
	}
	/**
	 * Devuelve el siguiente fichero a tratar
	 * @return fichero
	 */
	private File _walk() {
		File currItem = null;
		StringBuffer logStr = new StringBuffer();
		// Depth-first. All remaining files of the current directory are returned before its next
		// subdirectory. A subdirectory is itself returned as an item and is listed at that moment.
		// When the current directory has nothing left, it is popped, an exiting event is queued
		// and the loop retries in the parent. For listFiles order [a, b, S] the items are b, a, S,
		// then the contents of S. Returns null only once the root has been popped.
		do {
			if (_dirStack.isEmpty()) return null;
			DirContext dirCtx = (DirContext)_dirStack.getLast();
			currItem = dirCtx.getNextFile();
			if (currItem == null) {
				 currItem = dirCtx.getNextDir();
				 if (currItem != null) {
					 _processDir(currItem);
					 // _ident only feeds the debug indentation. It rises on entering and falls on
					 // every pop, including the root's.
					 _ident++;
					 _pushEvent(WalkerEvent.EVENT_ENTERING_DIR,currItem);
				 }
			} else {
				_pushEvent(WalkerEvent.EVENT_FILE,currItem);
			}
			if (currItem == null) {
				_ident--;
				DirContext exitedDir = (DirContext)_dirStack.removeLast();
				_pushEvent(WalkerEvent.EVENT_EXITING_DIR,exitedDir.dir);
			}
			if ((currItem != null) && (DEBUG)) {
				logStr.setLength(0);
				logStr.append(_identText());
				logStr.append((currItem.isFile()) ? "\t" : "[d] ");
				logStr.append(currItem.getName());
				R01FLog.to("r01f.util").fine(logStr.toString());
			}
		} while (currItem == null);

		return currItem;
	}
	/**
	 * Devuelve el texto necesario para degradar el texto del fichero o directorio ( más o menos tabulaciones )
	 * @return tabulaciones
	 */
	private StringBuffer _identText() {
		StringBuffer outIdent = new StringBuffer("");
		for (int i=0; i < _ident; i++) {
			outIdent.append("\t");
		}
		return outIdent;
	}
/////////////////////////////////////////////////////////////////////////////////////////
//    MAIN PARA PRUEBAS
/////////////////////////////////////////////////////////////////////////////////////////
	public static void main(final String[] args) {
		try {
			// Iniciar el reloj
			long t1 = System.currentTimeMillis();
			// Número de repeticiones
			int testTimes = 1;

			for (int times=0; times < testTimes; times++) {
				DirectoryWalker dirWalk = new DirectoryWalker("d:/test",new DirectoryWalkerFileNameChanger());
				while (dirWalk.hasNext()) {
					dirWalk.next();
				}
				R01FLog.to("r01f.test").fine("---> Finito!!!");
			}
			// Parar el reloj
			long t2 = System.currentTimeMillis();
			R01FLog.to("r01f.test").fine("\r\n\r\n"
					+  "Time Elapsed: " + (t2-t1)/1000 + "sg - " + (t2-t1) + "msg");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
