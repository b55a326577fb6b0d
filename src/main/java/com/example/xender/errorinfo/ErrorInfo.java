package com.example.xender.errorinfo;

/** One crash report: its text and the file it was read from. */
public class ErrorInfo {
    private String path;
    private String content;

    /** A report from its text; null for empty text. */
    public static ErrorInfo parse(String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        ErrorInfo info = new ErrorInfo();
        info.content = text;
        return info;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getContent() {
        return content;
    }
}
