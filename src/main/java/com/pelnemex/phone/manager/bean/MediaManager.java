package com.pelnemex.phone.manager.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The media library of the older screens: documents (flat and grouped), songs, photo albums and
 * videos, filled by FileInfoHelper.loadData at app start and handed out by getAppData().
 */
public class MediaManager {
	private ArrayList<FileInfoNew> documentList = new ArrayList<FileInfoNew>();
	private List<FileGroup> documentGroups = new ArrayList<FileGroup>();
	private ArrayList<MusicInfo> musicList = new ArrayList<MusicInfo>();
	private ArrayList<AlbumGroup> albums = new ArrayList<AlbumGroup>();
	private ArrayList<MediaItem> videoList = new ArrayList<MediaItem>();
	private volatile boolean documentListLoaded;
	private volatile boolean documentGroupsLoaded;
	private volatile boolean musicLoaded;
	private volatile boolean albumsLoaded;
	private volatile boolean videosLoaded;

	public boolean isDocumentListLoaded() {
		return documentListLoaded;
	}

	public ArrayList getDocumentList() {
		return documentList;
	}

	public void setDocumentList(ArrayList<FileInfoNew> list) {
		documentList = list;
		documentListLoaded = true;
	}

	public boolean isDocumentGroupsLoaded() {
		return documentGroupsLoaded;
	}

	public List getDocumentGroups() {
		return documentGroups;
	}

	public void setDocumentGroups(List<FileGroup> groups) {
		documentGroups = groups;
		documentGroupsLoaded = true;
	}

	public boolean hasMusic() {
		return musicLoaded;
	}

	public ArrayList getMusicList() {
		return musicList;
	}

	public void setMusicList(ArrayList<MusicInfo> list) {
		musicList = list;
		musicLoaded = true;
	}

	/** True once the photo albums and the videos have been read. */
	public boolean isLoaded() {
		return albumsLoaded && videosLoaded;
	}

	public ArrayList getAlbums() {
		return albums;
	}

	public void setAlbums(ArrayList<AlbumGroup> list) {
		albums = list;
		albumsLoaded = true;
	}

	public ArrayList getVideoList() {
		return videoList;
	}

	public void setVideoList(ArrayList<MediaItem> list) {
		videoList = list;
		videosLoaded = true;
	}
}
