/*
 * Wraps a byte array and returns the very reference it was given.
 */
package com.zenvovo.Messaging;

class ByteArrayObject
{
    private byte [] _Byte_Array;
    public ByteArrayObject(byte [] dataBuffer)
    {
        _Byte_Array = dataBuffer;
    }
    
    public byte[] getBytes()
    {
        return _Byte_Array;
    }
}
