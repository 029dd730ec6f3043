/*
 * Background thread that calls loadChannels on the activity's channelRepository; initItemsAndStart
 * joins it before running onItemsLoaded.
 */
package com.talmetro.tvua;

class ChannelLoaderThread extends Thread {
    final FullscreenActivity loaderActivity;

    ChannelLoaderThread(FullscreenActivity activity) {
        super();
        this.loaderActivity = activity;
    }

    @Override
    public void run() {
        this.loaderActivity.channelRepository.loadChannels();
    }
}
