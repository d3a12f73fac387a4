// Stand-in for the MTA analytics service's error (com.tencent.stat), which can't be had here.
package com.tencent.stat;

public class MtaSDkException extends Exception {

    public MtaSDkException(String message) {
        super(message);
    }
}
