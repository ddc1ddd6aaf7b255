/*
 * Holds one file part of a multipart form: its bytes, file name, form field name and content type.
 * For a POST, HttpThread writes each part as a form-data section that names the field and file,
 * then gives the content type, then the raw bytes.
 */
package com.bellatro.http;

/**
 * 文件表单
 * 
 */
public class FormPart {
	/** 数据 */
	private byte[] data;
	/** 文件名 */
	private String fileName;
	/** 表单名 */
	private String formName;
	/** 文件类型 */
	private String contentType = "application/octet-stream";
	
	public FormPart() {
		
	}
	
	public FormPart(String fileName, byte[] data, String formName, String contentType) {
		this.data = data;
		this.fileName = fileName;
		this.formName = formName;
		// A null contentType keeps the default application/octet-stream, while setContentType
		// stores whatever it is given, null included.
		if (contentType != null)
			this.contentType = contentType;
	}
	
	public byte[] getData() {
		return data;
	}

	public FormPart setData(byte[] data) {
		this.data = data;
		return this;
	}

	public String getFileName() {
		return fileName;
	}

	public FormPart setFileName(String fileName) {
		this.fileName = fileName;
		return this;
	}

	public String getFormName() {
		return formName;
	}

	public FormPart setFormName(String formName) {
		this.formName = formName;
		return this;
	}

	public String getContentType() {
		return contentType;
	}

	public FormPart setContentType(String contentType) {
		this.contentType = contentType;
		return this;
	}
	
	@Override
	public String toString() {
		return "[ contentType=" + getContentType() + ", fileName=" + getFileName() + ", formName=" + getFormName() + ", data.length=" +
				(getData() == null ? 0 : getData().length) + " bytes ]";
	}
}
