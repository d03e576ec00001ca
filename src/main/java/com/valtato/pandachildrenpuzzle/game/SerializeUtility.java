/*
 * Encodes an object with Java serialization and Base64 so it fits in a string, and decodes such a
 * string back.
 */
package com.valtato.pandachildrenpuzzle.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

/** Turns Serializable values into strings for preferences, and back. */
public class SerializeUtility {

	public static String serializeString(Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		// Closing flushes the stream's buffered data into bytes before toByteArray reads them out.
		out.close();
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	public static Object deserializeString(String string) throws IOException, ClassNotFoundException {
		if (string == null) {
			throw new IOException("no value saved");
		}
		try {
			return new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(string))).readObject();
		} catch (IllegalArgumentException | IOException e) {
			throw new IOException("damaged value: " + e, e);
		}
	}
}
