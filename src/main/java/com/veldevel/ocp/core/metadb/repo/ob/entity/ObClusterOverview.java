package com.veldevel.ocp.core.metadb.repo.ob.entity;

/**
 * The identifying columns of a cluster (a projection of the cluster table).
 */
public interface ObClusterOverview {
    Long getId();

    String getName();

    Long getObClusterId();
}
