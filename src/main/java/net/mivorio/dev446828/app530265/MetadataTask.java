/*
 * AsyncTask that reads the tags of a media source off the main thread and passes a TrackInfo to
 * its listener. doInBackground gives the first AssetFileDescriptor to a MediaMetadataRetriever
 * through extractMetadata. readTags then maps the retriever's tags onto a TrackMetadataBuilder.
 * Cancelling clears the listener, so no result is delivered after a cancel.
 */
package net.mivorio.dev446828.app530265;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo> implements MetadataListener, TrackInfoLoadTask
{

    private TrackInfoListener listener;


    public MetadataTask(final TrackInfoListener listener)
    {
        this.listener = listener;
    }


    /**
     * The tags of the source the retriever was given; StreamInfoLoadTask reads a URL's with it.
     */
    static TrackInfo readTags(final MediaMetadataRetriever metadata)
    {
        // Artist falls back to the album-artist tag when the artist tag is absent; for example, a
        // track tagged only with an album artist still gets one. The other tags are passed on as
        // returned, which may be null. Duration is text in milliseconds.
        return new TrackMetadataBuilder().setTitle(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                .setArtist(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
                        ? metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                        : metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                .setAlbum(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                .setYear(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                .setDuration(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                .setGenre(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                .build();
    }


    private static TrackInfo extractMetadata(final AssetFileDescriptor... params)
    {
        final MediaMetadataRetriever metadata = new MediaMetadataRetriever();
        // A null first descriptor returns an empty TrackInfo without reading. The array needs at
        // least one element, because index 0 is read outside the try block.
        if (params[0] != null)
        {
            try
            {
                final AssetFileDescriptor assetFd = params[0];
                // The offset and length limit reading to the descriptor's region, which may be
                // part of a larger file.
                metadata.setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(), assetFd.getLength());
                return readTags(metadata);
            }
            catch (final IllegalArgumentException e)
            {
                // Both catches log the error and fall through to TrackInfo.empty(). setDataSource
                // throws IllegalArgumentException for a source it cannot use.
                e.printStackTrace();
            }
            catch (final RuntimeException e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    // Runs on every path, including the successful return, so the retriever is
                    // always released.
                    metadata.release();
                }
                catch (final IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return TrackInfo.empty();
    }


    @Override
    protected final TrackInfo doInBackground(final AssetFileDescriptor[] mediaParams)
    {
        return extractMetadata(mediaParams);
    }


    @Override
    protected final void onCancelled()
    {
        // Together with the check in onPostExecute, this keeps a result from reaching a listener
        // after cancel.
        this.listener = null;
    }


    @Override
    protected final void onPostExecute(final TrackInfo currentTrack)
    {
        if (!isCancelled() && listener != null)
        {
            listener.onTrackInfo(currentTrack);
        }
    }

}
