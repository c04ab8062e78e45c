// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings (shrunk name d.d.b.z.p),
// which no registry serves: the settings the splash builds with p.b_2.
package d.d.b.z;

public class p {

    public final long minimumFetchIntervalInSeconds;
    public final long fetchTimeoutInSeconds;

    p(b_2 builder) {
        minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
        fetchTimeoutInSeconds = builder.fetchTimeoutInSeconds;
    }

    /** FirebaseRemoteConfigSettings.Builder. */
    public static class b_2 {
        private long minimumFetchIntervalInSeconds;
        private long fetchTimeoutInSeconds = 60;

        /** setMinimumFetchIntervalInSeconds */
        public b_2 e(long seconds) {
            minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        /** setFetchTimeoutInSeconds */
        public b_2 d(long seconds) {
            fetchTimeoutInSeconds = seconds;
            return this;
        }

        /** build */
        public p c() {
            return new p(this);
        }
    }
}
