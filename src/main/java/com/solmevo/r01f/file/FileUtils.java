package com.solmevo.r01f.file;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;

/**
 * Facilidades de tratamiento de ficheros
 */
public abstract class FileUtils {

	/**
	 * Evaluated once at class load: debug logging is on unless the "r01f.test" logger level is
	 * OFF.
	 */
	private static final boolean DEBUG = R01FLog.getLogLevel("r01f.test").intValue() != Level.OFF.intValue();
	
	/**
	 * Añade el contenido de fileContentsIS al fichero file
	 * @param file
	 * @param fileContentsIS
	 * @throws IOException
	 */
	public static void appendToFile(final File file,final InputStream fileContentsIS,final boolean createFileIfNotExists) throws IOException {
		// Si el fichero NO existe y no se indica creacion impedir el appende en el fichero
		if (!file.exists() && !createFileIfNotExists) 
			throw new IOException(new StringBuffer("El fichero ").append(file.getCanonicalPath())
                                             .append(" NO existe!. Se ha llamado al metodo appendToFile indicando que NO se cree el fichero si este no existe!!!").toString());

		// Comprobar los directorios del directorio del fichero
		String[] pathSplitted =  FileUtils.splitFilePath(file.getCanonicalPath());
		// A canonical path with a single token has no parent folder to create, so this step is
		// skipped.
		if (pathSplitted.length>1) {
			String[] dstFolderPath = new String[pathSplitted.length-1];
			System.arraycopy(pathSplitted,0,dstFolderPath,0,pathSplitted.length-1);
			// composePathFromPathSplitted ends every token with '/', so {"a","b","f.txt"} gives
			// the folder "a/b/".
			// En unix la ruta canonica empieza en la raiz "/", que splitFilePath no conserva
			File dstFolder = new File((File.separatorChar == '/' ? "/" : "") + FileUtils.composePathFromPathSplitted(dstFolderPath));
			if (!dstFolder.exists()) dstFolder.mkdirs();
		}
		
		// The true flag appends to existing content instead of overwriting it.
		OutputStream out = new FileOutputStream(file,true);
		try {
			byte[] buf = new byte[8192]; int len;
			// The loop stops on -1 (end of stream) and also on a read that returns 0 bytes.
			while ((len=fileContentsIS.read(buf)) > 0){
				out.write(buf, 0, len);
			}
		} finally {
			// The caller's stream is always closed here, even on failure, so it cannot be reused
			// afterwards.
			fileContentsIS.close();
			out.close();
		}
	}
	/**
	 * Trunca el fichero al tamaño indicado
	 * @param file
	 * @param length
	 * @throws IOException
	 */
	public static void truncate(final File file,final long length) throws IOException {
		 FileOutputStream out = null;
	        try {
	            // The stream is opened in append mode so that opening it does not empty the file
	            // before truncate runs.
	            out = new FileOutputStream(file, true);
	            // FileChannel.truncate only shrinks: a length at or above the current size leaves
	            // the file unchanged.
	            out.getChannel().truncate(length);
	           
	        } finally {
	            try {
	            	out.close();
	            	
	            } catch (Exception ex) {
	                ex.printStackTrace(System.out);
	            }
	        }
	}
	/**
	 * Partimos un fichero llegado en el path completo en su tokens separando el nombre y la extension
	 * @param fileFullName Nombre de fichero con extension (ej:  "c:/pepe.txt")
	 * @return
	 */
	public static String[] splitFileNameAndExtension(final String fileFullName) {
		// a. Null
		if (fileFullName == null) return null;

		// b. "" 
		// 		(se devuelve el mismo string)
		if (fileFullName.length() == 0) return new String[]{""};

		// Only the last dot splits, so "a.tar.gz" gives {"a.tar","gz"}.
		int dotPosition = fileFullName.lastIndexOf('.');		// posicion del ultimo punto en el nombre del fichero
		String[] outArray = new String[]{null,null};
		// A dot at position 0 is not an extension: ".profile" gives {".profile", null}, "a." gives
		// {"a",""} and "abc" gives {"abc", null}.
		if (dotPosition > 0) {									// El nombre tiene ".xxx" al final
			outArray[0] = fileFullName.substring( 0 ,  dotPosition);
			outArray[1] = fileFullName.substring( dotPosition+1);
		} else {
			outArray[0] = fileFullName;
		}
		return outArray;
	}
	/**
	 * Partimos la dirección de un fichero en sus tokens individuales
	 * @param fileFullPath
	 * @return
	 */
	public static String[] splitFilePath(final String fileFullPath) {
		// a. Null
		if (fileFullPath == null) return null;

		// b. "" 
		// 		(se devuelve el mismo string)
		if (fileFullPath.length() == 0) return new String[]{""};

		// StringTokenizer skips empty tokens, so "/a//b" gives {"a","b"} and the leading root
		// separator is not kept.
		StringTokenizer st = new StringTokenizer(fileFullPath,File.separator);
		String[] outPath = new String[st.countTokens()];
		int i=0;
		do {
			outPath[i++] = st.nextToken();
		} while (st.hasMoreTokens());

		return outPath;
	}

