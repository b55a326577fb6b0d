/*
 * Carries a file's type, category, path, name, MIME type and sort order on top of the base name,
 * path and timestamp. It writes itself to a Parcel so it can be passed between Android components.
 */
package com.pelnemex.phone.manager.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FileInfoNew extends FileInfoBase implements Parcelable {
	public int fileType = -1;

	public int category = -1;

	public String filePath = "";

	public String fileName = "";

	public long fileSize;

	public boolean selected = false;

	public String mimeType = "";

	public int sortOrder = 0;

	public String note = "";

	public String getFilePath() {
		return filePath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// Parcel values carry no keys, so the creator must read these nine values back in exactly
		// this order and with the same types.
		dest.writeInt(this.fileType);
		dest.writeInt(this.category);
		dest.writeString(this.name);
		dest.writeString(this.path);
		dest.writeLong(this.timestamp);
		dest.writeString(this.filePath);
		dest.writeString(this.fileName);
		dest.writeString(this.mimeType);
		dest.writeInt(this.sortOrder);

	}

	public static final Parcelable.Creator CREATOR = new FileInfoCreator();
}
