/*
 * Returns the text after a path's last dot, so "clip.mp4" gives "mp4"; a path with no dot or a
 * trailing dot gives null.
 */
package app.media;

public class FileExtensions {
 public static String getFileExtension(String filePath) {
  String extension = null;
  int lastDotIndex = filePath.lastIndexOf('.') + 1;
  if (lastDotIndex > 0 && filePath.length() > lastDotIndex) {
   extension = filePath.substring(lastDotIndex);
  }
  return extension;
 }
}
