/*
 * Holds one game role's server, name, level, rank and timestamp.
 */
package com.brileren.internal

class GameRoleInfo(
    val serverId: Int,
    val serverName: String,
    val roleName: String,
    val timestamp: Long,
    val roleLevel: Int,
    val rank: Int
)
