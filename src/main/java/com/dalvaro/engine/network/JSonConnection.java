package com.dalvaro.engine.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connection that sends JSON and maps responses either into Jackson-bound classes or into org.json
 * objects.
 */
public class JSonConnection extends Connection {

	public JSonConnection(Context pContext) {
		super(pContext);
	}


	/**
	 * Returns null for a null or empty response. A body that fails to map is retried through
	 * JsonConverter; otherwise it is read as Response and its error code is thrown.
	 */
	private <T> T requestJson(String pResponse, Class<T> pClass) throws NetworkException, IOException 
	{
		T retObj =  null;
		ObjectMapper mapper = new ObjectMapper();
        try 
        {
            if (!TextUtils.isEmpty(pResponse)) 
            {
                // Parsing json
            	retObj = mapper.readValue(pResponse, pClass);
            }
        } 
        catch (JsonMappingException e) 
        {
            e.printStackTrace();
            try 
            {
               // The class needs an accessible no-argument constructor. If creating it fails, the
               // body counts as one that does not parse.
               retObj = pClass.newInstance();

                if (retObj instanceof JsonConverter) 
                {
	            	retObj = ((JsonConverter) retObj).deserialize(pClass, pResponse, mapper);
	            }
	            else
	            {
	            	// Could not get the specific root object - maybe it was null. Now checking for Response
	            	Response r = mapper.readValue(pResponse, Response.class);
		            // Thrown even when the body carried no error code, so the code here may be
		            // null.
		            throw new NetworkException(r.getErrorCode(), r.getErrorMessage());
	            }
            } 
            catch (InstantiationException | IllegalAccessException e1) 
            {
                e1.printStackTrace();
                throw new NetworkException(NetworkException.CODE_PARSE_JSON, pResponse);
            }
        } 
        catch (JsonParseException e) 
        {
            e.printStackTrace();
            // The raw body becomes the exception message.
            throw new NetworkException(NetworkException.CODE_PARSE_JSON, pResponse);
        }

        // Checking errors
        if (retObj != null && retObj instanceof Response) 
        {
            Response r = (Response) retObj;
            if (r.getErrorCode() != null) 
            {
                throw new NetworkException(r.getErrorCode(), r.getErrorMessage());
            }
        }
        
        if (retObj instanceof Collection<?>)
            Log.d("JSonConnection", "items: " + ((Collection<?>) retObj).size());

        return retObj;
	}

	/**
	 * A NetworkException from requestJson (a body's Response error code, or CODE_PARSE_JSON) is
	 * passed on as it is. Other I/O failures give CODE_FILE_NOT_FOUND, and a JsonMappingException
	 * gives CODE_PARSE_JSON with the raw body as debug info.
	 */
	public <T> T parseJson(String pResponse, Class<T> pClass) throws NetworkException 
	{
		try 
		{
			return requestJson(pResponse, pClass);
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			Boolean jsonError =  e instanceof JsonMappingException;
			// With a third String argument the debug-info constructor is chosen, not the varargs
			// one.
			throw new NetworkException( jsonError ? NetworkException.CODE_PARSE_JSON : NetworkException.CODE_FILE_NOT_FOUND, e.toString(),jsonError?pResponse:null, null);
		}
	}
	
	/**
	 * Throws JSONException for text that is not a single JSON object.
	 */
	public JSONObject parseJson(String pResponse) throws JSONException 
	{
		return new JSONObject(pResponse);
	}
	
	/**
	 * Get JSON from Server and return a valid JSONObject
	 * 
	 * @param pUrl
	 * @param pParams
	 * @return
	 * @throws NetworkException
	 * @throws JSONException 
	 */
	public JSONObject getJson(String pUrl, Map<String, String> pParams) throws NetworkException, JSONException
	{
	 	// Default params are always added here, unlike the typed overloads that let the caller
	 	// choose.
	 	String response = get(pUrl, pParams, true);
	 	return parseJson(response);
	}
	/**
	 * Get JSON from Server and parse it into pClass, default params get added
	 * 
	 * @param pUrl
	 * @param pParams
	 * @param pClass
	 * @return
	 * @throws NetworkException 
	 */
	public <T> T getJson(String pUrl, Map<String, String> pParams, Class<T> pClass) throws NetworkException
	{
		return getJson(pUrl, pParams, pClass, true);
	}
	/**
	 * Send a PUT request and parse the JSON answer into pClass, default params get added
	 * 
	 * @param pUrl
	 * @param pParams
	 * @param pClass
	 * @return
	 * @throws NetworkException 
	 */
	public <T> T putJson(String pUrl, Map<String, String> pParams, Class<T> pClass) throws NetworkException
	{
		return putJson(pUrl, pParams, pClass, true);
	}
	/**
	 * Send a POST request and parse the JSON answer into pClass, default params get added
	 * 
	 * @param pUrl
	 * @param pParams
	 * @param pClass
	 * @return
	 * @throws NetworkException 
	 */
	public <T> T postJson(String pUrl, Map<String, String> pParams, Class<T> pClass) throws NetworkException
	{
		return postJson(pUrl, pParams, pClass, true);
	}

	/**
	 * Get JSON from Server and parse it into pClass
	 * 
	 * @param pUrl
	 * @param pParams
	 * @param pClass
	 * @param pDefaultParameters
	 * @return
	 * @throws NetworkException 
	 */
	public <T> T getJson(String pUrl, Map<String, String> pParams, Class<T> pClass, boolean pDefaultParameters) throws NetworkException 
	{
	 	String response = get(pUrl, pParams, pDefaultParameters);
	 	return parseJson(response, pClass);
	}

	public <T> T putJson(String pUrl, Map<String, String> pParams, Class<T> pClass,boolean pDefaultParameters) throws NetworkException 
	{
	 	String response = put(pUrl, pParams, pDefaultParameters);
	 	return parseJson(response, pClass);
	}

	public <T> T postJson(String pUrl, Map<String, String> pParams, Class<T> pClass,boolean pDefaultParameters) throws NetworkException 
	{
	 	String response = post(pUrl, pParams, pDefaultParameters);
	 	return parseJson(response, pClass);
	}


	@Override
	public void addDefaultHeader() 
	{
		// Every request from this connection declares a JSON body.
		addHeader("Content-Type", "application/json");
	}
}
