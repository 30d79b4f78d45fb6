/*
 * Serializable value object for one status file, passed in Bundles. StatusUtils.loadStatuses sets
 * fileType to 1 for an image and 2 for a video, and downloaded marks a recent status that is
 * already saved.
 */
package com.syderix.whatsappstatusdownloader.model;

import java.io.Serializable;

public class StatusFile implements Serializable
{
	public int fileType;
	public String filePath;
	public String fileName;
	public int index;

	public boolean downloaded =false;
	
	public StatusFile(int fileType, String filePath, String fileName,int index)
	{
		this.fileType = fileType;
		this.filePath = filePath;
		this.fileName = fileName;
		this.index = index;
	}
	
	
	@Override
	public String toString()
	{
		return "ModelStatus{" +
				  "fileType=" + fileType +
				  ", filePath='" + filePath + '\'' +
				  ", fileName='" + fileName + '\'' +
				  '}';
	}
}
