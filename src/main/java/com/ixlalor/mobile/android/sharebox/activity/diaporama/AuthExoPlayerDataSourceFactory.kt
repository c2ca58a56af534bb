/*
 * Supplies ExoPlayer with HTTP data sources that attach a fixed set of request headers to every
 * request they make.
 */
package com.ixlalor.mobile.android.sharebox.activity.diaporama

import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource

class AuthExoPlayerDataSourceFactory(private val headers: Map<String, String>) : DataSource.Factory {
    override fun createDataSource(): DataSource {
        val dataSourceFactory = DefaultHttpDataSource.Factory()
        val source = dataSourceFactory.createDataSource()
        // Each new source gets every header pair copied into it.
        headers.forEach {
            source.setRequestProperty(it.key, it.value)
        }
        return source
    }
}
