// Stand-in for the Plura node's Result class, which the node hands to the
// connector and reads back; it only holds the result bytes.
package com.belrotra.node.customer;

public class Result {
	private byte[] resultBytes;

	public byte[] getResultBytes()
	{
		return resultBytes;
	}

	public void setResultBytes(byte[] bytes)
	{
		resultBytes = bytes;
	}
}
