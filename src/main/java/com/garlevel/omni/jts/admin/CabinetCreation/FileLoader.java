package com.garlevel.omni.jts.admin.CabinetCreation;

import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the script files of one folder in name order; file n of the list has procedure id n.
 */
public class FileLoader
{
	private String strFilePath;

	private List<String> fileList = new ArrayList<String>();

	public FileLoader(String directory)
	{
		strFilePath = directory;
	}

	/**
	 * Lists the files of directory; true when at least one was found.
	 */
	public boolean loadFiles(String directory)
	{
		fileList.clear();
		File[] files = new File(directory).listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				if (file.isFile())
					fileList.add(file.getName());
			}
		}
		Collections.sort(fileList);
		return !fileList.isEmpty();
	}

	public int getMaxProcedureId()
	{
		return fileList.size();
	}

	/**
	 * Returns the text of file procId in procedurePath (the constructor's folder when null),
	 * decoded when decrypt is set, with carriage returns as spaces; an empty string on error.
	 */
	public String getProcedure(int procId, String procedurePath, boolean decrypt)
	{
		String buf = "";
		String directory = (procedurePath != null) ? procedurePath : strFilePath;
		try
		{
			byte[] ac = Files.readAllBytes(new File(directory, fileList.get(procId)).toPath());
			String text = decrypt ? JTSSecurity.decode(ac, "8859_1") : new String(ac);
			if (text != null)
				buf = ServerProperty.encodeData(text);
		}
		catch (Exception e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		return buf.replace('\r', ' ');
	}
}