	/**
	 * Compone la dirección de un fichero a partir de los tokens
	 * @param pathSplitted
	 * @return
	 */
	public static String composePathFromPathSplitted(final String[] pathSplitted) {
		// a. Null
		if (pathSplitted == null) return null;

		// '/' is always used, whatever File.separator is, and every token gets a trailing '/':
		// {"a","b"} gives "a/b/" with no leading '/'.
		StringBuffer outPath = new StringBuffer("");
		for (int i=0; i< pathSplitted.length;i++) {
			outPath.append(pathSplitted[i]);
			outPath.append('/');
		}
		return outPath.toString();
	}

	/**
	 * Renombra un fichero en una misma ruta, destino y origen son strings de nombres de ficheros con camino absoluto o relativo
	 * @param srcFile
	 * @param destFile
	 * @throws IOException
	 */
	public static void renameFile(final String srcFile, final String destFile) throws IOException {
		FileUtils.renameFile(new File(srcFile), new File(destFile));
	}
	/**
	 * Renombra un fichero en una misma ruta, destino y origen son ficheros
	 * @param srcFile
	 * @param destFile
	 * @throws IOException
	 */
	public static void renameFile(final File srcFile, final File destFile) throws IOException {
		// A missing source does nothing and the method returns normally.
		if (srcFile.exists()) {
			// A rename that fails (another filesystem, the destination exists...) is an error.
			if (!srcFile.renameTo(destFile)) throw new IOException("No se ha podido renombrar " + srcFile.getPath() + " a " + destFile.getPath());
		}
	}
	
