package com.dalvaro.engine.network;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Used on a fresh newInstance object after direct mapping fails. The returned value replaces that
 * object.
 */
public interface JsonConverter 
{
	/**
	 * Can be implemented by POJOs receiving JSON from Server to deserialize a response
	 * that could not be mapped directly.
	 * 
	 * @param pClass
	 * @param pResponse
	 * @param pMapper
	 * @return
	 * @throws IOException
	 */
	<T> T deserialize( Class<T> pClass, String pResponse,ObjectMapper pMapper) throws IOException;
}
