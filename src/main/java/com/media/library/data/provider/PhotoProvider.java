package com.media.library.data.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images;

import com.media.library.model.AlbumItem;
import com.media.library.model.PhotoItem;
import com.phone.data.db.Cursors;

import java.util.List;

/**
 * Images in MediaStore and their albums (folders).
 */
public class PhotoProvider extends MediaQuery<PhotoItem> {
    private List<AlbumItem> albums;

    public PhotoProvider(Context context, boolean internal) {
        super(context, internal);
    }

    @Override
    protected Uri contentUri(boolean internal) {
        return internal ? Images.Media.INTERNAL_CONTENT_URI : Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected PhotoItem newItem(Cursor c) {
        PhotoItem item = new PhotoItem();
        item.id = Cursors.getLong(c, Images.Media._ID);
        item.createTime = Cursors.getLong(c, Images.Media.DATE_ADDED);
        item.width = Cursors.getInt(c, Images.Media.WIDTH);
        item.height = Cursors.getInt(c, Images.Media.HEIGHT);
        return item;
    }

    /** size images of album albumId from position offset. */
    public List<PhotoItem> getItems(String albumId, int offset, int size) {
        return page(Images.Media.BUCKET_ID + "=?", new String[]{albumId}, offset, size);
    }

    /** The album albumId among the albums read last (read now if none were). */
    public AlbumItem findAlbum(String albumId) {
        reloadAlbums(false);
        if (albums != null) {
            for (AlbumItem album : albums) {
                if (album.albumId.equals(albumId)) {
                    return album;
                }
            }
        }
        return null;
    }

    /** Reads the albums, again when force is set. */
    public void reloadAlbums(boolean force) {
        if (force || albums == null) {
            albums = getAlbums();
        }
    }
}