	/**
	 * Copia el fichero srcFile a dstFile
	 * 		dstFile contendrá un nopmbre de fichero o un nombre de directorio en función de si srcFile es o no un directorio 
	 * @param srcFile
	 * @param dstFile
	 * @throws IOException
	 */
	public static void copyFile(final File srcFile,final File dstFile) throws IOException {
		// Same as the three-argument form, forcing the root "/" where canonical paths start with it (unix).
		FileUtils.copyFile(srcFile, dstFile, File.separatorChar == '/');
	}
	/**
	 * Copia el fichero srcFile a dstFile
	 * 		dstFile contendrá un nopmbre de fichero o un nombre de directorio en función de si srcFile es o no un directorio 
	 * @param srcFile
	 * @param dstFile
	 * @throws IOException
	 */
	public static void copyFile(final File srcFile,final File dstFile,final boolean forceDstRoot) throws IOException {
		// Si el fichero de origen es un directorio asegurarse de que la salida también es un directorio... si no existe crearlo
		if (srcFile.isDirectory()) {
			// A directory source makes dstFile a directory, which is created here if it does not
			// exist.
			if (!dstFile.exists()) dstFile.mkdirs();
		}
		// Comprobar los directorios del directorio del fichero			
		else {		
			String[] pathSplitted =  FileUtils.splitFilePath(dstFile.getCanonicalPath());
			if (pathSplitted.length>1) {
				String[] dstFolderPath = new String[pathSplitted.length-1];
				System.arraycopy(pathSplitted,0,dstFolderPath,0,pathSplitted.length-1);
				
				// With forceDstRoot a leading "/" is prepended, so {"tmp","x","f"} gives the
				// folder "/tmp/x/".
				String strPath = new StringBuffer((forceDstRoot) ? "/" : "")
									 .append(FileUtils.composePathFromPathSplitted(dstFolderPath)).toString();
				// Turns the first "//" into "/".
				if (forceDstRoot) strPath = strPath.replaceFirst("//","/");
				
				File dstFolder = new File(strPath);
				if (!dstFolder.exists()) dstFolder.mkdirs();
			}
		}
		// Copiar 
		//	.- Directorio a directorio
		//  .- Fichero a fichero
		if (srcFile.isDirectory()) {
			File[] children = srcFile.listFiles();
			for (int i=0; i<children.length; i++) {
				String name = children[i].getName();
				// Subdirectories go through the two-argument copyFile, so forceDstRoot applies
				// only at the top level.
				File destChild = new File(new StringBuffer(dstFile.getCanonicalPath()).append(File.separator).append(name).toString());
				if (children[i].isDirectory()) FileUtils.copyFile(children[i],destChild);
				else FileUtils.copySingleFile(children[i],destChild);
			}
		} else FileUtils.copySingleFile(srcFile,dstFile);
	}
	/**
	 * Copia un fichero si origen y destino son ficheros
	 * @param srcFile
	 * @param dstFile
	 * @throws IOException
	 */
	public static void copySingleFile(final File srcFile,final File dstFile) throws IOException {
		// Only plain files are accepted here; directories go through copyFile.
		if (srcFile.isDirectory()) throw new IOException("Esta funcion solo copia ficheros, NO copia directorios!");
		InputStream in = new FileInputStream(srcFile);
        // Without the append flag an existing destination is overwritten.
        OutputStream out = null;
        try {
        	out = new FileOutputStream(dstFile);
        } catch (IOException ioEx) {
        	in.close();
        	throw ioEx;
        }

        try {
            byte[] buf = new byte[1024]; int len;
            while ((len=in.read(buf)) > 0){
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }

	
	/**
	 * Guarda el contenido de fileContentsIS en el fichero file
	 * @param file
	 * @param fileContentsIS
	 * @throws IOException
	 */
	public static void saveFile(final File file,final InputStream fileContentsIS) throws IOException {
		// Comprobar los directorios del directorio del fichero
		String[] pathSplitted =  FileUtils.splitFilePath(file.getCanonicalPath());
		if (pathSplitted.length>1) {
			String[] dstFolderPath = new String[pathSplitted.length-1];
			System.arraycopy(pathSplitted,0,dstFolderPath,0,pathSplitted.length-1);
			// En unix la ruta canonica empieza en la raiz "/", que splitFilePath no conserva
			File dstFolder = new File((File.separatorChar == '/' ? "/" : "") + FileUtils.composePathFromPathSplitted(dstFolderPath));
			if (!dstFolder.exists()) dstFolder.mkdirs();
		}
		
		// Overwrites the file, unlike appendToFile.
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[1024]; int len;
			while ((len=fileContentsIS.read(buf)) > 0){
				out.write(buf, 0, len);
			}
		} finally {
			// The caller's stream is always closed here.
			fileContentsIS.close();
			out.close();
		}
	}
	/**
	 * Añade el contenido de buffer al fichero file
	 * @param file
	 * @param buffer
	 * @throws IOException
	 */
	public static void writeToFile(final File file,final StringBuffer buffer,final boolean createFileIfNotExists) throws IOException {
		// The text is encoded as UTF-8 and appended, not written over existing content.
		ByteArrayInputStream bis = new ByteArrayInputStream(buffer.toString().getBytes("UTF-8"));
		FileUtils.appendToFile(file,bis,createFileIfNotExists);
	}
	/**
	 * Añade el contenido de str al fichero file
	 * @param file
	 * @param str
	 * @throws IOException
	 */
	public static void writeToFile(final File file, final String str, final boolean createFileIfNotExists) throws IOException {
		ByteArrayInputStream bis = new ByteArrayInputStream(str.getBytes("UTF-8"));
		FileUtils.appendToFile(file,bis,createFileIfNotExists);
	}
	
	/**
	 * Borrar un fichero o un directorio
	 * @param resource
	 * @return
	 * @throws IOException
	 */
	public static boolean delete(final File resource) throws IOException
	{
		// Children are deleted first because File.delete fails on a non-empty directory.
		if(resource.isDirectory())
		{
			File[] childFiles = resource.listFiles();
			for (int i=0; i<childFiles.length; i++)
			{
				delete(childFiles[i]);
			}
		}
		// Only the result for this resource is returned; failures on children are not reported.
		return resource.delete();
	}

	/**
	 * Cambia la palabra o cadena de texto pattern por la cadena de texto newPattern en todos los nombres de ficheros del directorio initDir.
	 * 
	 * @param pattern
	 * @param newPattern
	 * @param initDir
	 * @param recurseSubDirs
	 * 
	 * @return int Número de ficheros cuyo nombre se ha cambiado satisfactoriamente. -1, en caso de error o no encontrarse ningún fichero.
	 */
	public static int replaceStrInFileNames(final String pattern, final String newPattern, final String initDir, final boolean recurseSubDirs) {
	    
	    // Matches names that contain pattern anywhere; an empty pattern matches every entry.
	    FileFilter fileFilter = new FileFilter() {
	        public boolean accept(final File file) {
	            return (file.getName().indexOf(pattern) >= 0);
	        }
	    };
	    
	    DirectoryExtractor extractor = new DirectoryExtractor(initDir);
	    Collection files = extractor.getFilesAndDirectories(fileFilter);
	    
	    // -1 means nothing matched; 0 means entries matched but no rename succeeded.
	    if (files == null || files.isEmpty()) return -1;
	    
	    // Renombrar los ficheros que correspondan: del mas profundo al inicial, asi el contenido
	    // de un directorio se renombra antes que el propio directorio
	    List ordered = new ArrayList(files);
	    java.util.Collections.reverse(ordered);
	    int affectedFiles = 0;
		for (Iterator it = ordered.iterator();it.hasNext();){
		    File currFile = (File) it.next();
		    String filePath = currFile.getPath();
		    String fileName = currFile.getName();
		    String newFileName = StringUtils.replaceString(fileName,pattern,newPattern);
		    // The new path is the same folder with the new name (the folders of the path are not touched).
		    String newFilePath = new File(currFile.getParentFile(),newFileName).getPath();
		    if (DEBUG) R01FLog.getLogger("r01f.util").finest(new StringBuffer(filePath).append(" renamed to: ").append(newFilePath).toString());
		    // Only successful renames are counted.
		    if (currFile.renameTo(new File(newFilePath))) affectedFiles++;
		}
		
		return affectedFiles;
	}

	/**
	 * Cambia la palabra o cadena de texto pattern por la cadena de texto newPattern en todos los archivos del directorio initDir.
	 * 
	 * @param pattern
	 * @param newPattern
	 * @param initDir
	 * 
	 * @return int Número de ficheros cuyo nombre se ha cambiado satisfactoriamente. -1, en caso de error o no encontrarse ningún fichero.
	 */
	public static int replaceStrInFiles(final String pattern, final String newPattern, final String initDir) {
	    
	    FileFilter fileFilter = new FileFilter(){
	        public boolean accept(final File file) {
	            // indexOf("") is always 0, so every entry is accepted.
	            return (file.getName().indexOf("") >= 0);
	            
	        }
	    };

	    DirectoryExtractor extractor = new DirectoryExtractor(initDir);
	    Collection files = extractor.getFilesAndDirectories(fileFilter);
	    
	    if (files == null || files.isEmpty()) return -1;
		
		int affectedFiles = 0;
		
		StringBuffer sb = new StringBuffer();
		String line = null;
		
		for (Iterator it = files.iterator();it.hasNext();){
			
			boolean updated = false;
		    File currFile = (File) it.next();
		    String filePath = currFile.getPath();
		    // The buffer is shared across files and emptied for each one.
		    sb.setLength(0);
			line = null;
			
			BufferedReader reader = null;
			BufferedWriter out = null;
			try {
				
			    FileInputStream fis = new FileInputStream (currFile);
				reader = new BufferedReader(new InputStreamReader(fis));
				while ((line = reader.readLine()) != null) {
					// pattern and newPattern are plain text, not regular expressions.
					String replacedLine = StringUtils.replaceString(line, pattern, newPattern);
					sb.append(replacedLine);
					// Every line is written back ending in "\n", so "\r\n" endings become "\n" and
					// the file always ends with a newline.
					sb.append("\n");
					// A file counts as updated when some text was replaced.
					if (!replacedLine.equals(line)) updated = true;
				}
			     reader.close();
			    
			    // Only a file where something was replaced is rewritten; both the reader and the
			    // writer use the platform default charset.
			    if (updated) {
			    out = new BufferedWriter(new FileWriter(currFile));
			    out.write(sb.toString());
			    out.close();    
			    }
			     
			 } catch (FileNotFoundException fe) {
					// directories (and unreadable entries) are skipped
		     } catch (IOException ioe) {
		    		// an error reading or writing a file is reported as -1
		    		return -1;
		     } finally {
		    	 try {
		    		 if (reader != null) reader.close();
		    		 if (out != null) out.close();
		    	 } catch (IOException ioe) { }
		     }

		    if (updated) {
		    	
			    affectedFiles++;
			    if (DEBUG) R01FLog.getLogger("r01f.util").finest(new StringBuffer(filePath).append(" updated: old pattern = ").append(pattern).append(", new pattern = ").append(newPattern).toString()); 
		    }
		}
		
		return affectedFiles;

	}
	
	/**
	 * Unit suffixes indexed by powers of 1024: index 0 is bytes, 1 is Kb, and so on.
	 */
	public static final String[] FORMAT_BYTES =  new String[]{" b"," Kb"," Mb"," Gb"," Tb"," Pb"," Eb"," Zb"," Yb"}; 
	/**
	 * Formateado el tamaño del buffer
	 * @param fileBytes
	 * @return
	 */
	public static String formatedFileLength(final long fileBytes) {
		// Zero and negative sizes give an empty string.
		if (fileBytes <= 0) return ("");
		if (fileBytes < 1024) return (new StringBuffer().append(fileBytes).append(FileUtils.FORMAT_BYTES[0]).toString());
		// Divides by 1024 until the value is at most 1023: 1536 gives 1.5 with index 1, and
		// 5000000 gives 4.77 with index 2 ("4.77 Mb").
		int i = 1;
		double d = fileBytes;
		while ((d /= 1024) > 1023) i++;
		// Rounds to two decimals.
		d = Math.round( d * Math.pow( 10, 2 ) ) / Math.pow( 10, 2 );
		if (i < FileUtils.FORMAT_BYTES.length) return (new StringBuffer().append(d).append(FileUtils.FORMAT_BYTES[i]).toString());
		// If the index passes the end of the table, the raw byte count is returned without a unit.
		return (String.valueOf(fileBytes));
	}
	/**
	 * Obtenemos las lineas separadas de un fichero
	 * @param filePath
	 * @return
	 */
	public static List readLinesFromFile(final String filePath) {
		File fileToRead = new File(filePath);
		return (FileUtils.readLinesFromFile(fileToRead));
	}
	/**
	 * Obtenemos las lineas separadas de un fichero
	 * @param fileToRead
	 * @return
	 */
	public static List readLinesFromFile(final File fileToRead) {

		List lines = null;
		// A missing file gives null rather than an empty list.
		if (!fileToRead.exists()) {
			if (DEBUG) R01FLog.getLogger("r01f.util").warning(new StringBuffer("El fichero especificado ").append(fileToRead.getAbsolutePath()).append(" no existe!!!!").toString());
			return null; 
		}

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fileToRead);
		} catch (FileNotFoundException fnfEx) {
			try {
				if (fis != null) fis.close();
			} catch (IOException ex) {
				ex.printStackTrace(System.out);
			}
			fnfEx.printStackTrace(System.out);
			return null;
		}
		StringBuffer buf = new StringBuffer();		
		List words = new ArrayList();
		
