/*
 * Callback for list events: a reset, or a package name being selected.
 */
package albetec.mtl.appxoid.fragment;

public interface AppListCallback {

    public void onReset();
    public void onPackageSelected(String pname);
}
