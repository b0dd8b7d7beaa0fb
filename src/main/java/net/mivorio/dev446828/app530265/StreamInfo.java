/*
 * Holds a stream's title and station name, both starting as empty strings.
 */
package net.mivorio.dev446828.app530265;

final class StreamInfo {
   String title;
   String name;

   StreamInfo() {
      this.title = this.name = "";
   }
}
