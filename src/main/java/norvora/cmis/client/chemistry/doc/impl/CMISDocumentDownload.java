package norvora.cmis.client.chemistry.doc.impl;

import norvora.cmis.client.chemistry.doc.ICMISDocumentDownload;
import norvora.cmis.client.chemistry.exception.CMISExceptionUtil;
import norvora.cmis.client.chemistry.util.ISessionHolder;
import norvora.cmis.client.chemistry.util.impl.SessionHolder;
import norvora.message.CMSINFRASTRUCTURE;
import norvora.util.exception.AppException;
import norvora.util.exception.InformationalException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import org.apache.chemistry.opencmis.client.api.Document;
import org.apache.chemistry.opencmis.commons.data.ContentStream;
import org.apache.chemistry.opencmis.commons.exceptions.CmisObjectNotFoundException;

/**
 * The class used to download data for a document that already exists in the
 * CMIS repository using Chemistry (the OpenCMIS client).
 */
public class CMISDocumentDownload
  implements ICMISDocumentDownload {

  private static final char fileSeparator = '/';

  private ISessionHolder sessionHolder;

  /**
   * {@inheritDoc}
   */
  @Override
  public CMISDocument read(String objectID) throws AppException,
      InformationalException {
    // If the catch path below returns normally, the caller gets this empty document with null
    // fields.
    CMISDocument result = new CMISDocument();

    try {
      // downloadByID lets CmisObjectNotFoundException through so it can be mapped to a bad object
      // ID here. Any other failure, including an AppException from reading the stream, goes to the
      // generic catch.
      result = downloadByID(objectID);
    } catch (CmisObjectNotFoundException onf) {
      throw new AppException(CMSINFRASTRUCTURE.ERR_BAD_OBJECTID, onf);
    } catch (Exception e) {
      CMISExceptionUtil.unhandled(e);
    }

    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public CMISDocument read(List<String> filepath) throws AppException,
      InformationalException {
    CMISDocument result = new CMISDocument();

    try {
      // Elements are joined with '/' and no separator is added before the first one. For example,
      // ["", "Docs", "a.pdf"] joins to "/Docs/a.pdf", and an empty list joins to "".
      StringBuffer filepathStr = new StringBuffer();
      for (int i = 0; i < filepath.size(); i++) {
        if (i > 0) {
          filepathStr.append(fileSeparator);
        }
        filepathStr.append(filepath.get(i));
      }
      filepathStr.trimToSize();
      String cmisFilepath = filepathStr.toString();
      result = downloadByPath(cmisFilepath);
    } catch (Exception e) {
      CMISExceptionUtil.unhandled(e);
    }

    return result;
  }

  /**
   * Constructor.
   *
   * @param propertiesFilePath
   * The Chemistry (the OpenCMIS client) configuration properties file.
   *
   * @throws AppException
   *         A general exception that is reported to the user to indicate a
   *         failure.
   *
   * @throws InformationalException
   *         Informational exception that is reported to the user to indicate a
   *         failure.
   */
  public CMISDocumentDownload(String propertiesFilePath)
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
  public CMISDocumentDownload(Properties properties)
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
   * A path that does not resolve becomes ERR_BAD_FILEPATH. That AppException is then caught by the
   * generic catch in read(List).
   */
  private CMISDocument downloadByPath(String cmisFilepath)
    throws AppException, InformationalException {
    try {
      Document document = getCMISDocumentObjectByPath(cmisFilepath);
      return readCMISDocument(document);
    }catch (CmisObjectNotFoundException e) {
      throw new AppException(CMSINFRASTRUCTURE.ERR_BAD_FILEPATH,e);
    }
  }

  private CMISDocument downloadByID(String id)
    throws AppException, InformationalException {
    Document document = getCMISDocumentObjectByID(id);
    return readCMISDocument(document);
  }

  /*
   * Common code used to pull back the data for
   * the CMISDocument by fetching the CMISDocument data into
   * memory as a byte[].
   */
  private CMISDocument readCMISDocument(Document document)
      throws AppException, InformationalException{
    
    // The whole content is read into memory, so the document size is bounded by the heap.
    ContentStream cs = document.getContentStream();
    if (null == cs) {
      // A document with no content stream has nothing to read.
      throw new AppException(CMSINFRASTRUCTURE.ERR_IO_ISSUE_ON_READ);
    }
    InputStream istream = cs.getStream();

    byte[] outputBlob = new byte[0];
    try {
      outputBlob = writeStreamToByteArray(istream);
    } catch (IOException io) {
      throw new AppException(CMSINFRASTRUCTURE.ERR_IO_ISSUE_ON_READ, io);
    }

    CMISDocument cmisDocument = new CMISDocument();
    cmisDocument.data = outputBlob;
    cmisDocument.id = document.getId();
    cmisDocument.name = document.getName();
    
    return cmisDocument;
  }

  /*
   * Helper function to write the stream to a byte array in memory.
   */
  private byte[] writeStreamToByteArray(InputStream istream)
    throws IOException {
    // read(buf) blocks until it has at least one byte or returns -1 at the end, so the loop stops
    // only at end of stream. The input stream is closed even when a read fails.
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

  /*
   * Runs the OpenCMIS API code required to get the CMISDocument object.
   */
  private Document getCMISDocumentObjectByPath(String cmisFilepath) {
    // If the object at this path is not a Document, such as a folder, this cast throws
    // ClassCastException.
    return (Document) sessionHolder.session().getObjectByPath(
      cmisFilepath);
  }


  /*
   * Runs the OpenCMIS API code required to get the CMISDocument object.
   */
  private Document getCMISDocumentObjectByID(String id) {
    return (Document) sessionHolder.session().getObject(id);
  }
}
