/*
 * IOException thrown when the device reports no connection; ApiException.handleException maps it
 * to code 1007 with the message "networkDisconnected".
 */
package com.tortatix.easdk_base.net.exception;

import java.io.IOException;

public class NetworkDisconnectedException extends IOException {
    public NetworkDisconnectedException(final String detailMessage) {
        super(detailMessage);
    }
}
