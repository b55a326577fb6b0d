package com.pelnemex.phonemanager.ui.model;

import com.media.library.model.PhotoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * An album shown by the photo page: its title, its photos and their count.
 */
public class PhotoFolder {
    public String title;
    public List<PhotoItem> children = new ArrayList<>();
    public int count;
}
