package com.lanbenia.crop;

import com.draveto.module.smartapp.app.QXActivity;

/**
 * Base of the app's crop, result, use and share screens.
 */
public class BaseActivity extends QXActivity {
}
