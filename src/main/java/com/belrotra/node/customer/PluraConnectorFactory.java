package com.belrotra.node.customer;

public class PluraConnectorFactory {

	public static IPluraConnector getPluraConnector()
	{
		IPluraConnector pluraConnector;
		pluraConnector = new PrimeClient();
		
		return pluraConnector;
	}
}
