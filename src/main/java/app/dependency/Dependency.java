/*
 * Value object for one requested dependency: the class plus two integer codes, kind and injection.
 * Equality, hashing and the text form all combine these three fields.
 */
package app.dependency;

public final class Dependency  {
    public final Class<?> type;
    /**
     * Code read by toString: 1 means required, 0 means optional, and any other value means set.
     */
    public final int kind;
    /**
     * Code read by toString: 0 means direct, 1 provider and 2 deferred; any other value makes
     * toString throw AssertionError.
     */
    public final int injection;

    public Dependency(int kind, int injection, Class type) {
        this.type = type;
        this.kind = kind;
        this.injection = injection;
    }

    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof Dependency)) {
            return false;
        }
        Dependency that = (Dependency) object;
        final Class<?> anInterface = that.type;
        return this.type == anInterface && this.kind == that.kind && this.injection == that.injection;
    }

    @Override
    public final int hashCode() {
        // Each field is mixed in turn by multiplying by 1000003 and then XOR-ing, so the order of
        // the fields changes the result.
        int h = 1;
        h *= 1000003;
        h = (h ^ this.type.hashCode());
        h *= 1000003;
        h = (h ^ this.kind);
        h *= 1000003;
        return (h ^ this.injection);
    }

    @Override
    public final String toString() {
        String typeName = this.kind == 1 ? "required" : this.kind == 0 ? "optional" : "set";
        String injectionType;
        switch (this.injection) {
            case 0:
                injectionType = "direct";
                break;
            case 1:
                injectionType = "provider";
                break;
            case 2:
                injectionType = "deferred";
                break;
            default:
                throw new AssertionError("Unsupported injection: " + this.injection);
        }
        return "Dependency{anInterface=" + this.type + ", type=" + typeName + ", injection=" + injectionType + "}";
    }
}
