package net.mivorio.dev446828.app530265;

/**
 * Records how the current data source was set.
 */
public enum DataSourceType {
    NONE, // not yet initialized
    FILE_DESCRIPTOR, // set via FileDescriptor
    PATH_OR_URL, // set via String path/URL
    CONTENT_URI // set via URI
}
