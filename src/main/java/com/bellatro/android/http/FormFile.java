/*
 * Holds one file for an upload: its bytes, its file name, the form field name and a MIME type. The
 * type defaults to a generic binary type. Setters return the same object, so calls can be chained.
 */
package com.bellatro.android.http;

/*************************************************
 * 代码功能: 文件上传实体
**************************************************/
public class FormFile {
    private byte[] data;
    private String fileName;
    private String formName;
    /**
     * Used when no type is given, or when the constructor receives null.
     */
    private String contentType = "application/octet-stream";

    public FormFile() {
    }

    public FormFile(String fileName, byte[] data, String formname, String contentType) {
        this.data = data;
        this.fileName = fileName;
        this.formName = formname;
        // A null argument keeps the default type, while setContentType(null) does clear it.
        if (contentType != null) this.contentType = contentType;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Stores the array reference itself, with no copy.
     */
    public FormFile setData(byte[] data) {
        this.data = data;
        return this;
    }

    public String getFileName() {
        return fileName;
    }

    public FormFile setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public String getFormName() {
        return formName;
    }

    public FormFile setFormName(String formName) {
        this.formName = formName;
        return this;
    }

    public String getContentType() {
        return contentType;
    }

    public FormFile setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    @Override
    public String toString() {
        // Unset data counts as 0 bytes.
        return "[ contentType=" + getContentType() + ", fileName=" + getFileName() + ", formName=" + getFormName() + ", data.length=" + (getData() == null ? 0 : getData().length) + " bytes ]";
    }
}
