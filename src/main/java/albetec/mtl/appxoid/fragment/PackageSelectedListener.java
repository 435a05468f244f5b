package albetec.mtl.appxoid.fragment;

/**
 * Implementors are told the pname of an item that was selected.
 */
public interface PackageSelectedListener {
    public void onItemSelected(String pname);
}
