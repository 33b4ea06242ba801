// Stand-in for the tag type stored on a view by the compatibility layer: a type only.
package tags;

public interface ViewTag {
}
