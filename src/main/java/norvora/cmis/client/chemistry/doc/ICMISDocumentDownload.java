package norvora.cmis.client.chemistry.doc;

import norvora.cmis.client.chemistry.doc.impl.CMISDocument;
import norvora.util.exception.AppException;
import norvora.util.exception.InformationalException;

import java.util.List;

/**
 * Defines an operation for getting a document from a CMIS repository that has
 * already exists in the repository.
 */
public interface ICMISDocumentDownload {

  /**
   * Downloads the data for a document that already exists in the CMIS
   * repository.
   *
   * @param filepath
   * The parameter contains the vector that defines the filepath to download.
   * The filepath starts at the root of the repository and includes the filename
   * at the end of the vector.
   *
   * @return The data for the download.
   *
   * @throws AppException
   * A general exception that is reported to the user to indicate a failure.
   *
   * @throws InformationalException
   * Used to display information or warning messages to the user.
   */
  public CMISDocument read(List<String> filepath)
    throws AppException, InformationalException;

  /**
   * Downloads the data for a document that already exists in the CMIS
   * repository.
   *
   * @param id
   * The parameter contains the unique ID for the file that is to be
   * downloaded.
   *
   * @return The data for the download.
   *
   * @throws AppException
   * A general exception that is reported to the user to indicate a failure.
   *
   * @throws InformationalException
   * Used to display information or warning messages to the user.
   */
  public CMISDocument read(String id)
    throws AppException, InformationalException;
}
