/*
 * Rebuilds a FileInfoNew from a Parcel by reading nine fields in a fixed order.
 */
package com.pelnemex.phone.manager.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads a FileInfoNew back in the order FileInfoNew.writeToParcel writes it. */
public class FileInfoCreator implements Parcelable.Creator<FileInfoNew> {
	@Override
	public FileInfoNew createFromParcel(Parcel in) {
		// Fields not read here stay as a freshly built FileInfoNew has them.
		FileInfoNew info = new FileInfoNew();
		// Reads must match the writer's order and types exactly; one added or swapped field shifts
		// every later read.
		info.fileType = in.readInt();
		info.category = in.readInt();
		info.name = in.readString();
		info.path = in.readString();
		info.timestamp = in.readLong();
		info.filePath = in.readString();
		info.fileName = in.readString();
		info.mimeType = in.readString();
		info.sortOrder = in.readInt();
		return info;
	}

	@Override
	public FileInfoNew[] newArray(int size) {
		return new FileInfoNew[size];
	}
}
