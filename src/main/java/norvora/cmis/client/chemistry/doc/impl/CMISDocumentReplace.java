package norvora.cmis.client.chemistry.doc.impl;

import com.sun.xml.messaging.saaj.util.ByteInputStream;

import norvora.cmis.client.chemistry.doc.ICMISDocumentReplace;
import norvora.cmis.client.chemistry.exception.CMISExceptionUtil;
import norvora.cmis.client.chemistry.util.ISessionHolder;
import norvora.cmis.client.chemistry.util.impl.SessionHolder;
import norvora.message.CMSINFRASTRUCTURE;
import norvora.util.exception.AppException;
import norvora.util.exception.InformationalException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.chemistry.opencmis.client.api.Document;
import org.apache.chemistry.opencmis.client.api.Folder;
import org.apache.chemistry.opencmis.client.api.ObjectId;
import org.apache.chemistry.opencmis.commons.PropertyIds;
import org.apache.chemistry.opencmis.commons.data.ContentStream;
import org.apache.chemistry.opencmis.commons.exceptions.CmisConstraintException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisInvalidArgumentException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisObjectNotFoundException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisRuntimeException;
import org.apache.chemistry.opencmis.commons.impl.MimeTypes;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.ContentStreamImpl;

/**
 * The class used to replace the data for a file that already exists in the CMIS
 * repository using Chemistry (the OpenCMIS client).
 */
