/*
 * Subclasses QXWXPayEntryActivity unchanged, exposing it from this package's wxapi package.
 */
package com.lanbenia.crop.wxapi;

import com.draveto.module.smartapp.app.QXWXPayEntryActivity;

public class WXPayEntryActivity extends QXWXPayEntryActivity {
}
