/*
 * Tests CMISDocumentUpload and holds the helpers that the other document tests import. PROPS names
 * the settings file, newRoot yields a folder path that no earlier run used, and assertFails
 * compares an exception with a catalogue entry. A path is passed as a list: the root folder first,
 * any subfolders next, and the file name last.
 */
package norvora.cmis.client.chemistry.doc.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import norvora.message.CMSINFRASTRUCTURE;
import norvora.util.exception.AppException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Upload against the stand-in repository started by stubs/cmis-server.
 */
public class CMISDocumentUploadTest {

  /**
   * This is a relative path, so it is resolved against the working directory the tests run in.
   */
  static final String PROPS = "stubs/cmis.properties";

  /** A new root folder of more than one level, unique to this run. */
  static String newRoot() {
    // Gives, for example, "/t123/x/y". None of its three levels exist yet, so each upload under it
    // has to create every one of them.
    return "/t" + System.nanoTime() + "/x/y";
  }

  static void assertFails(String entry, AppException e) {
    // AppException exposes only its formatted message. For entries without placeholders that
    // message is the entry text, so a fresh exception with no arguments gives the expected value.
    assertEquals(new AppException(entry).getMessage(), e.getMessage());
  }

  @Test
  public void createsMissingFoldersAndDocument() throws Exception {
    List<String> path = Arrays.asList(newRoot(), "letters", "a.txt");
    byte[] data = "hello".getBytes("UTF-8");
    String id = new CMISDocumentUpload(PROPS).create(path, data, null);

    CMISDocument doc = new CMISDocumentDownload(PROPS).read(path);
    assertEquals(id, doc.id);
    assertArrayEquals(data, doc.data);
  }

  @Test
  public void refusesBadRootAndUndefinedMetadata() throws Exception {
    CMISDocumentUpload upload = new CMISDocumentUpload(PROPS);
    try {
      // The doubled leading slash is expected to be rejected as a badly formed root before
      // anything is created.
      upload.create(Arrays.asList("//t" + System.nanoTime(), "a.txt"),
        new byte[1], null);
      fail();
    } catch (AppException e) {
      assertFails(CMSINFRASTRUCTURE.ERR_BAD_ROOT_FOLDER, e);
    }
    Map<String, Object> props = new HashMap<String, Object>();
    // A property that the document's type does not define must be refused with the extra-metadata
    // entry.
    props.put("undefined:property", "x");
    try {
      upload.create(Arrays.asList(newRoot(), "a.txt"), new byte[1], props);
      fail();
    } catch (AppException e) {
      assertFails(CMSINFRASTRUCTURE.ERR_EXTRA_UNDEFINED_METADATA, e);
    }
  }
}