public class CMISDocumentReplace
  implements ICMISDocumentReplace {

  private static final char fileSeparator = '/';

  private ISessionHolder sessionHolder;

  /**
   * Constructor.
   *
   * @param propertiesFilePath
   * The Chemistry (the OpenCMIS client) configuration properties file.
   *
   * @throws AppException
   * A general exception that is reported to the user to indicate a failure.
   *
   * @throws InformationalException
   * Informational exception that is reported to the user to indicate a
   * failure.
   */
  public CMISDocumentReplace(String propertiesFilePath)
    throws AppException, InformationalException {
    try {
      sessionHolder = new SessionHolder(propertiesFilePath);
    } catch (Exception e) {
      CMISExceptionUtil.unhandled(e);
    }
  }

  /**
   * Constructor.
   *
   * @param properties
   * The Java properties object representation of the configuration
   * properties file.
   *
   * @throws AppException
   * A general exception that is reported to the user to indicate a failure.
   *
   * @throws InformationalException
   * Informational exception that is reported to the user to indicate a
   * failure.
   */
  public CMISDocumentReplace(Properties properties)
    throws AppException, InformationalException {

    if (null == sessionHolder) {
      try {
        sessionHolder = new SessionHolder(properties);
      } catch (Exception e) {
        CMISExceptionUtil.unhandled(e);
      }
    }
  }

  /**
   * {@inheritDoc}
   *
   * The object ID is used to retrieve the CMIS Document object. However, this
   * document may have been filed in multiple locations, so the caller
   * provides the folder that identifies which path must be edited.
   *
   */
  @Override
  public String replace(String objectID, String withinFolder, String newFilename,
    byte[] data, Map<String, Object> fileProperties)
    throws AppException, InformationalException
  {

    // pwc and checkedOut track an open private working copy. The finally block cancels it while
    // checkedOut is true, so every path that checks in must clear the flag.
    Document pwc = null;
    boolean checkedOut = false;
    // This is returned unchanged when nothing was modified.
    String newObjectID = objectID;

    try {

      // A null or empty property map counts as no metadata change.
      boolean metadataChanged = (null != fileProperties)
          && fileProperties.size() != 0;
      /*
       * If we pass NULL for all the options, then we get an AppException.
       */
      validateUsage(newFilename, data, fileProperties, metadataChanged);

      Document doc = getCMISDocumentObjectByID(objectID);
      String cmisFilename = doc.getName();

      // A null, empty or identical name is not a rename. normalizedFilename then stays null, and
      // the MIME type is taken from the current name.
      boolean fileNameChanged =
        (null != newFilename) && !newFilename.equals("")
          && !newFilename.equals(cmisFilename);

      String normalizedFilename = null;
      if (fileNameChanged) {
        normalizedFilename = newFilename;
      }

      // Perform the check out in case of metadata or name changes.
      if (metadataChanged || fileNameChanged) {
        // The check-out must come before updateNameAndMetadata, which writes the properties to
        // pwc. pwc is null when neither the name nor the metadata changed.
        pwc = checkoutDocument(doc);
        checkedOut = true;
      }

      // This also compares data byte by byte with the repository content. Null data always counts
      // as unchanged.
      boolean fileContentChanged = updateNameAndMetadata(
        fileNameChanged, normalizedFilename, cmisFilename, data, doc,
        pwc, metadataChanged, fileProperties);

      // If the file content changed without a metadata or name change,
      // then this is the first place we know we need to check out the file too.
      if (fileContentChanged && !metadataChanged && !fileNameChanged) {
        // For a content-only change, the check-out waits until after the comparison, so identical
        // data never checks the document out.
        pwc = checkoutDocument(doc);
        checkedOut = true;
      }

      // No content changes, so nothing left to do here but return.
      // Return the original object id if we did not create a PWC.
      if (!fileContentChanged) {
        if (fileNameChanged || metadataChanged) {
          // Name or metadata only: this checks in with no content stream and returns the ID of the
          // new version.
          newObjectID = checkInDocument(pwc, null).getId();
          checkedOut = false;
          return newObjectID;
        } else if (checkedOut) {
          pwc.cancelCheckOut();
          checkedOut = false;
        }
        return newObjectID;
      }

      // Find the parent folders that lie under the given folder.
      List<Folder> parents = doc.getParents();
      List<Folder> parentsUnderRoot = new ArrayList<Folder>();
      // A withinFolder of "/Cases" matches "/Cases" and "/Cases/2", but not "/CasesOld".
      String prefix = withinFolder.endsWith(String.valueOf(fileSeparator))
        ? withinFolder : withinFolder + fileSeparator;
      for (Folder folder : parents) {
        if ((folder.getPath() + fileSeparator).startsWith(prefix)) {
          parentsUnderRoot.add(folder);
        }
      }

      // Exactly one matching parent is required. These AppExceptions reach the generic catch
      // below, and the finally block cancels the open check-out.
      if (parentsUnderRoot.size() == 0) {
        AppException appException =
          new AppException(CMSINFRASTRUCTURE.ERR_REPLACE_FILE_NOT_FOUND);
        appException.arg(cmisFilename);
        appException.arg(withinFolder);
        throw appException;
      } else if (parentsUnderRoot.size() > 1) {
        AppException appException =
          new AppException(CMSINFRASTRUCTURE.ERR_MULTI_FILING);
        appException.arg(cmisFilename);
        appException.arg(withinFolder);
        throw appException;
      }

      // Replace the file content.
      StringBuffer filepath = new StringBuffer(parentsUnderRoot.get(0).getPath()); 
      filepath.append(fileSeparator);
      filepath.append(cmisFilename);
      // data is non-null here, because fileContentChanged is only set when data is non-null.
      InputStream istream = new ByteInputStream(data, data.length);
      ContentStream cs = readContentStream(istream, filepath.toString(),
        cmisFilename, normalizedFilename);

      newObjectID = checkInFileContentChanges(doc, pwc, istream, cs);
      checkedOut = false;
    } catch (IllegalArgumentException e) {
      throw new AppException(
        CMSINFRASTRUCTURE.ERR_EXTRA_UNDEFINED_METADATA, e);
    } catch (CmisInvalidArgumentException e) {
      throw new AppException(
        CMSINFRASTRUCTURE.ERR_EXTRA_UNDEFINED_METADATA, e);
    } catch (CmisConstraintException cce) {
      throw new AppException(
        CMSINFRASTRUCTURE.ERR_MISSING_REQUIRED_METADATA, cce);
    } catch (CmisObjectNotFoundException onf) {
      throw new AppException(
        CMSINFRASTRUCTURE.ERR_BAD_OBJECTID, onf);
    } catch (CmisRuntimeException e) {
      throw new AppException(
        CMSINFRASTRUCTURE.ERR_BAD_FILEPATH, e);
    } catch (Exception e) {
      CMISExceptionUtil.unhandled(e);
    } finally {
      // This cancels any check-out an exception left open, so the document does not stay checked
      // out.
      if (checkedOut && (null != pwc)) {
        pwc.cancelCheckOut();
      }
    }

    return newObjectID;
  }

  /*
   * Checks to see if byte stream changed.
   */
  private boolean byteArrayEquals(byte[] a, byte[] b) {
    // Both arrays must be non-null. The length check short-circuits the byte loop.
    if (a.length != b.length) {
      return false;
    }

    for (int i = 0; i < a.length; i++) {
      if (a[i] != b[i]) {
        return false;
      }
    }

    return true;
  }

  /*
   * Helper function to write the stream to a byte array in memory.
   */
  private byte[] writeStreamToByteArray(InputStream istream)
    throws IOException {
    // Same loop rule as in download: it reads until end of stream, then closes both streams. The
    // input stream is closed even when a read fails.
    ByteArrayOutputStream ostream = new ByteArrayOutputStream(
      8192);
    byte[] buf = new byte[8192];
    int len;

    try {
      do {
        len = istream.read(buf);
        if (len > 0) {
          ostream.write(buf, 0, len);
        }
      } while (len > 0);
    } finally {
      istream.close();
    }

    ostream.flush();
    byte[] bytes = ostream.toByteArray();
    ostream.close();

    return bytes;
  }

  /**
   * {@inheritDoc}
   *
   * The vector of path elements is joined into a path and the document is
   * looked up in the CMIS tree by that path.
   *
   */
  @Override
  public String replace(List<String> filepath, String newFilename,
    byte[] data, Map<String, Object> fileProperties)
    throws AppException, InformationalException {

    Document pwc = null;
    boolean checkedOut = false;
    // Unlike the ID overload, this starts as null, so a path that never sets it is caught after
    // the try.
    String newObjectID = null;

    try {
      boolean metadataChanged =
        (null != fileProperties) && fileProperties.size() != 0;
      /*
       * If we pass NULL for all the options, then we get an AppException.
       */
      validateUsage(newFilename, data, fileProperties, metadataChanged);
      StringBuffer filepathStr = new StringBuffer();
      // The last element is taken as the current file name. An empty list makes get(size - 1)
      // throw, which reaches unhandled.
      int size = filepath.size();
      for (int i = 0; i < size; i++) {
        if (i > 0) {
          filepathStr.append(fileSeparator);
        }
        filepathStr.append(filepath.get(i));
      }
      filepathStr.trimToSize();
      String cmisFilepath = filepathStr.toString();
      String cmisFilename = filepath.get(size - 1);

      Document doc = getCMISDocumentObjectByPath(cmisFilepath);

      boolean fileNameChanged =
        (null != newFilename) && !newFilename.equals("")
          && !newFilename.equals(cmisFilename);

      String normalizedFilename = null;
      if (fileNameChanged) {
        normalizedFilename = newFilename;
      }

      // Perform the check out in case of metadata or name changes.
      if (metadataChanged || fileNameChanged) {
        pwc = checkoutDocument(doc);
        checkedOut = true;
      }

      boolean fileContentChanged = updateNameAndMetadata(
        fileNameChanged, normalizedFilename, cmisFilename, data, doc,
        pwc, metadataChanged, fileProperties);

      // If the file content changed without a metadata or name change,
      // then this is the first place we know we need to check out the file too.
      if (fileContentChanged && !metadataChanged && !fileNameChanged) {
        pwc = checkoutDocument(doc);
        checkedOut = true;
      }

      // Every check-in creates a new version, so the object id returned
      // may differ from the one of the original document.
      if (!fileContentChanged) {
        if (fileNameChanged || metadataChanged) {
          newObjectID = checkInDocument(pwc, null).getId();
          checkedOut = false;
          return newObjectID;
        } else if (checkedOut) {
          pwc.cancelCheckOut();
          checkedOut = false;
        }
        // Nothing changed, so this returns the document's current ID.
        newObjectID = doc.getId();
      } else {
        InputStream istream = new ByteInputStream(data, data.length);
        ContentStream cs = readContentStream(istream, cmisFilepath,
        cmisFilename, normalizedFilename);

        newObjectID = checkInFileContentChanges(doc, pwc, istream, cs);
        checkedOut = false;
      }
    } catch (Exception e) {
      CMISExceptionUtil.unhandled(e);
    } finally {
      if (checkedOut && (null != pwc)) {
        pwc.cancelCheckOut();
      }
    }

    if (null == newObjectID) {
      // We should have filled in a value by now unless an exception is thrown.
      CMISExceptionUtil.unhandled(null);
    }
    return newObjectID;
  }

  /*
   * Updates the meta data or file name and reports whether the file content
   * differs from the content in the repository.
   */
  private boolean updateNameAndMetadata(boolean fileNameChanged,
    String normalizedFilename, String cmisFilename, byte[] data,
    Document doc, Document pwc, boolean metadataChanged,
    Map<String, Object> fileProperties)
  {
    // Precondition: pwc is non-null whenever metadataChanged or fileNameChanged is true. If the
    // repository content cannot be read, the content is treated as changed.
    boolean fileContentChanged = false;
    if (null != data) {
      try {
        // A document with no content stream has nothing to compare, so its content counts as
        // changed.
        ContentStream latestOnCMIS = doc.getContentStream();
        if (null == latestOnCMIS || !byteArrayEquals(
          writeStreamToByteArray(latestOnCMIS.getStream()), data)) {
          // File content differs from the content in the CMIS repository.
          fileContentChanged = true;
        }
      } catch (IOException io) {
        // If there is an exception, then we must guess. Pick the safer path
        // and assume modification.
        fileContentChanged = true;
      }
    }

    // Change name and/or metadata.
    if (metadataChanged && fileNameChanged) {
      // Include the new name with the metadata update.
      fileProperties.put(PropertyIds.NAME, normalizedFilename);
    }

    // When both the name and the metadata change, the caller's fileProperties map has just been
    // given the NAME entry, so the caller sees that addition.
    if (metadataChanged) {
      pwc.updateProperties(fileProperties);
    }

    if (!metadataChanged && fileNameChanged) {
      // A rename alone sends a map holding only the name.
      Map<String, String> newNameProps = new HashMap<String, String>();
      newNameProps.put(PropertyIds.NAME, normalizedFilename);
      pwc.updateProperties(newNameProps);
    }
    return fileContentChanged;
  }

  /**
   * This fails only when there is no name, no data and no non-empty property map. A zero-length
   * data array still counts as data.
   */
  private void validateUsage(String newFilename, byte[] data, Map<String, Object> fileProperties, boolean metadataChanged) throws AppException, InformationalException {
    // Validate that at least one option will be used or this is a mistake.
    if (((null==newFilename) || newFilename.equals("")) && (null==data) && !metadataChanged ) {
      throw new AppException(
          CMSINFRASTRUCTURE.ERR_REPLACE_FILE_NO_ARGUMENTS_TO_REPLACE);

    }

  }
  /*
   * Checks in the new content when the file contents changed.
   */
  private String checkInFileContentChanges(Document doc, Document pwc, InputStream istream, ContentStream cs)
  throws AppException, InformationalException {
    ObjectId newObjectId;
    try {
      // On failure, the check-out is cancelled through doc, not pwc, on a best-effort basis. The
      // stream is closed only after a successful check-in.
      newObjectId = checkInDocument(pwc, cs);
    } catch (RuntimeException ex) {
      try {
        // Problem caused with check in, so put things back in order on CMIS.
        cancelCheckoutDocument(doc);
      } catch (RuntimeException exinner) {
        // The cancel of the check-out is best effort only.
      }
      throw new AppException(
        CMSINFRASTRUCTURE.ERR_CANNOT_CHECK_IN, ex);
    }

    try {
      istream.close();
    } catch (IOException io) {
      throw new AppException(
        CMSINFRASTRUCTURE.ERR_CANNOT_CHECK_IN, io);
    }

    return newObjectId.getId();
  }

  /*
   * Runs the OpenCMIS API code required to get the CMISDocument object.
   */
  private Document getCMISDocumentObjectByPath(String cmisFilepath) {
    return (Document) sessionHolder.session().getObjectByPath(
      cmisFilepath);
  }

  /*
   * Runs the OpenCMIS API code required to get the CMISDocument object by ID.
   */
  private Document getCMISDocumentObjectByID(String objectID) {
    return (Document) sessionHolder.session().getObject(objectID);
  }

  /*
   * Runs the OpenCMIS API code required to checkout a CMISDocument object.
   */
  private Document checkoutDocument(Document document) {
    // checkOut returns only the working copy's ID, so the copy is fetched as a Document to allow
    // property updates and check-in.
    ObjectId pwcObjectId = document.checkOut();
    return (Document) sessionHolder.session().getObject(pwcObjectId);
  }

  /*
   * Runs the OpenCMIS API code required to undo a checkout on a CMISDocument object.
   */
  private void cancelCheckoutDocument(Document document) {
    document.cancelCheckOut();
  }

  /*
   * This calls the OpenCMIS API to checkin (as a major version with an empty
   * comment) the contents in the specified PWC and returns a handle to the new
   * version that was created.
   */
  private ObjectId checkInDocument(
    Document pwc, ContentStream contentStream)
  {
    // Every check-in is a major version with an empty comment.
    return checkInDocument(
      pwc, contentStream, "");
  }
  /*
   * This calls the OpenCMIS API to checkin the contents in the specified PWC
   * and returns a handle to the new version that was created.
   */
  private ObjectId checkInDocument(
    Document pwc, ContentStream contentStream,
    String comment)
  {
    // No properties are sent at check-in, because name and metadata were already written to pwc
    // through updateProperties.
    Map<String, String> propsMap = Collections.emptyMap();

    return pwc.checkIn(true, propsMap, contentStream, comment);
  }

  /*
   * This calls the OpenCMIS API to construct a ContentStream object based
   * on its file type.
   */
  private ContentStream readContentStream(
    InputStream istream,
    String cmisFilepath,
    String cmisFilename,
    String newFilename)
  {
    // Both branches below overwrite this default.
    String mimetype = "text/plain"; // default mimetype

    if (null != newFilename && !newFilename.equals("")) {
      // Use the type of the new file name.
      mimetype=getMimeType(newFilename);
    } else {
      // Use the type of the existing file name.
      mimetype=getMimeType(cmisFilename);
    }

    // A null length means the stream length is not declared up front.
    return new ContentStreamImpl(cmisFilepath, null, mimetype, istream);
  }

  /*
   * Gets the MimeType of the file based on its name. If the name has no
   * file extension, then the MIME type for an empty extension is returned.
   */
  private String getMimeType(String filename) {

    // Examples: "a.pdf" gives "pdf", "notes" and "a." give "", and "x.tar.gz" gives "gz".
    int indexOfPeriod = filename.lastIndexOf(".");
    String extension = "";

    if (indexOfPeriod == -1) {
      // The file was created with no extension.
      extension = "";
    } else if (indexOfPeriod + 1 < filename.length()) {
      extension = filename.substring(indexOfPeriod + 1);
    }
    return MimeTypes.getMIMEType(extension);
  }
}
