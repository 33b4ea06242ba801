// Stand-in for the compatibility layer's interface: a type only, with no members of its own.
package api;

public interface CompatApi {
}
