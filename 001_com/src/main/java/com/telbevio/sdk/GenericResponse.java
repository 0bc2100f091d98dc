package com.telbevio.sdk;

/**
 * Generic response that does not parse any additional data from server
 */
public class GenericResponse extends BaseResponse {

}
