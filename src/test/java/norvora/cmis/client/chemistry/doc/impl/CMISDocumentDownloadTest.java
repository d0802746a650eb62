/*
 * Tests that a document uploaded by CMISDocumentUpload can be read back by CMISDocumentDownload,
 * either by its path list or by its object ID. It also tests that each lookup failure surfaces as
 * the matching catalogue entry. The settings file PROPS, the unique folder generator newRoot and
 * the message check assertFails are shared with CMISDocumentUploadTest, so every test writes under
 * a fresh folder.
 */
package norvora.cmis.client.chemistry.doc.impl;

import static norvora.cmis.client.chemistry.doc.impl.CMISDocumentUploadTest.PROPS;
import static norvora.cmis.client.chemistry.doc.impl.CMISDocumentUploadTest.assertFails;
import static norvora.cmis.client.chemistry.doc.impl.CMISDocumentUploadTest.newRoot;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import norvora.message.CMSINFRASTRUCTURE;
import norvora.util.exception.AppException;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Download against the stand-in repository started by stubs/cmis-server.
 */
public class CMISDocumentDownloadTest {

  @Test
  public void readsByPath() throws Exception {
    List<String> path = Arrays.asList(newRoot(), "b.pdf");
    String id = new CMISDocumentUpload(PROPS).create(path, new byte[] {1, 2},
      null);

    CMISDocument doc = new CMISDocumentDownload(PROPS).read(path);
    // The ID returned by create has to equal the ID of the document found by path, which shows
    // that both calls reach the same object.
    assertEquals(id, doc.id);
    assertEquals("b.pdf", doc.name);
    assertArrayEquals(new byte[] {1, 2}, doc.data);
  }

  @Test
  public void readsByID() throws Exception {
    String id = new CMISDocumentUpload(PROPS).create(
      Arrays.asList(newRoot(), "c.txt"), new byte[] {3}, null);

    CMISDocument doc = new CMISDocumentDownload(PROPS).read(id);
    assertEquals("c.txt", doc.name);
    assertArrayEquals(new byte[] {3}, doc.data);
  }

  @Test
  public void refusesUnknownPathAndID() throws Exception {
    CMISDocumentDownload download = new CMISDocumentDownload(PROPS);
    try {
      // The folder comes from newRoot and is new, so neither it nor the file can exist; the test
      // expects the path error rather than the generic one.
      download.read(Arrays.asList(newRoot(), "none.txt"));
      fail();
    } catch (AppException e) {
      assertFails(CMSINFRASTRUCTURE.ERR_BAD_FILEPATH, e);
    }
    try {
      download.read("no-such-id");
      fail();
    } catch (AppException e) {
      assertFails(CMSINFRASTRUCTURE.ERR_BAD_OBJECTID, e);
    }
  }

  @Test
  public void refusesUnreadableSettings() throws Exception {
    try {
      // The test expects a settings file that cannot be read to fail in the constructor with the
      // generic entry, not with an IOException.
      new CMISDocumentDownload("stubs/none.properties");
      fail();
    } catch (AppException e) {
      assertFails(CMSINFRASTRUCTURE.ERR_GENERIC_CMIS, e);
    }
  }
}
