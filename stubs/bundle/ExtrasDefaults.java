// Stand-in for lifecycle's empty CreationExtras: the shared defaults new extras copy.
package bundle;

public final class ExtrasDefaults {
    public static final BaseExtras initialExtras = new BaseExtras();

    private ExtrasDefaults() {}
}
