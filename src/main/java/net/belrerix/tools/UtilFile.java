/*
 * Static helpers that read and write whole files as bytes, strings or serialized objects. The
 * string overloads use the platform default charset and funnel into the File/byte[] writer, which
 * opens, writes and closes in one call.
 */
package net.belrerix.tools;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class UtilFile {
	public static String RCS_REVISION = "$Revision: 1.2 $";

	/*
	 * Read Byte from File
	 * 
	 * @throws Exception
	 */

	public static byte[] readFile(File file) throws Exception {
		byte content[] = null;
		FileInputStream in = null;

		try {
			in = new FileInputStream(file);
		} catch (Exception e) {
			// The failure is wrapped with an empty message, so the cause carries the detail.
			throw new Exception("", e);
		}
		try {
			// The buffer is sized from available() and filled by a single read. An empty file
			// gives a zero-length array.
			int size = in.available();
			content = new byte[size];
			in.read(content);
			in.close();
		} catch (Exception e) {
			throw new Exception("", e);
		}
		return content;
	}

	public static Object readObject(String filename) throws IOException,
			ClassNotFoundException {
		// Both streams are closed in reverse order, even when deserialization throws.
		try (FileInputStream in = new FileInputStream(filename);
				ObjectInputStream ois = new ObjectInputStream(in)) {
			return ois.readObject();
		}
	}

	public static boolean writeFile(File _sFileName, byte[] _sFileContent,
			boolean append) throws IOException {
		boolean bRet = false;

		// With append false, an existing file is truncated. With true, the bytes are added at its
		// end.
		try (DataOutputStream out = new DataOutputStream(
				new BufferedOutputStream(new FileOutputStream(_sFileName, append)))) {
			out.write(_sFileContent);
			bRet = true;
		} catch (Exception ex) {
			// Any failure becomes an IOException carrying only the cause's message. A null message
			// becomes the text "null".
			throw new IOException("" + ex.getMessage());
		}

		return bRet;
	}

	public static boolean writeFile(String _sFileName, byte[] _sFileContent)
			throws IOException {
		// This overload always overwrites the file.
		return writeFile(new File(_sFileName), _sFileContent, false);
	}

	public static boolean writeFile(String _sFileName, String _sFileContent)
			throws IOException {
		return writeFile(_sFileName, _sFileContent, false);
	}

	public static boolean writeFile(String _sFileName, String _sFileContent,
			boolean append) throws IOException {
		return writeFile(new File(_sFileName), _sFileContent.getBytes(), append);
	}

	public static void writeObject(String filename, Object obj)
			throws IOException {
		// the object stream is flushed and closed before its underlying file stream
		try (FileOutputStream fos = new FileOutputStream(filename);
				ObjectOutputStream oos = new ObjectOutputStream(fos)) {
			oos.writeObject(obj);
		}
	}
}
