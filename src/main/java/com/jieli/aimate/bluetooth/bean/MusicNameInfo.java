/*
 * Pairs a track name with an integer cluster value. The no-argument constructor leaves name null
 * and cluster 0.
 */
package com.jieli.aimate.bluetooth.bean;

public class MusicNameInfo {
    public String name;
    public int cluster;

    public MusicNameInfo() {
    }

    /**
     * Takes cluster first and name second, the reverse of the field order.
     */
    public MusicNameInfo(int cluster, String name) {
        this.cluster = cluster;
        this.name = name;
    }

    public int getCluster() {
        return cluster;
    }

    public String getName() {
        return name;
    }

    public void setCluster(int cluster) {
        this.cluster = cluster;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "MusicNameInfo{" +
                "cluster=" + cluster +
                ", name='" + name + '\'' +
                '}';
    }
}
