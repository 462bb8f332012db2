package io.lanrilix.video.browser.ui;

import io.lanrilix.video.browser.base.BaseActivity;

public class ChannelDetailActivity extends BaseActivity {
}
