/*
 * Checks RecognizeResultBean's life cycle. Input is ignored before start and after finish, and a
 * slice replaces the previous slice. A finished sentence is appended and drops the pending slice,
 * and a new start clears everything.
 */
package com.meldara.support.voice.recognize.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecognizeResultBeanTest {

    @Test
    public void joinsSentencesAndTheLatestSliceOnlyWhileRecognizing() {
        RecognizeResultBean bean = new RecognizeResultBean();
        bean.recognizeString("early");
        bean.recognizeSlice("early");
        assertEquals("", bean.getResultString());
        bean.start();
        bean.recognizeSlice("he");
        bean.recognizeSlice("hel");
        assertEquals("hel", bean.getResultString());
        // The sentence takes the place of the slice hel, so the result becomes the sentence plus
        // whatever slice comes next.
        bean.recognizeString("hello. ");
        bean.recognizeSlice("wor");
        assertEquals("hello. wor", bean.getResultString());
        bean.recognizeString("world.");
        assertEquals("hello. world.", bean.getResultString());
        bean.finish();
        bean.recognizeString("late");
        bean.recognizeSlice("late");
        assertEquals("hello. world.", bean.getResultString());
        bean.start();
        assertEquals("", bean.getResultString());
    }
}
