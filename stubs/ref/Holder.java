// Stand-in for Kotlin's Ref.ObjectRef: one mutable value shared with a scheduled task.
package ref;

public final class Holder {
    public final int kind;
    public Object value;

    public Holder(int kind) {
        this.kind = kind;
    }
}
