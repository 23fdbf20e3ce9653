package options;

/**
 * ServiceFactory's parameter type. Callers hand in the ServiceFactory and these options; nothing
 * in this app reads them.
 */
public class ServiceOptions {
}
