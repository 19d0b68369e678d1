package com.jieli.audio.test;

import org.junit.Assert;

/**
 * Example local unit test.
 */
public class ExampleUnitTest {


    /**
     * Compares two equal long literals with Assert.assertEquals.
     */
    public void addition_isCorrect() throws Exception {
        Assert.assertEquals(4L, 4L);
    }

}
