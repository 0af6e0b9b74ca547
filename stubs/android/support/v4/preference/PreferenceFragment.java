// Stand-in for the support PreferenceFragment, whose library is not served: it hands on to the
// served com.github.machinarius.preferencefragment.PreferenceFragment and adds nothing.
package android.support.v4.preference;

public abstract class PreferenceFragment extends com.github.machinarius.preferencefragment.PreferenceFragment {
}
