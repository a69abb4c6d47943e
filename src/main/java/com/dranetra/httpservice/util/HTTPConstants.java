package com.dranetra.httpservice.util;

/**
 * Constants used for serving HTTP requests
 *
 */
public class HTTPConstants
{
	/**
	 * the GET HTTP method
	 */
	public static final String GET_METHOD = "get";
	
	/**
	 * the POST HTTP method
	 */
	public static final String POST_METHOD = "post";

	/**
	 * the HEAD HTTP method
	 */
	public static final String HEAD_METHOD = "head";

	/**
	 * the Content-Length HTTP header
	 */
	public static final String CONTENT_LENGTH = "content-length";
	
	/**
	 * the Content-Type HTTP header
	 */
	public static final String CONTENT_TYPE = "content-type";

	/**
	 * the form encoded data Content-Type
	 */
	public static final String FORM_URL_ENCODED_TYPE = "application/x-www-form-urlencoded";

	/**
	 * the MIME type of reply data
	 */
	public static final String REPLY_MIME_TYPE = "application/octet-stream";

	/**
	 * the MIME type of text/html
	 */
	public static final String TEXT_HTML = "text/html";	

	/**
	 * 'Server' header name
	 */
	public static final String SERVER = "server";

	/**
	 * 'Server' header value
	 */
	public static final String SERVER_NAME = "JRRA HTTP gate";

	/**
	 * HTTP protocol version of responses
	 */
	public static final String SERVER_VERSION = "HTTP/1.0";

	/**
	 * HTTP OK status code
	 */
	public static final int OK_RESPONSE_CODE = 200;

	/**
	 * HTTP OK status message
	 */
	public static final String OK_RESPONSE_PHRASE = "OK";


	public static final String DATA = "data";
}
