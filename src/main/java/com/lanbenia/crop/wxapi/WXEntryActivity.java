/*
 * Subclasses QXWXEntryActivity unchanged, exposing it from this package's wxapi package.
 */
package com.lanbenia.crop.wxapi;

import com.draveto.module.smartapp.app.QXWXEntryActivity;

public class WXEntryActivity extends QXWXEntryActivity {
}
