/*
 * Plain bean of a media file's id, name, path, type, size, tag and creation time, with a getter
 * and setter for each and no checks on the values.
 */
package com.sylatro.webjar.entity;

import java.util.Date;

/**
 * A media file entry of tbl_media.
 */
public class Media {

	private long id;
	
	private String fileName;
	
	private String filePath;
	
	private String fileType;
	
	private long fileSize;
	
	private String fileTag;
	
	/**
	 * The getter returns and the setter stores the same Date instance, so a caller changing that
	 * Date later also changes this object.
	 */
	private Date createdTs;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileTag() {
		return fileTag;
	}

	public void setFileTag(String fileTag) {
		this.fileTag = fileTag;
	}

	public Date getCreatedTs() {
		return createdTs;
	}

	public void setCreatedTs(Date createdTs) {
		this.createdTs = createdTs;
	}
	
}
