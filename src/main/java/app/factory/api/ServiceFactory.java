/*
 * Contract for producing a ServiceFactory from a class and its options.
 */
package app.factory.api;

import options.ServiceOptions;

public interface ServiceFactory {

  public ServiceFactory createService(Class clazz, ServiceOptions options);
}
