/*
 * Receives a stream's title and station name when a background fetch finishes.
 */
package net.mivorio.dev446828.app530265;

public interface TitleCallback {
   /**
    * Both values are empty strings when nothing could be read.
    */
   void onMetadataReady(String title, String name);
}
