/*
 * Stores and reads whole files as UTF-8 strings through Okio, with helpers to check existence and
 * to delete.
 */
package de.welsabex.onair.phonegap.helpers;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;
import okio.Sink;
import okio.Source;

public class StorageHelper {

	static public void persist(final String what, final File fileToSave) throws IOException {
		// Okio.sink opens the file for overwriting, so old content is replaced, not appended.
		Sink s = Okio.sink(fileToSave);
		BufferedSink bs = Okio.buffer(s);
		try {
			bs.write(ByteString.encodeUtf8(what));
		} finally {
			bs.close();
		}
	}

	static public void saveDelete(final File fileToDelete) {
		if (fileToDelete.exists()) {
			fileToDelete.delete();
		}
	}

	public static boolean exists(File file) {
		return file.exists();
	}

	static public String load(File what) throws IOException {
		Source source = null;
		BufferedSource is = null;
		try {
			is = Okio.buffer(source = Okio.source(what));
			// The whole file is read into memory before decoding.
			String data = is.readByteString().utf8();
			return data;
		} finally {
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(source);
		}
	}
}
