// Stand-in for the update check library, written from the app's calls: the check always finds
// no update and does nothing else.
package com.pgyersdk.update;

public class PgyUpdateManager {

    public static class Builder {
        /**
         * Never read in this stub; the library applies them to its update prompt.
         */
        private boolean forced, userCanRetry, deleteHistoryApk;

        public Builder setForced(boolean forced) {
            this.forced = forced;
            return this;
        }

        public Builder setUserCanRetry(boolean userCanRetry) {
            this.userCanRetry = userCanRetry;
            return this;
        }

        public Builder setDeleteHistroyApk(boolean delete) {
            this.deleteHistoryApk = delete;
            return this;
        }

        /** Checks for an update: there is none. */
        public void register() {
        }
    }
}
