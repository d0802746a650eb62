package norvora.util.exception;

/**
 * Used to display information or warning messages to the user.
 */
@SuppressWarnings("serial")
public class InformationalException extends Exception {
}
