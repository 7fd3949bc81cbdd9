/*
 * Converts strings to and from base64 through JavaMail's MimeUtility, and packs a string into a
 * one-entry zip archive that is returned as an ISO-8859-1 string. Encode and decode return an
 * empty string on any failure, while zipString rethrows.
 */
package com.garlevel.omni.jts.txn;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.mail.MessagingException;
import javax.mail.internet.MimeUtility;

public class EncodeDecode {

	public static String encode(String dataToEncode) {
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			OutputStream os1 = MimeUtility.encode(os, "base64");
			int size = dataToEncode.length();
			byte data[] = new byte[size];
			// Uses the platform default charset, and replaces the array allocated above.
			data = dataToEncode.getBytes();
			os1.write(data, 0, data.length);
			os1.flush();
			os1.close();
			String returnData = os.toString();
			os.close();
			return returnData;
		} catch (MessagingException e) {
		} catch (Exception e) {
		}
		return "";
	}

	public static String decode(String dataToDecode) {
		try {

			int size = dataToDecode.length();
			byte data[] = new byte[size];
			data = dataToDecode.getBytes();

			BufferedInputStream is = new BufferedInputStream(new ByteArrayInputStream(data, 0, size));
			InputStream is1 = MimeUtility.decode(is, "base64");
			int off = 0;

			StringBuilder buff = new StringBuilder();
			int in;
			// Each chunk lands right after the previous one in the reused array, and off plus size
			// stays equal to the original length, so a read never runs past the array end.
			while ((in = is1.read(data, off, size)) != -1) {
				buff.append(new String(data, off, in));
				off += in;
				size -= in;
			}

			is1.close();
			is.close();

			return buff.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String zipString(String inputStr, String zipEntry) throws Exception {
		String outputXML = "";
		try {
			ByteArrayOutputStream bin = new ByteArrayOutputStream();
			ZipOutputStream zipop = new ZipOutputStream(bin);
			zipop.putNextEntry(new ZipEntry(zipEntry));
			// ISO-8859-1 maps every byte value to one char, so the archive bytes survive the
			// String conversion below.
			byte[] buff = inputStr.toString().getBytes("8859_1");

			zipop.write(buff, 0, buff.length);
			// finish must run before toByteArray so that the complete archive is present in bin.
			zipop.finish();

			buff = null;

			byte[] buff1 = bin.toByteArray();
			bin.close();

			zipop.close();

			outputXML = new String(buff1, 0, buff1.length, "8859_1");
			return outputXML;
		} catch (Exception e) {
			throw e;
		}
	}

}