		InputStream fileIn = null;
		try {
			fileIn = new BufferedInputStream(fis);
			int c;
			// Reads one byte at a time and maps each byte straight to a char, with no charset
			// decoding.
			do {
				c = fileIn.read();
				char caracter = (char) c;
				if (caracter == '\n' || caracter == '\r' || c == -1) {

					// Blank lines are dropped, and "\r\n" yields one line because the empty buffer
					// between the two characters is skipped.
					if (!StringUtils.isEmptyStringBuffer(buf)) {
						words.add(buf.toString());
					}
					buf.setLength(0);
				} else {
					// All whitespace inside a line is removed: "a b\tc" is read as "abc".
					if (!Character.isWhitespace(caracter) && caracter != '\r' && caracter != '\n')
						buf.append ((char) c);
				}

			} while (c != -1);
			fileIn.close();
			
		} catch(IOException ioExc) {
			try {
				if (fis != null) fis.close();
				if (fileIn != null) fileIn.close();
			} catch (IOException ex) {
				ex.printStackTrace(System.out);
			}
			if (DEBUG) R01FLog.getLogger("r01f.util").info(new StringBuffer("Error al leer el fichero ").append(fileToRead.getAbsolutePath()).toString());
			return (null);
		}
		// A file with no non-blank lines gives null, not an empty list.
		if (!words.isEmpty()) {
			lines = new ArrayList();
			Iterator itWords = words.iterator();
			while (itWords.hasNext()) lines .add(itWords.next());
		}
		if (DEBUG) R01FLog.getLogger("r01f.util").info(new StringBuffer("Leído CORRECTAMENTE el fichero ").append(fileToRead.getAbsolutePath()).toString());
		return (lines);
			
	}

	/**
	 * Obtenemos las lineas separadas de un stream
	 * @param fileIn
	 * @return
	 */
	public static List readLinesFromStream(final InputStream fileIn) {

		List lines = null;
		StringBuffer buf = new StringBuffer();		
		List words = new ArrayList();
		
		try {
			int c;
			do {
				// Same parsing as readLinesFromFile. The stream is closed here only on a read
				// error; on success the caller still owns it.
				c = fileIn.read();
				char caracter = (char) c;
				if (caracter == '\n' || caracter == '\r' || c == -1) {

					if (!StringUtils.isEmptyStringBuffer(buf)) {
						words.add(buf.toString());
					}
					buf.setLength(0);
				} else {
					if (!Character.isWhitespace(caracter) && caracter != '\r' && caracter != '\n')
						buf.append ((char) c);
				}

			} while (c != -1);
			
		} catch(IOException ioExc) {
			try {
				fileIn.close();
			} catch (IOException ex) {
				ex.printStackTrace(System.out);
			}
			if (DEBUG) R01FLog.getLogger("r01f.util").info(new StringBuffer("Error al leer el fichero.").toString());
			return (null);
		}
		if (!words.isEmpty()) {
			lines = new ArrayList();
			Iterator itWords = words.iterator();
			while (itWords.hasNext()) lines .add(itWords.next());
		}
		if (DEBUG) R01FLog.getLogger("r01f.util").info(new StringBuffer("Leído CORRECTAMENTE el fichero.").toString());
		return (lines);
			
	}

	/**
	 * Leemos los nombre de los ficheros dentro de un directorio
	 * @param dirPath
	 * @return
	 */
	public static List readDirFiles(final String dirPath, final boolean bRecursive, final List excludeDirs) {
		// A missing directory gives null; an existing directory always gives a list, which may be
		// empty.
		List dirFiles = null; 
		File dir = new File(dirPath);
		if (dir.exists()) {
			dirFiles = new ArrayList();
			
			File[] files = dir.listFiles();
			if (files != null && files.length > 0) {
				for (int i=0; i<files.length; i++) {
					// Entries are compared by File.getPath(), so excluded paths must have the same
					// form as dirPath plus separator plus name. This applies to files and
					// directories alike.
					if (excludeDirs != null && !excludeDirs.isEmpty() && excludeDirs.contains(files[i].getPath()))
						continue;
					if (files[i].isFile()) 
						dirFiles.add(new StringBuffer(dirPath).append(File.separator).append(files[i].getName()).toString());
					else if (bRecursive)
						dirFiles.addAll(FileUtils.readDirFiles(files[i].getPath(),bRecursive,excludeDirs));
				}
			}
		}
		return dirFiles;
	}
	public static void main(String[] args) { 
		try {
			// "a." splits into {"a",""}.
			String[] splitedName = FileUtils.splitFileNameAndExtension("a.");
			R01FLog.to("r01f.test").fine(new StringBuffer(splitedName[0]).append("-").append(splitedName[1]).toString());

			File srcFile = new File("d:/eAdmin/test/dirA/file.txt");
			File dstFile = new File("d:/eAdmin/test/dirB/file.txt");

			FileUtils.copyFile(srcFile,dstFile);
		} catch (Throwable t) {
			R01FLog.to("r01f.test").fine(t.toString()); t.printStackTrace(System.out);
		}
		// Ends the JVM even when the copy succeeds.
		System.exit(0);
	}
}
