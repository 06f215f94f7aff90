// Stand-in for the scan kit's WriterException: a code could not be generated.
package com.huawei.hms.hmsscankit;

public class WriterException extends Exception
{
    public WriterException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
