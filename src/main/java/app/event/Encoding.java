/*
 * Immutable wrapper for a non-null encoding name. Equality compares names, and the hash XORs the
 * name's hash with a constant, so equal names always hash alike.
 */
package app.event;

public final class Encoding {
  public final String name;

  public Encoding(String name) {
    if (name == null) {
      throw new NullPointerException("name is null");
    }
    this.name = name;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Encoding)) {
      return false;
    }
    String otherName = ((Encoding) o).name;
    return this.name.equals(otherName);
  }

  @Override
  public int hashCode() {
    return name.hashCode() ^ 0xf4243;
  }

  @Override
  public String toString() {
    return "Encoding{name=\"" + name + "\"}";
  }
}
