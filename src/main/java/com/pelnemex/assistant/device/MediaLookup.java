/*
 * Looks up one audio, video or photo item by id through the media library's query classes, each
 * built from AppContext.getContext, so AppContext.init must already have run. When the first query
 * gives null, each method returns whatever the second query gives, which may also be null.
 */
package com.pelnemex.assistant.device;

import com.pelnemex.assistant.AppContext;
import com.media.library.data.provider.PhotoProvider;
import com.media.library.data.provider.AudioQuery;
import com.media.library.data.provider.VideoProvider;
import com.media.library.model.AudioItem;
import com.media.library.model.PhotoItem;
import com.media.library.model.VideoItem;

public class MediaLookup {

    // Each lookup retries once with the provider flag switched on when the first query finds nothing.
    public static AudioItem findAudio(String songId) {
        AudioItem item = null;
        AudioQuery provider = new AudioQuery(AppContext.getContext(), false);
        item = provider.query(songId);
        if (item == null) {
            // The same provider object is reused; only the setInternal flag changes between the
            // two queries.
            provider.setInternal(true);
            item = provider.query(songId);
        }
        return item;
    }

    public static VideoItem findVideo(String videoId) {
        VideoItem videoItem = null;
        VideoProvider provider = new VideoProvider(AppContext.getContext(), false);
        videoItem = provider.query(videoId);
        // A non-null first result is returned as it is, without running the second query.
        if (videoItem == null) {
            provider.setInternal(true);
            videoItem = provider.query(videoId);
        }
        return videoItem;
    }

    public static PhotoItem findPhoto(String photoId)
    {
        PhotoItem photoItem = null;
        PhotoProvider provider = new PhotoProvider(AppContext.getContext(),false);
        photoItem = provider.query(photoId);
        if (photoItem == null)
        {
            provider.setInternal(true);
            photoItem = provider.query(photoId);
        }
        return photoItem;
    }

}
