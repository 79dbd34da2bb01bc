package analytics;

/**
 * Declares no members of its own; all behaviour comes from the superclass.
 */
public abstract class LoggerBase extends n4.a_2 {

}
