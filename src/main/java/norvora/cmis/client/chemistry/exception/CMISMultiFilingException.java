package norvora.cmis.client.chemistry.exception;

/**
 * For CMIS Use. Thrown if the object is already filed in more than one location
 * within the root directory.
 */

@SuppressWarnings("serial")
public class CMISMultiFilingException extends Exception {

  /**
   * Returns the same untranslated text as getMessage.
   */
  @Override
  public String getLocalizedMessage() {
    return this.getMessage();
  }

  @Override
  public String getMessage() {
    // E.g. filename "a.pdf", objectID "42", root "/cases" gives "The document specified,
    // 'a.pdf(42)' exists in multiple folders within '/cases'".
    return "The document specified, '" + this.getFilename() + "(" +
      this.getObjectID() + ")" +
      "' exists in multiple folders within '" + this.getRoot() + "'";

  }

  private String filename;

  private String root;

  private String objectID;

  /**
   * Values are stored as given. Nulls appear as "null" in the message.
   */
  public CMISMultiFilingException(String filename, String root, String objectID) {
    this.filename = filename;
    this.root = root;
    this.objectID = objectID;
  }

  /**
   * @return the value of filename
   */
  public String getFilename() {
    return filename;
  }

  /**
   * @return the value of root
   */
  public String getRoot() {
    return root;
  }

  /**
   * @return the value of objectID
   */
  public String getObjectID() {
    return objectID;
  }

}
