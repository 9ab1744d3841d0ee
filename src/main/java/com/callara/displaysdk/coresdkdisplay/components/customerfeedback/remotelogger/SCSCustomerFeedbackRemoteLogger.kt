/*
 * Declares the contract for sending customer feedback messages, with their attached log nodes, to
 * a remote endpoint that can be changed.
 */
package com.callara.displaysdk.coresdkdisplay.components.customerfeedback.remotelogger

import com.callara.displaysdk.coresdkdisplay.components.remotelogger.node.SCSLogNode

interface SCSCustomerFeedbackRemoteLogger {
    fun setLoggerEndPoint(loggerEndPoint: String)

    fun log(message: String, nodes: List<SCSLogNode>)
}
