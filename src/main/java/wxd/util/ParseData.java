/*
 * Wraps a string for the platform by Java-serializing it and Base64-encoding the bytes, and
 * reverses that. The pair only round-trips values that were written as a single String object.
 */
package wxd.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * 与平台通讯的数据加密解密:序列化的字符串再经Base64编码
 */
public class ParseData {
	/**
	 * 解密
	 * @param str 加密的字符串
	 * @return 原文
	 */
	public static String deciphering(String str) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT))) {
			// 只读字符串:其他对象的类一律拒绝,不会创建
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException {
				// A serialized String is read without any class lookup, so this is reached only
				// when the stream holds some other kind of object.
				throw new InvalidClassException(desc.getName(), "not a String");
			}
		};
		try {
			return (String) ois.readObject();
		} finally {
			ois.close();
		}
	}

	/**
	 * 加密
	 * @param str 原文
	 * @return 加密的字符串
	 */
	public static String enciphering(String str) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(str);
		oos.close();
		// NO_WRAP keeps the output on one line, with no newline characters.
		return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
	}
}
