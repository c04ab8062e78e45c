// Stand-in for the AdMost SDK's AdMostInitListener (not served by any registry).
package admost.sdk.listener;

public interface AdMostInitListener {
    void onInitCompleted();

    void onInitFailed(int errorCode);
}
