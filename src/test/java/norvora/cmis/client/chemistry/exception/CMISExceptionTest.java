/*
 * Tests how CMISExceptionUtil passes failures on, and the texts that two CMIS exception types
 * build for themselves.
 */
package norvora.cmis.client.chemistry.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import norvora.message.CMSINFRASTRUCTURE;
import norvora.util.exception.AppException;

import org.junit.Test;

/**
 * How failures reach the user.
 */
public class CMISExceptionTest {

  @Test
  public void unhandledWrapsAllButAppException() {
    AppException app = new AppException(CMSINFRASTRUCTURE.ERR_BAD_OBJECTID);
    RuntimeException other = new RuntimeException();
    try {
      // An AppException has to come back as the very same instance, not wrapped.
      CMISExceptionUtil.unhandled(app);
      fail();
    } catch (AppException e) {
      assertSame(app, e);
    }
    try {
      // Any other throwable is wrapped as the cause of an AppException that carries the generic
      // entry.
      CMISExceptionUtil.unhandled(other);
      fail();
    } catch (AppException e) {
      assertSame(other, e.getCause());
      assertEquals(CMSINFRASTRUCTURE.ERR_GENERIC_CMIS, e.getMessage());
    }
  }

  @Test
  public void exceptionsCarryTheirOwnMessages() {
    // The expected text keeps its quotes and differs from the ERR_BAD_ROOT_FOLDER catalogue entry,
    // with the folder argument placed inside it.
    assertEquals("The root dir specified, '/x/' is badly formed.  It should"
      + " be in unix form, e.g. '/x/y/z'",
      new CMISBadRootFolderException("/x/").getMessage());
    // The arguments are the name, the folder and the ID, and the ID shows up in parentheses after
    // the name.
    assertEquals("The document specified, 'a.pdf(42)' exists in multiple"
      + " folders within '/cases'",
      new CMISMultiFilingException("a.pdf", "/cases", "42").getMessage());
  }
}
