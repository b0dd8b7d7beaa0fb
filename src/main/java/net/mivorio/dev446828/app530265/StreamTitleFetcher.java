/*
 * Fetches the current title of an ICY audio stream in the background. It opens the URL asking for
 * in-band metadata and takes the metadata interval from the icy-metaint header, or else from
 * header text found at the start of the body. It then skips that many audio bytes, reads the
 * length-prefixed metadata block and extracts StreamTitle. The resulting StreamInfo, whose name is
 * the icy-name header, goes to the TitleCallback in onPostExecute unless the task was cancelled or
 * the listener was cleared. Any failure leaves both strings empty.
 */
package net.mivorio.dev446828.app530265;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StreamTitleFetcher extends AsyncTask {
   private TitleCallback listener;
   /**
    * This is in milliseconds, and it is checked only while scanning the body for header text.
    */
   private long timeout;
   private long connectStartTime;
   private long metadataStartTime;
   private boolean failed = false;
   private String url;

   public StreamTitleFetcher(TitleCallback listener, long timeout) {
      this.listener = listener;
      this.timeout = timeout;
   }

   // Splits an ICY metadata block of key='value'; pairs into a map.
   private static Map parseMetadata(String metadata) {
      Map fields = new HashMap();
      String[] parts = metadata.split(";");
      // For example, "StreamTitle='A - B';StreamUrl='';" gives StreamTitle mapped to "A - B" and
      // StreamUrl mapped to an empty string.
      Pattern pattern = Pattern.compile("^([a-zA-Z]+)=\\\'(.*)\\\'$");

      for(int i = 0; i < parts.length; ++i) {
         Matcher matcher = pattern.matcher(parts[i]);
         if(matcher.find()) {
            fields.put(matcher.group(1), matcher.group(2));
         }
      }

      return fields;
   }

   private StreamInfo fetch(String... urls) {
      StreamInfo info = new StreamInfo();
      InputStream stream = null;

      try {
         done: {
            // Only the first URL is used; it is kept so getUrl can report it.
            this.url = urls[0];
            this.connectStartTime = System.currentTimeMillis();
            URLConnection connection = (new URL(this.url)).openConnection();
            // This asks the server to interleave metadata blocks with the audio bytes.
            connection.setRequestProperty("Icy-MetaData", "1");
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Accept", "*/*");
            connection.connect();
            Map<String, List<String>> headers = connection.getHeaderFields();
            stream = new BufferedInputStream(connection.getInputStream());
            if(headers.containsKey("icy-name")) {
               info.name = headers.get("icy-name").get(0);
            }

            int metaInt;
            if(headers.containsKey("icy-metaint")) {
               metaInt = Integer.parseInt(headers.get("icy-metaint").get(0));
            } else {
               // If the response matches any content type in these four combined lists, the fetch
               // stops with an empty title.
               ArrayList skipped = new ArrayList(SkipTypesFirst.types.size() + SkipTypesSecond.types.size() + SkipTypesThird.types.size() + SkipTypesFourth.types.size());
               skipped.addAll(SkipTypesFirst.types);
               skipped.addAll(SkipTypesSecond.types);
               skipped.addAll(SkipTypesThird.types);
               skipped.addAll(SkipTypesFourth.types);
               if(ContentTypeMatcher.matches(connection, skipped)) {
                  this.failed = true;
                  break done;
               }

               // No icy-metaint response header: search the raw header block for it.
               BoundedCharBuffer header = new BoundedCharBuffer(4096);
               long headerStart = System.currentTimeMillis();
               int count = 0;

               int read;
               // The body is read byte by byte up to the first blank line (CRLF CRLF), which is
               // where header text would end.
               while((read = stream.read()) != -1) {
                  header.append((char)read);
                  if(header.endsWith("\r\n\r\n")) {
                     break;
                  }

                  if(this.isCancelled()) {
                     break done;
                  }

                  // The clock is read only every 32769 bytes or so. A negative elapsed time, from
                  // the clock moving backwards, also counts as a timeout.
                  if(count++ > 32768) {
                     count = 0;
                     long elapsed = System.currentTimeMillis() - headerStart;
                     if(elapsed < 0L || elapsed >= this.timeout) {
                        this.failed = true;
                        break done;
                     }
                  }
               }

               // The pattern needs a CRLF before the header name, so an icy-metaint line at the
               // very start of the buffer is not found.
               Matcher matcher = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n").matcher(header.toString());
               if(matcher.find()) {
                  metaInt = Integer.parseInt(matcher.group(2));
               } else {
                  metaInt = -1;
               }
            }

            if(metaInt == -1) {
               this.failed = true;
               break done;
            }

            this.metadataStartTime = System.currentTimeMillis();
            StringBuilder metadata = new StringBuilder(4080);
            int position = 0;
            // 4080 is 255 x 16, the largest block that one length byte can announce; it bounds the
            // loop until the real length byte arrives.
            int metadataLength = 4080;

            int data;
            // With metaInt 16000, bytes 1 to 16000 are audio and byte 16001 is the length byte L.
            // Metadata then fills bytes 16002 to 16001 + 16L, and the loop stops after the last of
            // them. If L is 0, it stops right at the length byte.
            while((data = stream.read()) != -1) {
               ++position;
               if(position == metaInt + 1) {
                  metadataLength = data * 16;
               }

               boolean inBlock;
               if(position > metaInt + 1 && position <= metaInt + 1 + metadataLength) {
                  inBlock = true;
               } else {
                  inBlock = false;
               }

               // Zero bytes pad the block to a multiple of 16 and are dropped.
               if(inBlock && data != 0) {
                  // Each byte becomes one char, so the text is read as Latin-1.
                  metadata.append((char)data);
               }

               if(position > metaInt + metadataLength || this.isCancelled()) {
                  break;
               }
            }

            Map fields = parseMetadata(metadata.toString());
            if(fields.containsKey("StreamTitle")) {
               info.title = (String)fields.get("StreamTitle");
               info.title = info.title.trim();
            }
         }
      } catch (MalformedURLException e) {
         // an invalid address leaves the result empty
      } catch (IOException e) {
         // a connection failure leaves the result empty
      } finally {
         // The stream is closed on every exit path, including the early breaks out of the done
         // block.
         if(stream != null) {
            try {
               stream.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

      }

      return info;
   }

   /**
    * After this call, a finished task delivers nothing.
    */
   public final void clearListener() {
      this.listener = null;
   }

   public final String getUrl() {
      // This returns an empty string before fetch starts; it also does so after cancellation,
      // because onCancelled resets url.
      return this.url != null?this.url:"";
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      // The params must be Strings, and the first one is the stream URL.
      return this.fetch((String[])params);
   }

   @Override
   protected final void onCancelled() {
      // Clearing these fields keeps a cancelled task from reporting, and leaves getUrl returning
      // an empty string.
      this.listener = null;
      this.url = "";
      this.metadataStartTime = 0L;
   }

   @Override
   protected final void onPostExecute(Object result) {
      StreamInfo info = (StreamInfo)result;
      if(!this.isCancelled() && this.listener != null) {
         if(info != null) {
            this.listener.onMetadataReady(info.title, info.name);
         } else {
            this.listener.onMetadataReady("", "");
         }
      }

   }
}
