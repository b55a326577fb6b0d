/*
 * Finds documents in MediaStore's files table by the extension at the end of the file path, so any
 * file whose path ends in a listed extension counts, whatever its MIME type. find turns a set of
 * DocTypes and an optional name keyword into one LIKE selection and reads every match through the
 * shared page method, newest-modified first. getItems, search and getAlbums are all built on find.
 */
package com.media.library.data.query;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.device.data.model.FileEntry;
import com.media.library.data.provider.MediaQuery;
import com.media.library.model.AlbumItem;
import com.phone.data.db.Cursors;
import com.phonedata.media.query.stats.MediaCounter;

import java.util.ArrayList;
import java.util.List;

/**
 * Documents in MediaStore's files table, found by their file extension.
 */
public class DocQuery extends MediaQuery<FileEntry> {

    public enum DocType implements MediaCounter.Filter {
        Doc("doc", "docx"), Ppt("ppt", "pptx"), Xls("xls", "xlsx"), Txt, Pdf, Epub, Chm, Html("html", "htm"),
        Cbc, Cbr, Cbz, Djvu, Fb2, Lit, Lrf, Mobi, Odt, Pdb, Pml, Prc, Rb, Rtf, Snb, Tcr;

        final String[] extensions;

        DocType(String... extensions) {
            // A type declared without extensions uses its lowercase name, e.g. Fb2 gives "fb2" and
            // Pdf gives "pdf".
            this.extensions = extensions.length > 0 ? extensions : new String[]{name().toLowerCase()};
        }
    }

    public DocQuery(Context context, boolean internal) {
        super(context, internal);
    }

    @Override
    protected Uri contentUri(boolean internal) {
        return MediaStore.Files.getContentUri(internal ? "internal" : "external");
    }

    @Override
    protected FileEntry newItem(Cursor c) {
        FileEntry item = new FileEntry();
        item.id = Cursors.getLong(c, MediaStore.Files.FileColumns._ID);
        item.createTime = Cursors.getLong(c, MediaStore.Files.FileColumns.DATE_ADDED);
        return item;
    }

    /** One album per type that has documents, named after the type. */
    public List<AlbumItem> getAlbums(DocType[] types) {
        List<AlbumItem> albums = new ArrayList<>();
        for (DocType type : types) {
            // Each type runs its own full query; a type without documents gets null from it and no
            // album.
            List<FileEntry> items = getItems(type);
            if (items != null) {
                AlbumItem album = new AlbumItem();
                album.albumId = type.name();
                album.albumName = type.name();
                album.count = items.size();
                albums.add(album);
            }
        }
        return albums;
    }

    public List<FileEntry> getItems(DocType type) {
        // A null type searches all types in one query.
        return find(null, type == null ? DocType.values() : new DocType[]{type});
    }

    /** Documents of any type whose name holds keyword. */
    public List<FileEntry> search(String keyword) {
        return find(keyword, DocType.values());
    }

    protected List<FileEntry> find(String keyword, DocType[] types) {
        List<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder("(");
        for (DocType type : types) {
            for (String extension : type.extensions) {
                where.append(args.isEmpty() ? "" : " OR ").append(MediaStore.Files.FileColumns.DATA).append(" LIKE ?");
                args.add("%." + extension);
            }
        }
        where.append(')');
        // The parentheses closed above make the keyword test apply to every extension term, not
        // just the last.
        if (keyword != null) {
            where.append(" AND ").append(MediaStore.Files.FileColumns.DISPLAY_NAME).append(" LIKE ?");
            // The keyword may sit anywhere in the display name, e.g. "report" becomes "%report%".
            args.add("%" + keyword + "%");
        }
        return page(where.toString(), args.toArray(new String[0]), 0, Integer.MAX_VALUE);
    }
}
