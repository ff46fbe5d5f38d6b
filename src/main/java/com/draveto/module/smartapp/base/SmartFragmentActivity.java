package com.draveto.module.smartapp.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.draveto.module.smartapp.app.QXActivity;

/**
 * Hosts one page of the module: the fragment named by extra_fragment_class_name, with the
 * launching extras as its arguments. The pages set the screen's result themselves.
 */
public class SmartFragmentActivity extends QXActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the page, so adding it again would stack a
        // duplicate.
        if (savedInstanceState != null) return;
        String className = getIntent().getStringExtra("extra_fragment_class_name");
        // The extra must name a Fragment class that the default factory can create through a
        // public no-argument constructor.
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), className);
        fragment.setArguments(getIntent().getExtras());
        // The fragment fills the content view directly; this screen has no layout of its own.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
