/*
 * Provider whose get returns null on every call.
 */
package app.dependency;

import inject.InstanceProvider;

public final class NullProvider implements InstanceProvider {

  @Override
  public final Object get() {
    return null;
  }
}
