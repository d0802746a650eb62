package norvora.util.exception;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A general exception that is reported to the user to indicate a failure. It
 * carries a message catalogue entry and the arguments that fill it in.
 */
@SuppressWarnings("serial")
public class AppException extends Exception {

  private final String entry;

  private final List<Object> args = new ArrayList<Object>();

  /**
   * Constructor.
   *
   * @param entry
   * The message catalogue entry, a java.text.MessageFormat pattern.
   */
  public AppException(String entry) {
    this.entry = entry;
  }

  /**
   * Constructor.
   *
   * @param entry
   * The message catalogue entry, a java.text.MessageFormat pattern.
   *
   * @param cause
   * The failure that led to this exception.
   */
  public AppException(String entry, Throwable cause) {
    super(cause);
    this.entry = entry;
  }

  /**
   * Adds the next argument of the message.
   *
   * @param value
   * The value that fills in the next placeholder of the entry.
   */
  public void arg(Object value) {
    args.add(value);
  }

  /**
   * @return the entry's text with the arguments filled in, in order.
   */
  @Override
  public String getMessage() {
    return MessageFormat.format(entry, args.toArray());
  }
}
