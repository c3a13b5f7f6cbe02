/*
 * Stand-in for a device's MMS network: MicroEmulator opens mms:// URLs through this class, which
 * prints each send like the SMS stand-in it extends.
 */
package org.microemu.cldc.mms;

public class Connection extends org.microemu.cldc.sms.Connection {
}
