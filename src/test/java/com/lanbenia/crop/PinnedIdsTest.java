package com.lanbenia.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PinnedIdsTest {

    /** The share screen's layout, inflated from the compiled resources, holds btn_share under the value R$id.java gives it. */
    @Test
    public void layoutViewIsFoundByPinnedId() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.content_submit_show, null);
        // The literal pins the id's value, so a resource change that renumbers btn_share fails
        // here instead of passing unnoticed.
        assertEquals(0x7f08009a, R.id.btn_share);
        assertNotNull(root.findViewById(0x7f08009a));
    }
}
