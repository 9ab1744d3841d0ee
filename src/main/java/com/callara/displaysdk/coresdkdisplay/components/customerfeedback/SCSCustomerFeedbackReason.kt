/*
 * One reason a user can pick when reporting an ad: its id and the message shown and logged.
 */
package com.callara.displaysdk.coresdkdisplay.components.customerfeedback

class SCSCustomerFeedbackReason(val id: Int, val message: String)
