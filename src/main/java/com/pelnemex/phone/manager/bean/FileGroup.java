package com.pelnemex.phone.manager.bean;

import java.util.ArrayList;

/** Documents of one kind (by extension), one group of the grouped document list. */
public class FileGroup {
	public String name;
	public ArrayList<FileInfoNew> files = new ArrayList<FileInfoNew>();

	public FileGroup(String name) {
		this.name = name;
	}
}
