/*
 * Holds a server's numeric id and its name, both read-only.
 */
package com.brileren.internal

class ServerInfo(val serverId: Int, val serverName: String) {

}
