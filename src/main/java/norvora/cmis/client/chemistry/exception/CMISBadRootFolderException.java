/*
 * Exception that stores a badly formed root folder path and builds its message from that path on
 * each call; the localized message is the same text.
 */
package norvora.cmis.client.chemistry.exception;

/**
 * Really only needed for dumping the folder name.
 */

@SuppressWarnings("serial")
public class CMISBadRootFolderException extends Exception {

  @Override
  public String getLocalizedMessage() {
    return this.getMessage();
  }

  @Override
  public String getMessage() {
    // A null folder appears as the text null.
    return "The root dir specified, '" + folder +
      "' is badly formed.  It should be in unix form, e.g. '/x/y/z'";

  }

  private String folder;

  public CMISBadRootFolderException(String folder) {
    this.folder = folder;
  }

}
