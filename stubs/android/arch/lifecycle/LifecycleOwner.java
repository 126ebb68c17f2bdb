/*
 * Stands in for android.arch.lifecycle.LifecycleOwner (android.arch.lifecycle is not served), only as
 * the type the support library's SupportActivity implements: Glide's classes name FragmentActivity,
 * which cannot load without it. Nothing here calls its methods, so it declares none.
 */
package android.arch.lifecycle;

public interface LifecycleOwner {
}
