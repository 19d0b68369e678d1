package com.jieli.audio.test;

import unnamed.Arithmetic;

/**
 * Example local unit test.
 */
public class ExampleUnitTest {


    /**
     * Compares two equal long literals with Arithmetic.assertEquals.
     */
    public void addition_isCorrect() throws Exception {
        Arithmetic.assertEquals(4L, 4L);
    }

}
