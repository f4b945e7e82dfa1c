/*
 * Media room kinds a join reply can name; only HIVE exists.
 */
package io.evbenor.core.network.info

enum class DyteMediaRoomType {
    HIVE,
}
