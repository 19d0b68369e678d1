/*
 * Prints the path and host of a fixed URL parsed with URI.create, and builds the string "11-"
 * without using the result.
 */
package com.jieli.audio.test;

import java.net.URI;

public class URITest {

    public void test1() {
        System.out.println(URI.create("http://fdfs.xmcdn.com:90/group34/M00/E0/64/wKgJYVqOIoWBaf8ZADxUXTDmcLw657.mp3").getPath());
        System.out.println(URI.create("http://fdfs.xmcdn.com:90/group34/M00/E0/64/wKgJYVqOIoWBaf8ZADxUXTDmcLw657.mp3").getHost());
    }

    public void test2(){
        new StringBuilder().append(11L).append("-").toString();
    }
}
