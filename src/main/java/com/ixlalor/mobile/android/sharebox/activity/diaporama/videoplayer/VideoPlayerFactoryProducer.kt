/*
 * Picks the local-cache factory when the item's cached stream file is present, and otherwise the
 * remote one.
 */
package com.ixlalor.mobile.android.sharebox.activity.diaporama.videoplayer

import com.ixlalor.mobile.android.sharebox.model.bean.Item
import com.ixlalor.mobile.android.sharebox.service.PathService

/**
 * Returns the correct VideoPlayerFactory according to item
 */
class VideoPlayerFactoryProducer(
    private val pathService: PathService,
    private val localUriVideoPlayerFactory: VideoPlayerFactory,
    private val remoteUriVideoPlayerFactory: VideoPlayerFactory
) {

    /**
     * A null path and a path whose file is absent both fall back to the remote factory.
     */
    fun getFactory(item: Item): VideoPlayerFactory = pathService.getPrivateCacheItemStreamFile(item)?.takeIf { it.exists() }?.let {
        localUriVideoPlayerFactory
    } ?: remoteUriVideoPlayerFactory
}
