package albetec.mtl.appxoid.fragment;

/**
 * Implementors are told the category slug of an item that was selected.
 */
public interface PackageSelectedListener {
    public void onItemSelected(String slug);
}
