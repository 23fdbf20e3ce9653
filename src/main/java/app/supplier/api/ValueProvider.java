/*
 * Supplies one untyped value on request, as held by ComponentsHolder.
 */
package app.supplier.api;

public interface ValueProvider {

  public Object get();
}
