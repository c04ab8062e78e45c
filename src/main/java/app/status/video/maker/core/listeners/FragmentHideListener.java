package app.status.video.maker.core.listeners;

/**
 * The music tab's calls to its activity: close the tab, and the chosen clip range in ms.
 */
public interface FragmentHideListener {
    void hideFragmentinterface(String tag);

    void updateseekbarvalue(int minValue, int maxValue);
}
