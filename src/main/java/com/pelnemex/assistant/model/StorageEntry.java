package com.pelnemex.assistant.model;

/**
 * One storage root offered to the PC: its kind ("MobileMemory", "SDCard", "ExtSDCard") and path.
 */
public class StorageEntry {
    public String type;
    public String path;
}
