package app.emojiinit;

import app.analytics.MetadataRepo;

/**
 * Told how loading the emoji font ended.
 */
public interface LoadCallback {
    void onLoaded(MetadataRepo metadataRepo);

    void onFailed(Throwable throwable);
}
