/*
 * Holds the user-facing message texts raised through AppException by the CMIS document code, one
 * constant per kind of failure. Each constant is passed as the entry of an AppException, whose
 * getMessage formats it with java.text.MessageFormat. Entries without placeholders come back
 * unchanged. Because MessageFormat treats a single quote as a quoting character, any apostrophe
 * added to an entry has to be written twice.
 */
package norvora.message;

/**
 * The message catalogue of the CMS infrastructure. Each entry is a
 * java.text.MessageFormat pattern, filled in with the AppException's arguments.
 */
public final class CMSINFRASTRUCTURE {

  public static final String ERR_GENERIC_CMIS =
    "The content management system reported an unexpected failure.";

  public static final String ERR_BAD_OBJECTID =
    "No document exists in the content management system with the given ID.";

  public static final String ERR_BAD_FILEPATH =
    "No document exists in the content management system at the given path.";

  public static final String ERR_IO_ISSUE_ON_READ =
    "The document could not be read from the content management system.";

  public static final String ERR_BAD_ROOT_FOLDER =
    "The root folder is badly formed. It must be in unix form, e.g. /x/y/z.";

  public static final String ERR_EXTRA_UNDEFINED_METADATA =
    "The document metadata holds properties that its type does not define.";

  public static final String ERR_MISSING_REQUIRED_METADATA =
    "The document metadata lacks a property that its type requires.";

  /**
   * Argument 0 is the document name and argument 1 the folder path; for example, j.txt and
   * /elsewhere give "The document j.txt is not filed within the folder /elsewhere.".
   */
  public static final String ERR_REPLACE_FILE_NOT_FOUND =
    "The document {0} is not filed within the folder {1}.";

  /**
   * Takes the same two arguments as ERR_REPLACE_FILE_NOT_FOUND: the document name, then the folder
   * that encloses its several filings.
   */
  public static final String ERR_MULTI_FILING =
    "The document {0} is filed in more than one folder within {1}.";

  public static final String ERR_REPLACE_FILE_NO_ARGUMENTS_TO_REPLACE =
    "A replace needs a new file name, new content or new metadata.";

  public static final String ERR_CANNOT_CHECK_IN =
    "The new version of the document could not be checked in.";

  private CMSINFRASTRUCTURE() {
  }
}
